/*
 * Abstract activity base holding one lazily created Hilt ActivityComponentManager, which serves
 * the generated component, the view model factory and the SavedStateHandleHolder. A
 * context-available callback is registered when the activity is constructed. onCreate keeps the
 * holder and gives it default extras when it is invalid, and the final onDestroy clears it at the
 * end of the activity's life.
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

public abstract class Hilt_ActivityVerifyBank extends AppCompatActivity implements GeneratedComponentManager<Object> {
    public volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;
    /**
     * Monitor that getComponentManager holds only while it creates the manager.
     */
    public final Object lock = new Object();
    public boolean injected = false;
    public SavedStateHandleHolder extrasHolder;
    public Hilt_ActivityVerifyBank() {
        super();
        // Registered during construction so the callback exists before the context does; the 11 is
        // forwarded to the callback.
        this.addOnContextAvailableListener(new OnContextAvailableCallback(this, 11));
    }
    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    public final dagger.hilt.android.internal.managers.ActivityComponentManager getComponentManager() {
        // Volatile read then a recheck under the lock: later callers skip locking, and concurrent
        // first callers still share one manager.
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
        // Wraps AppCompatActivity's factory, which DefaultViewModelFactories receives as its
        // delegate.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped for an Application that is not a GeneratedComponentManager, leaving extrasHolder
        // null.
        if (getApplication() instanceof GeneratedComponentManager) {
            SavedStateHandleHolder extrasHolder = getComponentManager().getSavedStateHandleHolder();
            this.extrasHolder = extrasHolder;
            if (extrasHolder.isInvalid()) {
                // Only an invalid holder gets the default creation extras; a valid one keeps its
                // own.
                this.extrasHolder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        SavedStateHandleHolder extrasHolder = this.extrasHolder;
        if (extrasHolder != null) {
            // Skipped when onCreate left extrasHolder null.
            extrasHolder.clear();
        }
    }
}
