/*
 * Declares the Dagger modules for AadharOTPViewModel: KeyModule gives the view model's fully
 * qualified class name as its string key, and BindsModule maps the view model to ViewModel.
 */
package com.belvalix.viewmodel;

import dagger.Module;

import androidx.lifecycle.ViewModel;

public final class AadharOTPViewModel_HiltModules {
  private AadharOTPViewModel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    public static String provide() {
      return "com.belvalix.viewmodel.AadharOTPViewModel";
    }
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(AadharOTPViewModel vm);
  }
}
