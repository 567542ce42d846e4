/*
 * Abstract activity base that lazily creates a single Hilt ActivityComponentManager and routes the
 * generated component, the view model factory and the SavedStateHandleHolder through it. A
 * context-available callback is added in the constructor. onCreate records the holder and fills it
 * with extras when it is invalid, and the final onDestroy clears it at the end of the activity's
 * life.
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

public abstract class Hilt_ActivityMarkForClosure extends AppCompatActivity implements GeneratedComponentManager<Object> {
    public volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;
    /**
     * Used only to guard the one-time creation in getComponentManager.
     */
    public final Object lock = new Object();
    public boolean injected = false;
    public SavedStateHandleHolder extrasHolder;
    public Hilt_ActivityMarkForClosure() {
        super();
        // Added in the constructor so the listener exists before the activity's context does; this
        // class passes 5 to the callback.
        this.addOnContextAvailableListener(new OnContextAvailableCallback(this, 5));
    }
    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    public final dagger.hilt.android.internal.managers.ActivityComponentManager getComponentManager() {
        // Volatile read plus a recheck under the lock: after the first creation the lock is never
        // taken, and two concurrent first calls still end up with the same manager.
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
        // Wraps AppCompatActivity's factory, which DefaultViewModelFactories takes as its
        // delegate.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only for a GeneratedComponentManager Application. Otherwise extrasHolder stays null.
        if (getApplication() instanceof GeneratedComponentManager) {
            SavedStateHandleHolder extrasHolder = getComponentManager().getSavedStateHandleHolder();
            this.extrasHolder = extrasHolder;
            // An invalid holder gets the default extras; a valid holder keeps the extras it has.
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
            // The null guard covers activities whose onCreate skipped the holder setup.
            extrasHolder.clear();
        }
    }
}
