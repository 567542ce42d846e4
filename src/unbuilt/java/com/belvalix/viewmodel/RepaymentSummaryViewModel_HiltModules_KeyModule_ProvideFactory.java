package com.belvalix.viewmodel;

import a.a_2;

import d4.b_2;

public final class RepaymentSummaryViewModel_HiltModules_KeyModule_ProvideFactory implements b_2 {
  @Override
  public String get() {
    return provide();
  }

  public static RepaymentSummaryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns the one shared INSTANCE rather than a new factory, since it holds no state.
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    String key = RepaymentSummaryViewModel_HiltModules.KeyModule.provide();
    a_2.l(key);
    return key;
  }

  /**
   * INSTANCE is created once, on the first access, under the JVM's class-initialization lock.
   */
  public static final class InstanceHolder {
    private static final RepaymentSummaryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RepaymentSummaryViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {}
  }
}
