/*
 * Draws numbers from the calling thread's ThreadLocalRandom and passes 0 to RandomBase whatever
 * constructor argument is given.
 */
package app.random

import app.platform.RandomBase
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : RandomBase {

    constructor() : super(0)

    constructor(ignored: Int) : super(0)

    override fun nextBelow(until: Int): Int {
        return ThreadLocalRandom.current().nextInt(0, until)
    }

    override fun javaRandom(): Random {
        val current = ThreadLocalRandom.current()
        return current
    }
}
