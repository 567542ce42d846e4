package com.belvalix.viewmodel;

import V3.a_2;

import androidx.lifecycle.ViewModel;

public final class RepaymentDashboardViewModel_HiltModules {
  private RepaymentDashboardViewModel_HiltModules() {}

  @a_2
  public abstract static class BindsModule {
    private BindsModule() {}

    /**
     * No body and BindsModule cannot be instantiated, so this is a declaration only.
     */
    public abstract ViewModel binds(RepaymentDashboardViewModel vm);
  }

  @a_2
  public static final class KeyModule {
    private KeyModule() {}

    /**
     * A literal copy of the view model's qualified name, so a rename or package move leaves it
     * stale.
     */
    public static String provide() {
      return "com.belvalix.viewmodel.RepaymentDashboardViewModel";
    }
  }
}
