/*
 * Declares the Dagger modules for DigilockerStatusViewmodel: KeyModule returns the view model's
 * fully qualified class name, with its lowercase "model" suffix, as a string key, and BindsModule
 * maps the view model to ViewModel.
 */
package com.belvalix.viewmodel;

import dagger.Module;

import androidx.lifecycle.ViewModel;

public final class DigilockerStatusViewmodel_HiltModules {
  private DigilockerStatusViewmodel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    public static String provide() {
      return "com.belvalix.viewmodel.DigilockerStatusViewmodel";
    }
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(DigilockerStatusViewmodel vm);
  }
}
