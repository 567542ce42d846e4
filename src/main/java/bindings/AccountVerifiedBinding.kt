package bindings

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton

/**
 * The views of the account-verified page (layout activity_account_verified) that its code reads.
 */
class AccountVerifiedBinding(
    val root: ConstraintLayout,
    val button: MaterialButton,
    val accountNumber: TextView,
    val bankName: TextView,
    val ifsc: TextView
)
