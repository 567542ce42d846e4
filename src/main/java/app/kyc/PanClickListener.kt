/*
 * Handles the two PAN confirmation choices of ConfirmPanFragment: option 0 confirms and any other
 * option denies. Each path disables one view against repeat taps, logs a general and a per-user
 * analytics event, then calls confirmPan.
 */
package app.kyc

import android.view.View
import data.Analytics

class PanClickListener(
    private val fragment: ConfirmPanFragment,
    private val option: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (option) {
            0 -> {

                // The !! throws if the tap arrives after the fragment's binding is cleared.
                fragment.binding!!.aggregator.isEnabled = false

                Analytics.logEvent("Pan Verified")
                val activity = fragment.requireActivity()
                // A null advertisingId is logged as the text "null" through toString().
                Analytics.logUserEvent(activity, fragment.advertisingId.toString(), "Pan Verified")

                fragment.confirmPan("CONFIRMED")

            }

            else -> {

                fragment.binding!!.options.isEnabled = false

                Analytics.logEvent("not_my_pan_button_clicked")
                val activity = fragment.requireActivity()
                Analytics.logUserEvent(activity, fragment.advertisingId.toString(), "not_my_pan_button_clicked")

                fragment.confirmPan("DENIED")

            }
        }
    }
}
