package fusedlocation;

import java.util.AbstractCollection;

/**
 * Base of the read-only lists here. The elements of a list lie in backingArray() from
 * backingStart() up to backingEnd(); isView() tells whether that array belongs to another list.
 */
public abstract class AbstractImmutableCollection extends AbstractCollection {

    public abstract Object[] backingArray();

    public abstract int backingStart();

    public abstract int backingEnd();

    public abstract boolean isView();

    /**
     * Copies the elements, in order, to the start of the given array and returns how many there
     * are. The array must be long enough.
     */
    public abstract int copyInto(Object[] array);
}
