/*
 * Read-only list over the first length slots of an array it holds by reference, with one shared
 * EMPTY instance; bounds checks go through ChildViewFinder.checkIndex.
 */
package fusedlocation;

import java.util.Objects;

import util.ChildViewFinder;

public final class ImmutableArrayList extends ImmutableList {
    public static final ImmutableArrayList EMPTY;
    public final transient Object[] array;
    public final transient int length;

    static {
        ImmutableArrayList immutableAList = new ImmutableArrayList(0, new Object[0]);
        EMPTY = immutableAList;
    }

    /**
     * The first argument becomes length, not a start position; the array is kept rather than
     * copied, and its slots past length are never read.
     */
    public ImmutableArrayList(int offset, Object[] object) {
        this.array = object;
        this.length = offset;
    }

    @Override
    public final Object[] backingArray() {
        return this.array;
    }

    @Override
    public final int backingStart() {
        return 0;
    }

    @Override
    public final int backingEnd() {
        return this.length;
    }

    @Override
    public final boolean isView() {
        return false;
    }

    @Override
    public final int copyInto(Object[] object) {
        int n = this.length;
        // The destination needs room for length elements, or System.arraycopy throws
        // ArrayIndexOutOfBoundsException.
        System.arraycopy(this.array, 0, object, 0, n);
        return n;
    }

    @Override
    public final Object get(int n) {
        ChildViewFinder.checkIndex(n, this.length);
        // A null slot below length makes get throw NullPointerException instead of returning null.
        Object element = Objects.requireNonNull(this.array[n]);
        return element;
    }

    @Override
    public final int size() {
        return this.length;
    }
}
