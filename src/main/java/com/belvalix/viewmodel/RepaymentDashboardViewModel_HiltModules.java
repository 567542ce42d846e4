/*
 * Describes how RepaymentDashboardViewModel is registered with Dagger: an abstract binding offers
 * it as a ViewModel, and a static method returns its fully qualified class name as a String key.
 */
package com.belvalix.viewmodel;

import dagger.Module;

import androidx.lifecycle.ViewModel;

public final class RepaymentDashboardViewModel_HiltModules {
  private RepaymentDashboardViewModel_HiltModules() {}

  @Module
  public abstract static class BindsModule {
    private BindsModule() {}

    public abstract ViewModel binds(RepaymentDashboardViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {}

    public static String provide() {
      return "com.belvalix.viewmodel.RepaymentDashboardViewModel";
    }
  }
}
