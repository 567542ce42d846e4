/*
 * Abstract FragmentException subclass forwarding fragment and message; Detail and List variants
 * extend it.
 */
package app.fragment.state;

public abstract class BaseFragmentSavedState extends app.fragment.state.FragmentException {
    
    public BaseFragmentSavedState(androidx.fragment.app.Fragment fragment, java.lang.String message) {
        super(fragment, message);
    }
}
