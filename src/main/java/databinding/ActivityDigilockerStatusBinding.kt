package databinding

import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * View binding of the DigiLocker status page (layout activity_digilocker_status): its root and the
 * button that confirms the DigiLocker result.
 */
class ActivityDigilockerStatusBinding(
    val rootView: ConstraintLayout,
    val button: Button
)
