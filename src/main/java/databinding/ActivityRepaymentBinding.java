/*
 * Inflates the repayment dashboard layout and resolves its seven texts and its pay button by id in
 * the constructor, exposing them as final fields. getRoot returns the inflated root, and the cast
 * in inflate requires that root to be a ConstraintLayout or it throws ClassCastException.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvalix.R;

/**
 * The views of the repayment dashboard (layout activity_repayment) that its code reads. The pay
 * button is read under three names: payButton, primaryButton and actionButton.
 */
public final class ActivityRepaymentBinding {
    private final ConstraintLayout rootView;
    public final TextView nameView;
    public final TextView dueAmountView;
    public final TextView dueDateView;
    public final TextView daysBadge;
    public final TextView totalAmountView;
    public final TextView overdueBanner;
    public final TextView subtitleText;
    public final Button payButton;
    public final Button primaryButton;
    public final Button actionButton;

    private ActivityRepaymentBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
        nameView = rootView.findViewById(R.id.nameView);
        dueAmountView = rootView.findViewById(R.id.dueAmountView);
        dueDateView = rootView.findViewById(R.id.dueDateView);
        daysBadge = rootView.findViewById(R.id.daysBadge);
        totalAmountView = rootView.findViewById(R.id.totalAmountView);
        overdueBanner = rootView.findViewById(R.id.overdueBanner);
        subtitleText = rootView.findViewById(R.id.subtitleText);
        payButton = rootView.findViewById(R.id.payButton);
        // primaryButton and actionButton hold the same object as payButton, so a listener, text or
        // enabled state set through any one of the three names shows on the others; if payButton
        // is null, all three are null.
        primaryButton = payButton;
        actionButton = payButton;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ActivityRepaymentBinding inflate(LayoutInflater inflater) {
        return new ActivityRepaymentBinding((ConstraintLayout) inflater.inflate(R.layout.activity_repayment, null, false));
    }
}
