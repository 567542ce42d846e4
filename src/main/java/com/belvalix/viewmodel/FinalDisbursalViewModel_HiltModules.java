/*
 * Holds the Dagger modules for FinalDisbursalViewModel: KeyModule returns the view model's fully
 * qualified class name as a string key, and BindsModule maps the view model to the ViewModel type.
 */
package com.belvalix.viewmodel;

import dagger.Module;

import androidx.lifecycle.ViewModel;

public final class FinalDisbursalViewModel_HiltModules {
  private FinalDisbursalViewModel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    public static String provide() {
      return "com.belvalix.viewmodel.FinalDisbursalViewModel";
    }
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(FinalDisbursalViewModel vm);
  }
}
