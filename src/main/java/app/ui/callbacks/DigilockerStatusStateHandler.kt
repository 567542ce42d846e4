package app.ui.callbacks

import api.ApiResult
import com.belvalix.ui.DigilockerStatusActivity

class DigilockerStatusStateHandler(
    private val activity: DigilockerStatusActivity,
    private val caseIndex: Int
) : ((Any?) -> Unit) {

    override fun invoke(result: Any?) {
        // Every result goes to the activity's handleState, whatever caseIndex is.
        activity.handleState(result as ApiResult)
    }
}
