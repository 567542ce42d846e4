/*
 * Holds the Dagger modules for ConfirmAadharViewModel: KeyModule returns the view model's fully
 * qualified class name as a string key, and BindsModule maps the view model to the ViewModel type.
 */
package com.belvalix.viewmodel;

import dagger.Module;

import androidx.lifecycle.ViewModel;

public final class ConfirmAadharViewModel_HiltModules {
  private ConfirmAadharViewModel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    public static String provide() {
      return "com.belvalix.viewmodel.ConfirmAadharViewModel";
    }
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(ConfirmAadharViewModel vm);
  }
}
