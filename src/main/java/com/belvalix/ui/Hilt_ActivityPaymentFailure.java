/*
 * Activity base holding one lazily created Hilt ActivityComponentManager, through which the
 * generated component, the default view model factory and saved-state extras are served. The
 * constructor registers a context-available callback. onCreate keeps the manager's
 * SavedStateHandleHolder and fills it when it is invalid, and the final onDestroy clears the
 * holder when the activity is destroyed.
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

public abstract class Hilt_ActivityPaymentFailure extends AppCompatActivity implements GeneratedComponentManager<Object> {
    public volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;
    /**
     * Lock object taken only by getComponentManager.
     */
    public final Object lock = new Object();
    public boolean injected = false;
    public SavedStateHandleHolder extrasHolder;
    public Hilt_ActivityPaymentFailure() {
        super();
        // Registered at construction so it is already in place when the context first becomes
        // available; 6 is forwarded to the callback.
        this.addOnContextAvailableListener(new OnContextAvailableCallback(this, 6));
    }
    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    public final dagger.hilt.android.internal.managers.ActivityComponentManager getComponentManager() {
        // Double-checked creation: the first test skips locking once a manager exists, and the
        // test inside the lock stops a second thread from building another manager.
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
        // DefaultViewModelFactories receives the superclass factory as its delegate and returns
        // the activity factory.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the Application is not a GeneratedComponentManager, extrasHolder is never set.
        if (getApplication() instanceof GeneratedComponentManager) {
            SavedStateHandleHolder extrasHolder = getComponentManager().getSavedStateHandleHolder();
            this.extrasHolder = extrasHolder;
            // Extras are filled in only when the holder is invalid; an already-valid holder is
            // left unchanged.
            if (extrasHolder.isInvalid()) {
                this.extrasHolder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        SavedStateHandleHolder extrasHolder = this.extrasHolder;
        if (extrasHolder != null) {
            // Cleared after the superclass has run; skipped when no holder was stored.
            extrasHolder.clear();
        }
    }
}
