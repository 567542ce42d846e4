/*
 * Declares the Dagger modules for ConfirmPANViewModel: KeyModule returns the view model's fully
 * qualified class name as its string key, and BindsModule maps the view model to the ViewModel
 * type.
 */
package com.belvalix.viewmodel;

import dagger.Module;

import androidx.lifecycle.ViewModel;

public final class ConfirmPANViewModel_HiltModules {
  private ConfirmPANViewModel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    public static String provide() {
      return "com.belvalix.viewmodel.ConfirmPANViewModel";
    }
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(ConfirmPANViewModel vm);
  }
}
