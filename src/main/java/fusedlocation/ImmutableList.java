/*
 * Base for read-only, random-access lists: subclasses supply get and size, and this class builds
 * containment, search, equality, hashing, iteration and sublists on top of them. Every mutator
 * overridden here throws UnsupportedOperationException. Sublists are ImmutableSubList views over
 * this list. Empty lists share ImmutableArrayList.EMPTY and a single emptyIterator.
 */
package fusedlocation;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

import util.ChildViewFinder;

public abstract class ImmutableList extends AbstractImmutableCollection implements List, RandomAccess {
    /**
     * A single iterator is handed out for every empty list, so no empty list allocates one.
     */
    public static final ImmutableListIterator emptyIterator;

    static {
        ImmutableArrayList emptyImmutableAList = ImmutableArrayList.EMPTY;
        emptyIterator = new ImmutableListIterator(emptyImmutableAList, 0);
    }

    public ImmutableList() {
    }

    @Override
    public final ListIterator listIterator() {
        return this.listIterator(0);
    }

    @Override
    public final void add(int index, Object object) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(int index, Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean contains(Object object) {
        // Built on indexOf, so contains(null) is always false.
        return this.indexOf(object) >= 0;
    }

    @Override
    public final boolean equals(Object object) {
        if (object != this) {
            if (object instanceof List) {
                List list = (List)object;
                int n = this.size();
                if (n != list.size()) {
                    return false;
                }
                // RandomAccess lists are compared by index. Other lists are walked with iterators
                // on both sides, and the final hasNext check catches an other list whose iterator
                // yields more elements than its size reported.
                if (list instanceof RandomAccess) {
                    for (int i = 0; i < n; i++) {
                        Object object1 = this.get(i);
                        Object object2 = list.get(i);
                        // Two elements match when they are the same reference, or when the first
                        // is non-null and equals the second, as List.equals requires.
                        if (object1 == object2 || object1 != null && object1.equals(object2)) {
                            continue;
                        }
                        return false;
                    }
                    return true;
                } else {
                    ImmutableListIterator unmodifiableListIterator = this.listIterator(0);
                    Iterator iterator = list.iterator();
                    while (unmodifiableListIterator.hasNext()) {
                        if (!iterator.hasNext()) {
                            return false;
                        }
                        Object object3 = unmodifiableListIterator.next();
                        Object object4 = iterator.next();
                        if (object3 == object4 || object3 != null && object3.equals(object4)) {
                            continue;
                        }
                        return false;
                    }
                    return !iterator.hasNext();
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int copyInto(Object[] comparatorArray) {
        int size = this.size();
        int index = 0;
        // Fallback copy through get, used by subclasses that do not override it; the array must
        // hold at least size elements.
        while (index < size) {
            comparatorArray[index] = this.get(index);
            ++index;
        }
        return size;
    }

    @Override
    public ImmutableList subList(int fromIndex, int toIndex) {
        ChildViewFinder.checkRange(fromIndex, toIndex, this.size());
        int newSize = toIndex - fromIndex;
        // A range covering the whole list returns this list, and an empty range returns the shared
        // EMPTY. Otherwise, for size 5, subList(1, 4) gives a view with offset 1 and length 3.
        if (newSize == this.size()) {
            return this;
        }
        if (newSize == 0) {
            return ImmutableArrayList.EMPTY;
        }
        return new ImmutableSubList(this, fromIndex, newSize);
    }

    @Override
    public final int hashCode() {
        int hashCode = 1;
        int size = size();
        for (int i = 0; i < size; ++i) {
            // Same 31-multiplier formula as List.hashCode, with elements expected non-null. For
            // elements a and b the result is (31 + a.hashCode()) * 31 + b.hashCode().
            hashCode = hashCode * 31 + this.get(i).hashCode();
        }
        return hashCode;
    }

    @Override
    public final ImmutableListIterator listIterator(int n) {
        int size = this.size();
        // Valid start positions run from 0 to size inclusive. Anything outside throws
        // IndexOutOfBoundsException with a message from ChildViewFinder.
        if (n >= 0 && n <= size) {
            if (this.isEmpty()) {
                return emptyIterator;
            }
            return new ImmutableListIterator(this, n);
        }
        throw new IndexOutOfBoundsException(ChildViewFinder.indexErrorMessage(n, size, "index"));
    }

    @Override
    public final int indexOf(Object object) {
        int i;
        int n;
        // Null is never searched for; the result is -1 at once.
        if (object == null) {
            return -1;
        }
        n = this.size();
        for (i = 0; i < n; ++i) {
            if (!object.equals(this.get(i))) continue;
            return i;
        }
        return -1;
    }

    @Override
    public final Iterator iterator() {
        return this.listIterator(0);
    }

    @Override
    public final int lastIndexOf(Object object) {
        int n;
        if (object == null) {
            return -1;
        }
        // Scans from the end, so the highest matching index is returned.
        for (n = this.size() - 1; n >= 0; --n) {
            if (!object.equals(this.get(n))) continue;
            return n;
        }
        return -1;
    }

    @Override
    public final Object remove(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object set(int index, Object object) {
        throw new UnsupportedOperationException();
    }

}
