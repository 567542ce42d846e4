/*
 * Walks a PersistentIntSet for its iterator: first the overflow array in stored order, then each
 * set bit i of low as offset+i, then each set bit i of high as offset+64+i.
 */
package app.collections

import kotlin.sequences.SequenceScope

internal suspend fun SequenceScope<Int>.bitIterate(
    box: PersistentIntSet,
) {
    val overflow = box.overflow
    val offset = box.offset
    if (null != overflow) {
        for (element in overflow) {
            yield(element)
        }
    }
    if (0L != box.low) {
        for (i in 0..<64) {
            if (0L != (box.low and 1L.shl(i))) {
                yield(i + offset)
            }
        }
    }
    if (0L == box.high) {
        return
    }
    for (i in 0..<64) {
        if (0L != (box.high and 1L.shl(i))) {
            yield(64 + i + offset)
        }
    }
}
