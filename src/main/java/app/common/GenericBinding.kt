package app.common

import android.widget.Button
import android.widget.CheckBox
import android.widget.RelativeLayout

/**
 * View binding of the selfie step's layout (kyc_selfie): the capture button and the consent box.
 * [kind] is the layout's number in the binding group and is not used.
 */
class GenericBinding(
    val root: RelativeLayout,
    val button: Button,
    val checkBox: CheckBox,
    kind: Int
) {
    /** The capture button, as the fragment names it. */
    val actionView: Button get() = button
}
