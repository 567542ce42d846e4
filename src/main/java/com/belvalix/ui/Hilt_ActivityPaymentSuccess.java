/*
 * Abstract activity base that lazily builds one Hilt ActivityComponentManager and sends component
 * lookup, view model factory creation and the SavedStateHandleHolder through it. A
 * context-available callback is registered when the object is constructed. onCreate stores the
 * holder from the manager and supplies default extras if it is invalid, and the final onDestroy
 * clears it, so the holder does not outlive the activity.
 */
package com.belvalix.ui;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

import callbacks.OnContextAvailableCallback;

public abstract class Hilt_ActivityPaymentSuccess extends AppCompatActivity implements GeneratedComponentManager<Object> {
    public volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;
    /**
     * Guards creation of componentManager in getComponentManager and nothing else.
     */
    public final Object lock = new Object();
    public boolean injected = false;
    public SavedStateHandleHolder extrasHolder;
    public Hilt_ActivityPaymentSuccess() {
        super();
        // Added in the constructor so it is registered before the context is ready; this class
        // passes 7.
        this.addOnContextAvailableListener(new OnContextAvailableCallback(this, 7));
    }
    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    public final dagger.hilt.android.internal.managers.ActivityComponentManager getComponentManager() {
        // The volatile check returns the existing manager without locking; rechecking inside the
        // lock means racing first calls all get one and the same manager.
        if (this.componentManager == null) {
            Object lock = this.lock;
            synchronized(lock){
                if (this.componentManager == null) {
                    this.componentManager = new dagger.hilt.android.internal.managers.ActivityComponentManager((Activity) this);
                }
            }
        }

        return this.componentManager;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The factory from AppCompatActivity becomes the delegate inside the factory that
        // DefaultViewModelFactories returns.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped unless the Application implements GeneratedComponentManager, so extrasHolder may
        // stay null.
        if (getApplication() instanceof GeneratedComponentManager) {
            SavedStateHandleHolder extrasHolder = getComponentManager().getSavedStateHandleHolder();
            this.extrasHolder = extrasHolder;
            if (extrasHolder.isInvalid()) {
                // Only an invalid holder receives the default creation extras, so existing extras
                // are never overwritten here.
                this.extrasHolder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        SavedStateHandleHolder extrasHolder = this.extrasHolder;
        if (extrasHolder != null) {
            // The null guard covers the case where onCreate left extrasHolder unset.
            extrasHolder.clear();
        }
    }
}
