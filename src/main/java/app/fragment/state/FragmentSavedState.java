/*
 * Final direct FragmentException subclass that only forwards its fragment and message upward.
 */
package app.fragment.state;

public final class FragmentSavedState extends app.fragment.state.FragmentException {
    
    public FragmentSavedState(androidx.fragment.app.Fragment fragment, java.lang.String message) {
        super(fragment, message);
    }
}
