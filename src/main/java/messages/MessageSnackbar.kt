package messages

import android.view.View
import com.google.android.material.snackbar.Snackbar

/** The app's message bar: a long snackbar on the given screen view, shown by the caller. */
object MessageSnackbar {
    fun make(view: View, message: String): Snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
}
