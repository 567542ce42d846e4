/*
 * Inflates the repayment summary layout with no parent, then looks up every view once in the
 * private constructor and keeps it in a final field. Callers reach the views through those fields
 * and the inflated root through getRoot.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvalix.R;

/**
 * The views of the repayment summary (layout activity_repayment_summary) that its code reads. The
 * pay button is read under three names: button, payButton and proceedButton.
 */
public final class LoanSelecterBinding {
    /**
     * Private, so getRoot is the only way to reach the inflated root.
     */
    private final ConstraintLayout rootView;
    public final TextView emiDueAmountText;
    public final TextView loanAccountNumberText;
    public final TextView statusText;
    public final TextView tenureText;
    public final TextView principalText;
    public final TextView emiAmountText;
    public final TextView dueDateText;
    public final TextView interestText;
    public final TextView overdueChargesText;
    public final TextView lateFeesText;
    public final View overdueLayout;
    public final View lateFeeLayout;
    public final Button button;
    public final Button payButton;
    public final Button proceedButton;

    private LoanSelecterBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
        // findViewById returns null for an id the layout lacks, so a field can be null here
        // without anything failing until it is used.
        emiDueAmountText = rootView.findViewById(R.id.emiDueAmountText);
        loanAccountNumberText = rootView.findViewById(R.id.loanAccountNumberText);
        statusText = rootView.findViewById(R.id.statusText);
        tenureText = rootView.findViewById(R.id.tenureText);
        principalText = rootView.findViewById(R.id.principalText);
        emiAmountText = rootView.findViewById(R.id.emiAmountText);
        dueDateText = rootView.findViewById(R.id.dueDateText);
        interestText = rootView.findViewById(R.id.interestText);
        overdueChargesText = rootView.findViewById(R.id.overdueChargesText);
        lateFeesText = rootView.findViewById(R.id.lateFeesText);
        overdueLayout = rootView.findViewById(R.id.overdueLayout);
        lateFeeLayout = rootView.findViewById(R.id.lateFeeLayout);
        // All three button fields hold the same view. A click listener set through any of them
        // replaces one set through another.
        button = rootView.findViewById(R.id.payButton);
        payButton = button;
        proceedButton = button;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static LoanSelecterBinding inflate(LayoutInflater inflater) {
        // The layout is inflated without a parent and not attached. The cast throws
        // ClassCastException if the layout's root view is not a ConstraintLayout.
        return new LoanSelecterBinding((ConstraintLayout) inflater.inflate(R.layout.activity_repayment_summary, null, false));
    }
}
