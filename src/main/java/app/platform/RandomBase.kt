package app.platform

import java.util.Random
import kotlin.random.Random as KotlinRandom

/**
 * A Kotlin Random whose numbers come from the java.util.Random that a subclass gives. The
 * constructor argument is not used.
 */
abstract class RandomBase(unused: Int) : KotlinRandom() {

    /** A value in [0, until); until must be positive. */
    abstract fun nextBelow(until: Int): Int

    abstract fun javaRandom(): Random

    override fun nextBits(bitCount: Int): Int =
        if (bitCount == 0) 0 else javaRandom().nextInt().ushr(32 - bitCount)

    override fun nextInt(): Int = javaRandom().nextInt()

    override fun nextInt(until: Int): Int = nextBelow(until)
}
