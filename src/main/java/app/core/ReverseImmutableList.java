/*
 * A reversed view over another ImmutableList that holds no elements of its own; reverse position i
 * maps to forward position size-1-i.
 */
package app.core;

public final class ReverseImmutableList extends ImmutableList
{
    public final transient ImmutableList forward;

    public ReverseImmutableList(ImmutableList forward) {
        super(1);
        this.forward = forward;
    }

    @Override
    public final boolean contains(Object target) {
        return this.forward.contains(target);
    }

    @Override
    public final Object get(int index) {
        Checks.checkElementIndex(index, this.forward.size());
        // With size 5, get(0) reads forward.get(4) and get(4) reads forward.get(0).
        return this.forward.get(this.forward.size() - 1 - index);
    }

    @Override
    public final int indexOf(Object target) {
        // The last match in forward order is the first match in reverse order, so indexOf and
        // lastIndexOf swap their forward searches.
        int forwardIndex = this.forward.lastIndexOf(target);
        return forwardIndex >= 0 ? this.forward.size() - 1 - forwardIndex : -1;
    }

    @Override
    public final ImmutableList reverse() {
        return this.forward;
    }

    @Override
    public final ImmutableList subList(int fromIndex, int toIndex) {
        Checks.checkPositionIndexes(fromIndex, toIndex, this.forward.size());
        // With size 5, subList(1, 3) takes forward.subList(2, 4) and reverses it, giving forward
        // elements 3 and 2.
        return this.forward.subList(this.forward.size() - toIndex, this.forward.size() - fromIndex).reverse();
    }

    @Override
    public final int lastIndexOf(Object target) {
        int forwardIndex = this.forward.indexOf(target);
        return forwardIndex >= 0 ? this.forward.size() - 1 - forwardIndex : -1;
    }

    @Override
    public final int size() {
        return this.forward.size();
    }
}
