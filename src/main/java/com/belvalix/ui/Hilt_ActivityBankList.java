/*
 * Abstract activity base that gives each instance a single, lazily built Hilt
 * ActivityComponentManager and routes the generated component, the default view model factory and
 * the SavedStateHandleHolder through it. A context-available callback is added at construction.
 * onCreate gets the holder from the manager and fills it if needed, and onDestroy clears it.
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

public abstract class Hilt_ActivityBankList extends AppCompatActivity implements GeneratedComponentManager<Object> {
    public volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;
    /**
     * Guards only the one-time construction in getComponentManager.
     */
    public final Object lock = new Object();
    public boolean injected = false;
    public SavedStateHandleHolder extrasHolder;
    public Hilt_ActivityBankList() {
        super();
        // Added in the constructor so it is registered before any context-available event can
        // fire; this class passes 1 to the callback.
        this.addOnContextAvailableListener(new OnContextAvailableCallback(this, 1));
    }
    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    public final dagger.hilt.android.internal.managers.ActivityComponentManager getComponentManager() {
        // The first check avoids locking once a manager exists; the second, made while holding the
        // lock, makes sure only one ActivityComponentManager is ever stored for this activity.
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
        // Wraps the factory from AppCompatActivity, which DefaultViewModelFactories receives as
        // its delegate.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped unless the Application implements GeneratedComponentManager, so extrasHolder can
        // stay null.
        if (getApplication() instanceof GeneratedComponentManager) {
            SavedStateHandleHolder extrasHolder = getComponentManager().getSavedStateHandleHolder();
            this.extrasHolder = extrasHolder;
            // Default creation extras are copied in only when the holder is invalid; otherwise its
            // current extras stay.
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
            // Runs after super.onDestroy; the null guard covers an activity whose onCreate skipped
            // the holder setup.
            extrasHolder.clear();
        }
    }
}
