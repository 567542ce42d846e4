/*
 * Dismisses the keyboard at 10 characters in modes 0 and 1, like the other InputTextWatcher. For
 * any mode other than 0 or 1, each text change also drives a SearchView's state and filters an
 * AutoCompleteHelper's result list. In that mode target must be the SearchView, and its T listener
 * must be an AutoCompleteHelper, or the casts throw.
 */
package app.kyc

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.EditText

import androidx.appcompat.widget.SearchView

import app.search.AutoCompleteHelper
import app.search.FilterResultListener

import com.belvalix.ui.MobileNumberActivity
import com.belvalix.utils.NoSuggestionsEditText

class InputTextWatcher(
    val mode: Int,
    val target: Any
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        when (mode) {
            0 -> {

            }
            1 -> {

            }
            2 -> {

            }
             else -> {}
        }
    }


    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        when (mode) {
            0 -> {

            }
            1 -> {

            }
            else -> {
                // Updates the search view's buttons and runs the query listener's list filtering
                val search = target as SearchView
                search.k0 = search.y.text
                val isEmpty = TextUtils.isEmpty(search.k0)
                search.x(!isEmpty)
                val visibility: Int
                // D is hidden and F shown only when i0 is true, b0 is false and the text is empty;
                // in every other case F is hidden and D is left as it was.
                if (search.i0 && !search.b0 && isEmpty) {
                    search.D.visibility = View.GONE
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
                search.F.visibility = visibility
                search.t()
                search.w()
                val listener = search.T
                // Filtering runs only when a listener is set and the text differs from the value
                // stored in j0 on the previous change, so repeating the same text skips it.
                if (listener != null && !TextUtils.equals(s, search.j0)) {
                    val query = s!!.toString()
                    val helper = listener as AutoCompleteHelper
                    // An empty query passes null to the adapter's filter.
                    if (TextUtils.isEmpty(query)) {
                        (helper.resultList.adapter as ArrayAdapter<*>).filter.filter(null)
                    } else {
                        (helper.resultList.adapter as ArrayAdapter<*>).filter.filter(query)
                    }
                    // The completion callback forwards the count to FilterResultListener, then
                    // shows emptyView when the helper's resultCount is zero or less and hides it
                    // otherwise.
                    val resultListener = FilterResultListener(helper)
                    (helper.resultList.adapter as ArrayAdapter<*>).filter.filter(query) { count ->
                        resultListener.onFilterComplete(count)
                        if (helper.resultCount <= 0) {
                            helper.emptyView.visibility = View.VISIBLE
                        } else {
                            helper.emptyView.visibility = View.GONE
                        }
                    }
                }
                // j0 is updated even when filtering was skipped, so the next comparison is always
                // against the latest text.
                search.j0 = s!!.toString()
            }
        }
    }


    override fun afterTextChanged(s: Editable?) {
        when (mode) {
            0 -> {
                if (s?.length== 10) {
                    val activity = target as PanVerificationFragment
                    val imm=
                        activity.requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow((activity.binding.editText as EditText).windowToken, 0)
                    (activity.binding.editText as EditText).clearFocus()
                }
            }

            1 -> {
                if (s?.length == 10) {
                    val activity =target as MobileNumberActivity
                    // Hide keyboard
                    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow((activity.binding.editText as NoSuggestionsEditText).windowToken, 0)

                    // Clear focus from edit text
                    (activity.binding.editText as NoSuggestionsEditText).clearFocus()

                }
            }
            2 -> {
            }
            else -> {
            }
        }
    }
}
