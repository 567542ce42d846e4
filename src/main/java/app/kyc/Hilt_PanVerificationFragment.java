/*
 * Gives the fragment its own Hilt component and routes its context, layout inflater and view-model
 * factory through it. On attach the host context is wrapped once and kept, then the component is
 * fetched and cast to the fragment's entry point, once per instance. The component manager is
 * built lazily on first use and shared by every path that needs the component.
 */
package app.kyc;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;

/**
 * Fragment base of PanVerificationFragment: its context and inflater carry the fragment's component, and its view
 * models come from the component's factory. It must be attached to a Hilt activity.
 */
public abstract class Hilt_PanVerificationFragment extends Fragment implements GeneratedComponentManager<Object> {
    /**
     * Set once, after the first attach, and never cleared, so onAttach(Activity) can compare its
     * activity with a later host.
     */
    private ContextWrapper componentContext;
    private boolean disableGetContextFix;
    /**
     * Volatile so the unlocked check in generatedComponent sees a manager fully built under
     * componentManagerLock.
     */
    private volatile FragmentComponentManager componentManager;
    private final Object componentManagerLock = new Object();
    /**
     * Guards inject: androidx's onAttach(Context) calls onAttach(Activity) for an activity host,
     * so both overloads reach inject on one attach.
     */
    private boolean injected = false;

    @Override
    public Context getContext() {
        // Null while detached, unless the fix is disabled: then the wrapper stays after detach.
        if (super.getContext() == null && !disableGetContextFix) {
            return null;
        }
        initializeComponentContext();
        return componentContext;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    private void initializeComponentContext() {
        if (componentContext == null) {
            // Works only once super.getContext() is non-null, which holds after super.onAttach.
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    private void inject() {
        if (!injected) {
            injected = true;
            // No members to set: a component that doesn't serve this fragment fails the cast.
            FragmentInjector injector = (FragmentInjector) generatedComponent();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initializeComponentContext();
        inject();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On the first attach the wrapper is null and this passes; a retained fragment attached to
        // a second activity still holds the first wrapper, and the check throws.
        Preconditions.checkState(componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initializeComponentContext();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Views inflated through this clone reach the fragment's component from their context.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }
}
