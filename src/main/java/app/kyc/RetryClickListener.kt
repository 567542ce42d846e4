package app.kyc

/**
 * The retry of the PAN screen's error dialog: reports the failed module to the workflow, whose
 * reply KycStateHandler handles. [calledFrom] names the handler variant that built it; nothing is
 * sent while authToken is null.
 */
class RetryClickListener(
    private val fragment: PanVerificationFragment,
    private val moduleName: String,
    private val calledFrom: Int,
) : () -> Unit {
    override fun invoke() {
        fragment.authToken?.let { fragment.getViewModel().updateErrorMessage(it, moduleName) }
    }
}
