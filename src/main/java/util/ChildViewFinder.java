package util;

/**
 * Index checks of the read-only lists in fusedlocation. A failed check throws
 * IndexOutOfBoundsException naming the index and the size.
 */
public final class ChildViewFinder {

    /**
     * index must name an element of a list of the given size.
     */
    public static void checkIndex(int index, int size) {
        if (index < 0) {
            throw new IndexOutOfBoundsException("index (" + index + ") must not be negative");
        }
        if (index >= size) {
            throw new IndexOutOfBoundsException("index (" + index + ") must be less than size (" + size + ")");
        }
    }

    /**
     * start and end (exclusive) must mark a range, possibly empty, within a list of the given size.
     */
    public static void checkRange(int start, int end, int size) {
        if (start < 0 || start > size) {
            throw new IndexOutOfBoundsException(indexErrorMessage(start, size, "start index"));
        }
        if (end < 0 || end > size) {
            throw new IndexOutOfBoundsException(indexErrorMessage(end, size, "end index"));
        }
        if (end < start) {
            throw new IndexOutOfBoundsException("end index (" + end + ") must not be less than start index (" + start + ")");
        }
    }

    /**
     * The message for a position (0 to size, both included) that is out of range.
     */
    public static String indexErrorMessage(int index, int size, String name) {
        if (index < 0) {
            return name + " (" + index + ") must not be negative";
        }
        return name + " (" + index + ") must not be greater than size (" + size + ")";
    }
}
