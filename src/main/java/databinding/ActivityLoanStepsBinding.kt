package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvalix.R

/**
 * The views of the KYC host screen (layout activity_loan_steps) that its code reads: the back
 * arrow, the step label, the status line and the four step bars.
 */
class ActivityLoanStepsBinding private constructor(val root: ConstraintLayout) {
    val btnBack: View = root.findViewById(R.id.btnBack)
    val tvStep: TextView = root.findViewById(R.id.tvStep)
    val tvStatus: TextView = root.findViewById(R.id.tvStatus)
    val progressStep1: ProgressBar = root.findViewById(R.id.progressStep1)
    val progressStep2: ProgressBar = root.findViewById(R.id.progressStep2)
    val progressStep3: ProgressBar = root.findViewById(R.id.progressStep3)
    val progressStep4: ProgressBar = root.findViewById(R.id.progressStep4)

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityLoanStepsBinding =
            ActivityLoanStepsBinding(inflater.inflate(R.layout.activity_loan_steps, null, false) as ConstraintLayout)
    }
}
