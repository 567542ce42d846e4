/*
 * Final BaseFragmentSavedState subclass that only forwards fragment and message to
 * FragmentException's constructor.
 */
package app.fragment.state;

public final class DetailFragmentSavedState extends app.fragment.state.BaseFragmentSavedState {
    
    public DetailFragmentSavedState(androidx.fragment.app.Fragment fragment, java.lang.String message) {
        super(fragment, message);
    }
}
