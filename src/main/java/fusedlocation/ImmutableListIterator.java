/*
 * Keeps one cursor, position, between elements: next reads at the cursor and then advances it,
 * while previous steps back first and then reads. For example, at position 2, next returns element
 * 2 and leaves 3, and a following previous moves back to 2 and returns element 2 again.
 */
package fusedlocation;

import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * Walks an ImmutableList both ways, starting before the element at the given position. It can't
 * change the list: remove, set and add throw UnsupportedOperationException.
 */
public final class ImmutableListIterator implements ListIterator {
    public final ImmutableList list;
    public int position;

    /**
     * The start position is taken as given, without a range check.
     */
    public ImmutableListIterator(ImmutableList list, int position) {
        this.list = list;
        this.position = position;
    }

    @Override
    public final boolean hasNext() {
        return this.position < this.list.size();
    }

    @Override
    public final Object next() {
        if (!this.hasNext()) {
            throw new NoSuchElementException();
        }
        return this.list.get(this.position++);
    }

    @Override
    public final boolean hasPrevious() {
        // Stays false at position 0, so previous can't step below the first element.
        return this.position > 0;
    }

    @Override
    public final Object previous() {
        if (!this.hasPrevious()) {
            throw new NoSuchElementException();
        }
        return this.list.get(--this.position);
    }

    @Override
    public final int nextIndex() {
        return this.position;
    }

    @Override
    public final int previousIndex() {
        // At the start, this is -1, the value ListIterator defines for that case.
        return this.position - 1;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void set(Object object) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void add(Object object) {
        throw new UnsupportedOperationException();
    }
}
