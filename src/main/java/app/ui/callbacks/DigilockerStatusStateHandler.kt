package app.ui.callbacks

import api.ApiResult
import com.belvalix.ui.DigilockerStatusActivity

class DigilockerStatusStateHandler(
    private val activity: DigilockerStatusActivity,
    private val caseIndex: Int
) : ((ApiResult) -> Unit) {

    override fun invoke(result: ApiResult) {
        // Every result goes to the activity's static handleState, whatever caseIndex is.
        DigilockerStatusActivity.handleState(activity, result)
    }
}
