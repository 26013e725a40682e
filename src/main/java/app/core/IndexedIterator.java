/*
 * A read-only iterator over an IndexedSet, a ValueList or an ElementList, chosen by the
 * constructor and recorded in kind. The source's size is captured once at construction, so hasNext
 * never queries the source again, and later changes in the source's size are not seen. next reads
 * by index until position reaches that captured size. The three kinds differ only in which
 * accessor next calls, and remove throws in every case.
 */
package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IndexedIterator implements Iterator {
    public final int kind;
    public int position;
    public final int size;
    public final Object source;

    public IndexedIterator(ValueList values) {
        this.kind = 1;
        this.source = values;
        this.position = 0;
        // The size snapshot taken here bounds every later hasNext and next call.
        this.size = values.count();
    }

    public IndexedIterator(ElementList elements) {
        this.kind = 2;
        this.source = elements;
        this.position = 0;
        this.size = elements.count();
    }

    public IndexedIterator(IndexedSet set) {
        this.kind = 0;
        this.source = set;
        this.position = 0;
        this.size = set.size();
    }

    @Override
    public boolean hasNext() {
        switch (kind) {
            case 0:
                return this.position < this.size;
            case 1:
                return this.position < this.size;
            default:
                return this.position < this.size;
        }
    }

    @Override
    public Object next() {
        switch (kind) {
            case 0:
                int i = this.position;
                // Throws once the captured size is reached; for example, with size 3 the fourth
                // call sees i == 3.
                if (i >= this.size) {
                    throw new NoSuchElementException();
                }
                this.position = i + 1;
                return ((IndexedSet) source).valueAt(i);
            case 1:
                int i2 = this.position;
                if (i2 >= this.size) {
                    throw new NoSuchElementException();
                }
                this.position = i2 + 1;
                return ((ValueList) source).itemAt(i2);
            default:
                int i3 = this.position;
                if (i3 >= this.size) {
                    throw new NoSuchElementException();
                }
                this.position = i3 + 1;
                return ((ElementList) source).itemAt(i3);
        }
    }

    @Override
    public void remove() {
        switch (kind) {
            case 0:
                // Removal is unsupported for all kinds, so the source can only change through its
                // own methods.
                throw new UnsupportedOperationException();
            case 1:
                throw new UnsupportedOperationException();
            default:
                throw new UnsupportedOperationException();
        }
    }
}
