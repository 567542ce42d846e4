/*
 * Called as a function, it sends the message with the owner's auth token to the view model's error
 * update.
 */
package app.kyc

class ErrorMessageAction(
    val owner: SelfieFragment,
    val message: String,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            // Nothing happens while authToken is null.
            0 -> owner.authToken?.let { owner.viewModel.updateErrorMessage(it, message) }
            else -> owner.authToken?.let { owner.viewModel.updateErrorMessage(it, message) }
        }
    }
}
