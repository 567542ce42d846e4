package com.belvalix.ui;

import viewmodel.ViewModelFactoryHelper;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import components.ComponentManagerHolder;

import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

import callbacks.ContextCallback;

/**
 * Activity base owning one lazily created component manager, guarded by lock.
 */
public abstract class Hilt_ActivityLoanSelecter extends AppCompatActivity implements ComponentManagerHolder {
    public volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;
    public final Object lock = new Object();
    public boolean injected = false;
    public SavedStateHandleHolder extrasHolder;
    public Hilt_ActivityLoanSelecter() {
        super();
        // Added before onCreate makes the context available, so the callback is in place in time.
        // The index 3 differs per class.
        this.addOnContextAvailableListener(new ContextCallback(this, 3));
    }
    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    public final dagger.hilt.android.internal.managers.ActivityComponentManager getComponentManager() {
        if (this.componentManager == null) {
            Object lock = this.lock;
            synchronized(lock){
                // Repeated check under lock so concurrent callers share a single manager. volatile
                // makes the assignment visible fully built.
                if (this.componentManager == null) {
                    this.componentManager = new dagger.hilt.android.internal.managers.ActivityComponentManager((Activity) this);
                }
            }
        }

        return this.componentManager;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return ViewModelFactoryHelper.createViewModelFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // extrasHolder is left null unless the Application implements ComponentManagerHolder.
        if (getApplication() instanceof ComponentManagerHolder) {
            SavedStateHandleHolder extrasHolder = getComponentManager().getSavedStateHandleHolder();
            this.extrasHolder = extrasHolder;
            if (extrasHolder.isInvalid()) {
                this.extrasHolder.extras = getDefaultViewModelCreationExtras();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SavedStateHandleHolder extrasHolder = this.extrasHolder;
        // Guards the case where onCreate never set the holder.
        if (extrasHolder != null) {
            extrasHolder.extras = null;
        }
    }
}
