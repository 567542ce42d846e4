package com.belvalix.viewmodel;

import a.a_2;

import d4.b_2;

public final class ConfirmPANViewModel_HiltModules_KeyModule_ProvideFactory implements b_2 {
  @Override
  public String get() {
    return provide();
  }

  public static ConfirmPANViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Shared single instance, built when InstanceHolder first loads; the JVM performs that
    // initialization only once.
    return InstanceHolder.getInstance();
  }

  public static String provide() {
    // The value is constant, so all get() calls yield equal keys.
    String key = ConfirmPANViewModel_HiltModules.KeyModule.provide();
    a_2.l(key);
    return key;
  }

  public static final class InstanceHolder {
    private static final ConfirmPANViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ConfirmPANViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }

    public static ConfirmPANViewModel_HiltModules_KeyModule_ProvideFactory getInstance() {
      return INSTANCE;
    }
  }
}
