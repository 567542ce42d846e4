/*
 * Sends the stored message to the fragment's view model as an error-message update under the
 * fragment's auth token, for every kind value; nothing is sent while the token is null.
 */
package app.kyc

class AadhaarOtpErrorMessageAction(
    private val owner: AadhaarOtpFragment,
    private val message: String,
    private val kind: Int
) : Function0<Unit> {
    override fun invoke() {
        when (kind) {
            0 -> {
                    owner.authToken?.let { owner.viewModel.updateErrorMessage(it, message) }
                }
            else -> {
                    owner.authToken?.let { owner.viewModel.updateErrorMessage(it, message) }
                }
        }
    }
}
