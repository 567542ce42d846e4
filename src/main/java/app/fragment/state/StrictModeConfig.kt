/*
 * Exposes a flag set as a public field for Java callers; DEFAULT is one shared instance with no
 * flags and no allowed violations.
 */
package app.fragment.state

import java.util.LinkedHashMap

public class StrictModeConfig(
    @JvmField public val flags: Set<Any>,
    allowedViolations: Map<String, Set<Class<*>>>
) {
    init {
        LinkedHashMap<Any, Any>()
    }

    companion object {
        @JvmField
        val DEFAULT = StrictModeConfig(emptySet(), emptyMap())
    }
}
