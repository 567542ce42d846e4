package app.kyc

import android.view.View
import android.widget.AdapterView

/**
 * Selection listener of the income-range list. It holds nothing: the request builder reads the
 * chosen range from the list's position when the form is submitted, so a selection needs no
 * further action here.
 */
class SpinnerItemSelectedListener : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
