/*
 * Forwards a received value to ActivityTechnicalIssue.handleState for the given activity and
 * returns Unit; every kind takes the same path.
 */
package app.ui.callbacks

import com.belvalix.ui.ActivityTechnicalIssue
import api.ApiResult

class TechnicalIssueResultHandler(
    private val activity: ActivityTechnicalIssue,
    private val kind: Int,
) : Function1<Any?, Any> {

    override fun invoke(p1: Any?): Any {
        when (kind) {
            // A null or non-ApiResult value makes the cast throw.
            0 -> ActivityTechnicalIssue.handleState(activity, p1 as ApiResult)
            1 -> ActivityTechnicalIssue.handleState(activity, p1 as ApiResult)
            else -> ActivityTechnicalIssue.handleState(activity, p1 as ApiResult)
        }
        return Unit
    }
}
