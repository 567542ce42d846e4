/*
 * Inflates the payment success layout without a parent and looks up the home button and three
 * texts once, in the constructor, so callers read them as final fields; getRoot hands back the
 * inflated root for the caller to place.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvalix.R;

/**
 * The views of the payment success page (layout activity_payment_success) that its code reads.
 */
public final class ActivityPaymentSuccessBinding {
    private final ConstraintLayout rootView;
    public final Button homeButton;
    public final TextView amountText;
    public final TextView easePayIdText;
    public final TextView dateText;

    private ActivityPaymentSuccessBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
        // findViewById returns null for an id the layout lacks; the field then stays null and
        // fails only when read.
        homeButton = rootView.findViewById(R.id.homeButton);
        amountText = rootView.findViewById(R.id.amountText);
        easePayIdText = rootView.findViewById(R.id.easePayIdText);
        dateText = rootView.findViewById(R.id.dateText);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ActivityPaymentSuccessBinding inflate(LayoutInflater inflater) {
        // With a null parent, the root's XML layout params aren't applied until the caller
        // attaches the view.
        return new ActivityPaymentSuccessBinding((ConstraintLayout) inflater.inflate(R.layout.activity_payment_success, null, false));
    }
}
