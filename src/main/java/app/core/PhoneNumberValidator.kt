package app.core

/**
 * The mobile-number rules of sign-in: [validator] accepts a 10-digit Indian mobile number (first
 * digit 6 to 9), and [blockedNumbers] lists numbers refused even so (none in this build).
 */
object PhoneNumberValidator {
    val validator = Validator(Regex("[6-9][0-9]{9}"))
    val blockedNumbers: Set<String> = emptySet()

    class Validator(private val pattern: Regex) {
        fun isValid(number: String): Boolean = pattern.matches(number)
    }
}
