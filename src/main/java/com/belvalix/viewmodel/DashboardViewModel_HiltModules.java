/*
 * Holds the Dagger modules for DashboardViewModel: KeyModule returns the view model's fully
 * qualified class name as a string key, and BindsModule maps the view model to ViewModel.
 */
package com.belvalix.viewmodel;

import dagger.Module;

import androidx.lifecycle.ViewModel;

public final class DashboardViewModel_HiltModules {
  private DashboardViewModel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    public static String provide() {
      return "com.belvalix.viewmodel.DashboardViewModel";
    }
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(DashboardViewModel vm);
  }
}
