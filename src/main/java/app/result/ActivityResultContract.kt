/*
 * Declares an untyped result contract: createIntent builds the launch intent, parseResult maps the
 * result code and intent to a value, and getSynchronousResult returns null by default.
 */
package app.result

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract.SynchronousResult

abstract class ActivityResultContract {
    abstract fun createIntent(
        context: Context,
        input: Any?,
    ): Intent

    abstract fun parseResult(
        intent: Intent?,
        resultCode: Int,
    ): Any?

    open fun getSynchronousResult(
        context: Context,
        input: Any?,
    ): SynchronousResult<Any?>? = null
}
