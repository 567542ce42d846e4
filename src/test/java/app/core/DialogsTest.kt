package app.core

import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import app.dialog.showDialog
import com.belvalix.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DialogsTest {

    private fun host(): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java)
        .also { it.get().setTheme(R.style.Theme_BelvaLix) }.setup().get()

    private fun shown(activity: AppCompatActivity, tag: String): DialogFragment? {
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?
    }

    @Test
    fun errorDialogShowsTheMessageAndRetryRunsTheActionSetAsOnRetryClick() {
        val activity = host()
        var retries = 0
        AttemptsDialog().apply {
            arguments = Bundle().apply {
                putInt("attemptsLeft", 4)
                putString("message", "Bank verification failed")
                putString("messageTitle", "Oops")
                putInt("currentAttempt", 1)
            }
            onRetryClick = { retries++ }
        }.show(activity.supportFragmentManager, "OtpErrorDialog")

        val dialog = shown(activity, "OtpErrorDialog")!!.requireDialog()
        assertEquals("Oops", dialog.findViewById<TextView>(R.id.dialogTitle).text.toString())
        assertEquals("Bank verification failed", dialog.findViewById<TextView>(R.id.dialogDescription).text.toString())
        dialog.findViewById<Button>(R.id.okButton).performClick()

        assertEquals(1, retries)
        assertNull(shown(activity, "OtpErrorDialog"))
    }

    @Test
    fun forcedUpdateDialogOffersNoCancelAndConfirmCloses() {
        val activity = host()
        var confirmed = 0
        activity.showDialog("Update needed", "Please update the app", true, { confirmed++ }, null)

        val dialog = shown(activity, "MessageDialogFragment")!!.requireDialog()
        assertEquals(View.GONE, dialog.findViewById<Button>(R.id.cancelButton).visibility)
        assertEquals("Please update the app", dialog.findViewById<TextView>(R.id.dialogMessage).text.toString())
        dialog.findViewById<Button>(R.id.confirmButton).performClick()

        assertEquals(1, confirmed)
        assertNull(shown(activity, "MessageDialogFragment"))
    }
}
