/*
 * Packages a call on ConfirmPanFragment as a no-argument function: invoking it sends
 * updateErrorMessage with the fragment's auth token and the stored message. Every type value takes
 * this same path, and nothing is sent while the token is null.
 */
package app.kyc

class ErrorMessageUpdater(
    private val fragment: ConfirmPanFragment,
    private val message: String,
    private val type: Int,
) : () -> Unit {
    override fun invoke() {
        when (type) {
            0 ->
                fragment.authToken?.let { authToken ->
                    fragment.viewModel.updateErrorMessage(authToken, message)
                }

            1 ->
                fragment.authToken?.let { authToken ->
                    fragment.viewModel.updateErrorMessage(authToken, message)
                }

            else -> {
                fragment.authToken?.let { authToken ->
                    fragment.viewModel.updateErrorMessage(authToken, message)
                }
            }
        }
    }
}
