/*
 * Abstract activity base that lazily makes a single Hilt ActivityComponentManager and passes the
 * generated component, the default view model factory and the SavedStateHandleHolder through it. A
 * context-available callback is registered at construction. onCreate stores the holder and
 * supplies extras when it is invalid, and onDestroy clears the stored holder, tying its lifetime
 * to this activity.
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

public abstract class Hilt_ActivityLoanSelecter extends AppCompatActivity implements GeneratedComponentManager<Object> {
    public volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;
    /**
     * Serialises creation of componentManager inside getComponentManager and nowhere else.
     */
    public final Object lock = new Object();
    public boolean injected = false;
    public SavedStateHandleHolder extrasHolder;
    public Hilt_ActivityLoanSelecter() {
        super();
        // Set up in the constructor so it is registered before the activity's context is ready;
        // this class passes 3.
        this.addOnContextAvailableListener(new OnContextAvailableCallback(this, 3));
    }
    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    public final dagger.hilt.android.internal.managers.ActivityComponentManager getComponentManager() {
        // Double-checked locking on a volatile field means at most one manager is created even if
        // several threads call this at once, and the lock is skipped after the first creation.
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
        // The factory from AppCompatActivity is passed in as the delegate, and the result wraps
        // it.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // extrasHolder is left null unless the Application implements GeneratedComponentManager.
        if (getApplication() instanceof GeneratedComponentManager) {
            SavedStateHandleHolder extrasHolder = getComponentManager().getSavedStateHandleHolder();
            this.extrasHolder = extrasHolder;
            // Extras are set only when the holder is invalid, which leaves a previously filled
            // holder alone.
            if (extrasHolder.isInvalid()) {
                this.extrasHolder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SavedStateHandleHolder extrasHolder = this.extrasHolder;
        if (extrasHolder != null) {
            // The null test covers the path where onCreate did not store a holder.
            extrasHolder.clear();
        }
    }
}
