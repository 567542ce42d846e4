package com.belvalix.viewmodel;

import a.a_2;

import d4.b_2;

public final class LoanAggrementViewModel_HiltModules_KeyModule_ProvideFactory implements b_2 {
  @Override
  public String get() {
    return provide();
  }

  public static LoanAggrementViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // One shared instance is created when InstanceHolder is first loaded, and only once even if
    // many threads call this.
    return InstanceHolder.getInstance();
  }

  public static String provide() {
    // A fixed literal, so every get() returns an equal key string.
    String key = LoanAggrementViewModel_HiltModules.KeyModule.provide();
    a_2.l(key);
    return key;
  }

  public static final class InstanceHolder {
    private static final LoanAggrementViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LoanAggrementViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }

    public static LoanAggrementViewModel_HiltModules_KeyModule_ProvideFactory getInstance() {
      return INSTANCE;
    }
  }
}
