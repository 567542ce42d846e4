/*
 * Final BaseFragmentSavedState subclass that only forwards fragment and message upward.
 */
package app.fragment.state;

public final class ListFragmentSavedState extends app.fragment.state.BaseFragmentSavedState {
    
    public ListFragmentSavedState(androidx.fragment.app.Fragment fragment, java.lang.String message) {
        super(fragment, message);
    }
}
