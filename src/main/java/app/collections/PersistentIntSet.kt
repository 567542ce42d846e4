/*
 * Keeps an immutable int set as two 64-bit windows plus a sorted array: bit i of low is offset+i,
 * bit i of high is offset+64+i, and values below offset live in overflow. plus and minus return a
 * new instance, or this when nothing changes, so callers must keep the result. A value at or past
 * offset+128 first slides the windows up, moving their bits into overflow, and is then added
 * again.
 */
package app.collections

import java.util.Arrays as IntArrays

class PersistentIntSet(
    val high: Long,
    val low: Long,
    val offset: kotlin.Int,
    val overflow: IntArray?,
) : Iterable<Int> {

    /**
     * Returns this when the value is absent or lies at or past offset+128, which neither the
     * windows nor overflow ever hold.
     */
    infix fun minus(
        value: Int,
    ): PersistentIntSet {
        val normalized = value.minus(offset)
        if (0 <= normalized && 64 > normalized) {
            val mask = 1L.shl(normalized)
            if (0L != (low and mask)) {
                return PersistentIntSet(high, low and mask.inv(), offset, overflow)
            }
        } else if (64 <= normalized && 128 > normalized) {
            val mask = 1L.shl(normalized - 64)
            if (0L != (high and mask)) {
                return PersistentIntSet(high and mask.inv(), low, offset, overflow)
            }
        } else if (0 > normalized) {
            val overflow = this.overflow
            if (null != overflow) {
                // Overflow holds absolute values, so the search uses value rather than normalized.
                val i = IntArrays.binarySearch(overflow, value)
                if (0 <= i) {
                    val size = overflow.size
                    val newSize = size - 1
                    // An overflow that empties becomes null rather than a zero-length array,
                    // matching EMPTY.
                    if (newSize == 0) {
                        return PersistentIntSet(high, low, offset, null)
                    }
                    val newBuffer = IntArray(newSize)
                    // Copies the elements before i and after i, closing the gap; removing index 1
                    // from [2,5,9] gives [2,9].
                    if (i > 0) {
                        overflow.copyInto(newBuffer, 0, 0, i)
                    }
                    if (i < newSize) {
                        overflow.copyInto(newBuffer, i, i + 1, size)
                    }
                    return PersistentIntSet(high, low, offset, newBuffer)
                }
            }
        }
        return this
    }

    operator fun contains(value: Int): Boolean {
        val normalized = value.minus(offset)
        return if (0 <= normalized && 64 > normalized) {
            0L != (low and 1L.shl(normalized))
        } else if (64 <= normalized && 128 > normalized) {
            0L != (high and 1L.shl(normalized - 64))
        } else if (0 < normalized) {
            false
        } else {
            val overflow = this.overflow
            null != overflow && IntArrays.binarySearch(overflow, value) >= 0
        }
    }

    operator fun plus(
        value: Int,
    ): PersistentIntSet {
        val normalized = value.minus(offset)
        var low = this.low
        if (0 <= normalized && 64 > normalized) {
            val mask = 1L.shl(normalized)
            if (0L == (low and mask)) {
                return PersistentIntSet(high, low or mask, offset, overflow)
            }
        } else {
            var high = this.high
            if (64 <= normalized && 128 > normalized) {
                val mask = 1L.shl(normalized - 64)
                if (0L == (high and mask)) {
                    return PersistentIntSet(high or mask, low, offset, overflow)
                }
            } else {
                val overflow = this.overflow
                if (128 <= normalized) {
                    if (value !in this) {
                        // Move the bit windows up until the value fits; bits that fall below the new offset go to the overflow list
                        var targetOffset = (value + 1) / 64 * 64
                        // For example, adding 200 with offset 0: targetOffset = 201/64*64 = 192,
                        // the first pass moves low's bits, the second moves the old high's bits,
                        // and the set is rebuilt at offset 192 so that plus(200) sets bit 8 of
                        // low.
                        var entry = offset
                        var list: ArrayList<Int>? = null
                        while (true) {
                            if (entry >= targetOffset) {
                                targetOffset = entry
                                break
                            }
                            if (0L != low) {
                                // The list starts as a copy of the existing overflow; every
                                // migrated value is at least the old offset, so appending them in
                                // ascending order keeps the array sorted.
                                if (null == list) {
                                    list = ArrayList()
                                    if (null != overflow) {
                                        for (element in overflow) {
                                            list.add(element)
                                        }
                                    }
                                }
                                for (i in 0..<64) {
                                    if (0L != (low and 1L.shl(i))) {
                                        list.add(i + entry)
                                    }
                                }
                            }
                            // After the first shift high is 0, so the loop ends by its second
                            // pass, and low is cleared because its bits were already moved.
                            if (0L == high) {
                                low = 0L
                                break
                            }
                            entry += 64
                            low = high
                            high = 0L
                        }
                        // When nothing was migrated the old overflow array is reused as is.
                        return PersistentIntSet(high, low, targetOffset, list?.toIntArray() ?: overflow).plus(value)
                    }
                } else {
                    if (null == overflow) {
                        return PersistentIntSet(high, low, offset, intArrayOf(value))
                    }
                    val index = IntArrays.binarySearch(overflow, value)
                    if (index < 0) {
                        // binarySearch returns -(insertion point)-1 for a missing value; inserting
                        // 4 into [2,5] gives -2, so insertAt is 1 and the result is [2,4,5].
                        val insertAt = -(index + 1)
                        val size = overflow.size
                        val newBuffer = IntArray(size + 1)
                        overflow.copyInto(newBuffer, 0, 0, insertAt)
                        overflow.copyInto(newBuffer, insertAt + 1, insertAt, size)
                        newBuffer[insertAt] = value
                        return PersistentIntSet(this.high, this.low, offset, newBuffer)
                    }
                }
            }
        }
        // Reached when the bit was already set or the value was already present.
        return this
    }

    override operator fun iterator(): Iterator<Int> =
        kotlin.sequences.iterator {
            bitIterate(
                box = this@PersistentIntSet,
            )
        }

    override fun toString(): String =
        super.toString() +
                " " +
                (toList().toString())

    companion object {
        // Offset 0, no bits and null overflow; a negative value added to it goes straight into
        // overflow.
        val EMPTY = PersistentIntSet(
            high = 0L,
            low = 0L,
            offset = 0,
            overflow = null,
        )
    }
}
