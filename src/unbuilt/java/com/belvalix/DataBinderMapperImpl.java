/*
 * Maps layout resource ids to generated data binding classes for two OTP layouts and builds the
 * matching binding from an inflated root view. The static layoutIds table turns a resource id into
 * local index 1 or 2. Method b then checks that the view's string tag matches the expected layout
 * name, collects child views into a slot array, constructs the binding, attaches it to the root
 * and asks it to rebind. Layouts it does not know return null. collectDependencies lists the one
 * mapper from the base adapters library.
 */
package com.belvalix;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

import bindings.ActivityOtpVerificationBinding;
import bindings.FragmentAadhaarOtpValidationBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Keyed by layout resource id; the value is the case number used in b. An id that was never
     * put returns the SparseIntArray default of 0.
     */
    public static final SparseIntArray layoutIds = new SparseIntArray(2);

    static {
        layoutIds.put(2131558442, 1);
        layoutIds.put(2131558486, 2);
    }

    @Override
    public final List collectDependencies() {
        // Always a one-element list holding the base adapters mapper.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public final ViewDataBinding b(View view, int layoutId) {
        // An unknown layoutId yields 0, which fails the > 0 test and falls through to return null.
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // The layout-name check below reads the root's tag, so a view without one cannot be
            // matched and fails at once.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case 1: {
                    // The tag must equal this exact string, including the trailing _0; any other
                    // tag reaches the IllegalArgumentException below.
                    if ("layout/activity_otp_verification_0".equals(tag)) {
                        Object sharedIds = ActivityOtpVerificationBinding.sViewsWithIds;
                        SparseIntArray viewsWithIds = ActivityOtpVerificationBinding.sViewsWithIds;
                        // Fourteen slots, one per view index used below, from 0 for the root to 13
                        // for the button.
                        Object[] bindings = new Object[14];
                        // Fills bindings from the view tree, with viewsWithIds giving the slot for
                        // each child id; the cast indexes below depend on that layout.
                        ViewDataBinding.A(view, bindings, viewsWithIds, true);
                        ImageView imageView = (ImageView) bindings[1];
                        Button button = (Button) bindings[13];
                        LinearLayout containerLayout = (LinearLayout) bindings[10];
                        EditText otpDigit1 = (EditText) bindings[6];
                        EditText otpDigit2 = (EditText) bindings[7];
                        EditText otpDigit3 = (EditText) bindings[8];
                        EditText otpDigit4 = (EditText) bindings[9];
                        LinearLayout otpInputLayout = (LinearLayout) bindings[5];
                        TextView textView11 = (TextView) bindings[11];
                        TextView textView4 = (TextView) bindings[4];
                        TextView textView12 = (TextView) bindings[12];
                        TextView textView3 = (TextView) bindings[3];
                        TextView textView2 = (TextView) bindings[2];
                        // The constructor takes the four digit fields and only some of the text
                        // views, in this fixed order.
                        ActivityOtpVerificationBinding binding = new ActivityOtpVerificationBinding(view, imageView, button, otpDigit1, otpDigit2, otpDigit3, otpDigit4, textView11, textView4, textView12);
                        // All bits are set as dirty while setup runs; they are reset to 1L under
                        // the binding's lock before the rebind request.
                        binding.mDirtyFlags = -1L;
                        ((ConstraintLayout) bindings[0]).setTag(null);
                        // Stores the binding on the root under a keyed tag so it can be found from
                        // the view later.
                        view.setTag(2131362028, binding);
                        synchronized (binding) {
                            binding.mDirtyFlags = 1L;
                        }
                        // Schedules the first bind using the dirty flag that was just set.
                        binding.requestRebind();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for activity_otp_verification is invalid. Received: " + tag);
                }
                case 2: {
                    // Same steps as case 1, but with six digit fields in slots 4 to 9 and
                    // different slots for the text views.
                    if ("layout/fragment_aadhaar_otp_validation_0".equals(tag)) {
                        Object sharedIds = FragmentAadhaarOtpValidationBinding.sViewsWithIds;
                        SparseIntArray viewsWithIds = FragmentAadhaarOtpValidationBinding.sViewsWithIds;
                        Object[] bindings = new Object[14];
                        ViewDataBinding.A(view, bindings, viewsWithIds, true);
                        Button button = (Button) bindings[13];
                        LinearLayout containerLayout = (LinearLayout) bindings[10];
                        EditText otpDigit1 = (EditText) bindings[4];
                        EditText otpDigit2 = (EditText) bindings[5];
                        EditText otpDigit3 = (EditText) bindings[6];
                        EditText otpDigit4 = (EditText) bindings[7];
                        EditText otpDigit5 = (EditText) bindings[8];
                        EditText otpDigit6 = (EditText) bindings[9];
                        LinearLayout otpInputLayout = (LinearLayout) bindings[3];
                        TextView textView11 = (TextView) bindings[11];
                        TextView textView2 = (TextView) bindings[2];
                        TextView textView12 = (TextView) bindings[12];
                        TextView textView1 = (TextView) bindings[1];
                        // Argument order differs from case 1: there is no image view, and six
                        // EditText fields come before the text views.
                        FragmentAadhaarOtpValidationBinding binding = new FragmentAadhaarOtpValidationBinding(view, button, otpDigit1, otpDigit2, otpDigit3, otpDigit4, otpDigit5, otpDigit6, textView11, textView2, textView12);
                        binding.mDirtyFlags = -1L;
                        ((ConstraintLayout) bindings[0]).setTag(null);
                        view.setTag(2131362028, binding);
                        synchronized (binding) {
                            binding.mDirtyFlags = 1L;
                        }
                        binding.requestRebind();
                        return binding;
                    }
                    // Reached when the tag is not null but names some other layout or variant.
                    throw new IllegalArgumentException("The tag for fragment_aadhaar_otp_validation is invalid. Received: " + tag);
                }
            }
        }
        // Reached for any layoutId not in layoutIds.
        return null;
    }
}
