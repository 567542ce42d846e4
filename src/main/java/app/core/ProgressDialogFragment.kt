package app.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.belvalix.R

/**
 * The dialog shown under the tag "ProgressDialogFragment" while a request runs. It shows the layout
 * passed in its "layout_id" argument, or the progress spinner when none is passed, and the user
 * cannot cancel it.
 */
class ProgressDialogFragment : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layoutId = arguments?.getInt("layout_id", R.layout.progress_dialog) ?: R.layout.progress_dialog
        return inflater.inflate(layoutId, container, false)
    }
}
