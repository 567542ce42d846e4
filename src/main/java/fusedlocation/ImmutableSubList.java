/*
 * Read-only view of a slice of another ImmutableList, given by an offset into the parent and a
 * length. Reads are translated to parent indexes, and nothing is copied.
 */
package fusedlocation;

import util.ChildViewFinder;

public final class ImmutableSubList extends ImmutableList {
    public final transient int length;
    public final transient int offset;
    public final ImmutableList parent;

    public ImmutableSubList(ImmutableList parent, int offset, int length) {
        this.parent = parent;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final Object[] backingArray() {
        return this.parent.backingArray();
    }

    @Override
    public final int backingStart() {
        return this.parent.backingStart() + this.offset;
    }

    @Override
    public final int backingEnd() {
        // Adds this view's own start in the parent's backing array. For a parent starting at 0
        // with offset 2 and length 3, the slice ends at backing index 5.
        return this.parent.backingStart() + this.offset + this.length;
    }

    @Override
    public final boolean isView() {
        return true;
    }

    @Override
    public final Object get(int index) {
        ChildViewFinder.checkIndex(index, this.length);
        return this.parent.get(index + this.offset);
    }

    @Override
    public final ImmutableList subList(int fromIndex, int toIndex) {
        ChildViewFinder.checkRange(fromIndex, toIndex, this.length);
        int start = this.offset;
        // Re-bases the range onto the parent, so a slice of this view is taken straight from the
        // parent: with offset 2, subList(1, 3) becomes parent.subList(3, 5).
        return this.parent.subList(fromIndex + start, toIndex + start);
    }

    @Override
    public final int size() {
        return this.length;
    }
}
