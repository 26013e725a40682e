/*
 * Chains two raw iterators into one stream of StringWrapper values. Every element of first is read
 * before any of second; elements of first are taken as Integer and turned into decimal text, and
 * elements of second are taken as String.
 */
package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ConcatIterator implements Iterator<StringWrapper> {
    public final Iterator first;
    public final Iterator second;

    public ConcatIterator(
            SequenceOwner owner,
            Iterator it1,
            Iterator it2
    ) {
        this.first = it1;
        this.second = it2;
    }

    public boolean hasNext() {
        if (this.first.hasNext()) {
            return true;
        }
        return this.second.hasNext();
    }

    @Override // java.util.Iterator
    public StringWrapper next() {
        if (this.first.hasNext()) {
            // A non-Integer element here, or a non-String one below, throws ClassCastException.
            return new StringWrapper(((Integer) this.first.next()).toString());
        }
        if (this.second.hasNext()) {
            return new StringWrapper((String) this.second.next());
        }
        throw new NoSuchElementException();
    }
}
