package activity.result

import kotlin.random.Random

internal object RequestCodeProvider : () -> Int {
    /**
     * The top value, 0x7FFEFFFF + 0x10000, is 0x7FFFFFFF, so the sum never overflows Int.
     */
    override fun invoke(): Int {
        // Random request code, never below 0x10000
        return Random.nextInt(0x7FFF0000) + 0x10000
    }
}
