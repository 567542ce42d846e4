/*
 * Binds this activity to a Hilt component. A context-available callback is registered when the
 * object is constructed, and componentManager() lazily builds a single ActivityComponentManager
 * that generatedComponent() and onCreate use. onCreate fetches a saved-state holder, and onDestroy
 * clears it.
 */
package com.belvalix.ui;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

import callbacks.OnContextAvailableCallback;

public abstract class Hilt_LoanStepsActivity extends AppCompatActivity implements GeneratedComponentManager<Object> {
    /**
     * Volatile so the unsynchronized first check sees the manager only after it is fully
     * initialised.
     */
    public volatile ActivityComponentManager componentManager;

    public final Object componentManagerLock = new Object();

    public boolean injected = false;

    public Hilt_LoanStepsActivity() {
        // Registered during construction so it is ready before the base onCreate dispatches
        // context availability.
        addOnContextAvailableListener(new OnContextAvailableCallback(this, 16));
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    public SavedStateHandleHolder savedStateHandleHolder;

    /**
     * The first check avoids locking on later calls, and the check repeated under the lock ensures
     * that only one manager is ever built.
     */
    public final ActivityComponentManager componentManager() {
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = new ActivityComponentManager((Activity) this);
                }
            }
        }
        return componentManager;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getApplication() instanceof GeneratedComponentManager) {
            savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
            // If the holder is invalid, its creation extras are refreshed from this activity.
            if (savedStateHandleHolder.isInvalid()) {
                savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stays null when onCreate skipped the block because the application is not a
        // GeneratedComponentManager.
        if (savedStateHandleHolder != null) {
            savedStateHandleHolder.clear();
        }
    }
}
