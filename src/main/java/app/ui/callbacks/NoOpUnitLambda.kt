/*
 * Provides zero-argument functions that do nothing when invoked, whatever their kind. The
 * companion holds sixteen shared instances, one for each kind from 0 to 15, each built with arity
 * 0. Callers can reuse these instead of creating new ones.
 */
package app.ui.callbacks

import kotlin.jvm.internal.Lambda

/**
 * The arity is handed to Lambda as its declared parameter count. Every companion instance passes 0
 * to match Function0.
 */
class NoOpUnitLambda(
    arity: Int,
    val kind: Int,
) : Lambda<Unit>(arity), Function0<Unit> {
    /**
     * Every branch, including else, yields Unit, so kind changes nothing about what an invocation
     * does.
     */
    override fun invoke() {
        when (kind) {
            0 -> Unit
            1 -> Unit
            2 -> Unit
            3 -> Unit
            4 -> Unit
            5 -> Unit
            6 -> Unit
            7 -> Unit
            8 -> Unit
            9 -> Unit
            10 -> Unit
            11 -> Unit
            12 -> Unit
            13 -> Unit
            14 -> Unit
            else -> Unit
        }
    }

    companion object {
        val NOOP_0: Function0<Unit> = NoOpUnitLambda(0, 0)
        val NOOP_1: Function0<Unit> = NoOpUnitLambda(0, 1)
        val NOOP_2: Function0<Unit> = NoOpUnitLambda(0, 2)
        val NOOP_3: Function0<Unit> = NoOpUnitLambda(0, 3)
        val NOOP_4: Function0<Unit> = NoOpUnitLambda(0, 4)
        val NOOP_5: Function0<Unit> = NoOpUnitLambda(0, 5)
        val NOOP_6: Function0<Unit> = NoOpUnitLambda(0, 6)
        val NOOP_7: Function0<Unit> = NoOpUnitLambda(0, 7)
        val NOOP_8: Function0<Unit> = NoOpUnitLambda(0, 8)
        val NOOP_9: Function0<Unit> = NoOpUnitLambda(0, 9)
        val NOOP_10: Function0<Unit> = NoOpUnitLambda(0, 10)
        val NOOP_11: Function0<Unit> = NoOpUnitLambda(0, 11)
        val NOOP_12: Function0<Unit> = NoOpUnitLambda(0, 12)
        val NOOP_13: Function0<Unit> = NoOpUnitLambda(0, 13)
        val NOOP_14: Function0<Unit> = NoOpUnitLambda(0, 14)
        val NOOP_15: Function0<Unit> = NoOpUnitLambda(0, 15)
    }
}
