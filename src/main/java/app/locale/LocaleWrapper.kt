/*
 * Wraps a Locale so that equality, hashing and the string form all use its language tag; locales
 * with the same tag compare as equal.
 */
package app.locale

import java.util.Locale

internal class LocaleWrapper(
    val locale: Locale,
) {
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other !is LocaleWrapper) return false
        return if (this === other) {
            true
        } else {
            locale.toLanguageTag() == other.locale.toLanguageTag()
        }
    }

    override fun hashCode() = locale.toLanguageTag().hashCode()

    override fun toString() = locale.toLanguageTag()
}
