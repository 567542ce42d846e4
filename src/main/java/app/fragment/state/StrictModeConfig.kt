package app.fragment.state

import java.util.LinkedHashMap
import kotlin.collections.N_2
import kotlin.collections.O_2
import kotlin.collections.W_2

/**
 * Holds the given flags; DEFAULT is one shared instance built at class load.
 */
public class StrictModeConfig(
    @JvmField public val flags: O_2,
    allowedViolations: N_2
) {
    init {
        LinkedHashMap<Any, Any>()
    }

    companion object {
        @JvmField
        val DEFAULT = StrictModeConfig(O_2.d, W_2.d())
    }
}
