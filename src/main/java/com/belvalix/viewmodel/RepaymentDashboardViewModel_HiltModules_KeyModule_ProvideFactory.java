/*
 * Serves the dashboard view model's String key through Dagger's Factory interface, taking it from
 * KeyModule.provide and rejecting a null result.
 */
package com.belvalix.viewmodel;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

public final class RepaymentDashboardViewModel_HiltModules_KeyModule_ProvideFactory implements Factory {
  @Override
  public String get() {
    return provide();
  }

  public static RepaymentDashboardViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    String key = RepaymentDashboardViewModel_HiltModules.KeyModule.provide();
    // Throws NullPointerException if the module returns null, so get() never yields a null key.
    Preconditions.checkNotNullFromProvides(key);
    return key;
  }

  /**
   * INSTANCE is built when this holder class is first initialized on the first create() call, and
   * class initialization gives one shared instance.
   */
  public static final class InstanceHolder {
    private static final RepaymentDashboardViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RepaymentDashboardViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {}
  }
}
