package app.kyc

/**
 * Retry of the personal-details error dialog: reports the failed workflow step ([message] is the
 * module name) so the backend offers it again. [kind] tells the three dialogs apart and changes
 * nothing. Does nothing when the owner has no auth token.
 */
class ErrorMessageLambda(
    val owner: PersonalDetailsFragment,
    val message: String,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        owner.authToken?.let { owner.viewModel.updateErrorMessage(it, message) }
    }
}
