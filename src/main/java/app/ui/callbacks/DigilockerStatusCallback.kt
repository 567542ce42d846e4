/*
 * Acts as one no-argument function whose result caseIndex picks: 0 shows the loading dialog and
 * calls updateDigilockerStatus with the auth token, returning Unit; 1 and 2 return the activity's
 * view-model factory and store, and others return its creation extras.
 */
package app.ui.callbacks

import com.belvalix.ui.DigilockerStatusActivity

class DigilockerStatusCallback(
    private val activity: DigilockerStatusActivity,
    private val caseIndex: Int
) : (() -> Any?) {

    override fun invoke(): Any? {
        return when (caseIndex) {
            0 -> {
                activity.loadingDialog.show()
                activity.getViewModel.updateDigilockerStatus(activity.authToken)
                Unit
            }
            1 -> activity.defaultViewModelProviderFactory
            2 -> activity.viewModelStore
            else -> activity.defaultViewModelCreationExtras
        }
    }
}
