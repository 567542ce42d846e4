/*
 * Registers RepaymentSummaryViewModel with Dagger: an abstract method binds it as a ViewModel, and
 * a static method supplies its fully qualified class name as a String key.
 */
package com.belvalix.viewmodel;

import dagger.Module;

import androidx.lifecycle.ViewModel;

public final class RepaymentSummaryViewModel_HiltModules {
  private RepaymentSummaryViewModel_HiltModules() {}

  @Module
  public abstract static class BindsModule {
    private BindsModule() {}

    public abstract ViewModel binds(RepaymentSummaryViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {}

    public static String provide() {
      return "com.belvalix.viewmodel.RepaymentSummaryViewModel";
    }
  }
}
