package databinding

import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * The views of the permission screen (layout activity_permission) that its code reads: the enable
 * button, the back arrow and the consent box.
 */
class ActivityPermissionBinding(
    val root: ConstraintLayout,
    val btnEnable: Button,
    val btnBack: ImageView,
    val signupCheckTermsConditions: CheckBox
)
