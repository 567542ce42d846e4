/*
 * Exposes the repayment summary view model's String key as a Dagger Factory, reading it from
 * KeyModule.provide and checking it for null before returning.
 */
package com.belvalix.viewmodel;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

public final class RepaymentSummaryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory {
  @Override
  public String get() {
    return provide();
  }

  public static RepaymentSummaryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    String key = RepaymentSummaryViewModel_HiltModules.KeyModule.provide();
    // A null key would raise NullPointerException here instead of reaching the caller.
    Preconditions.checkNotNullFromProvides(key);
    return key;
  }

  /**
   * The single instance is created lazily on the first create() call and shared after that; the
   * factory keeps no state.
   */
  public static final class InstanceHolder {
    private static final RepaymentSummaryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RepaymentSummaryViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {}
  }
}
