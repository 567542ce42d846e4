package databinding

import android.view.LayoutInflater
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvalix.R

/** The views of the dashboard (layout activity_dashboard): its one button starts an application. */
class ActivityDashboardBinding(val root: ConstraintLayout, val button: Button) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityDashboardBinding {
            val view = inflater.inflate(R.layout.activity_dashboard, null, false) as ConstraintLayout
            return ActivityDashboardBinding(view, view.findViewById(R.id.btnDashboardApply))
        }
    }
}
