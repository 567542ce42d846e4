package com.belvalix.viewmodel;

import a.a_2;

import d4.b_2;

public final class AadharOTPViewModel_HiltModules_KeyModule_ProvideFactory implements b_2 {
  @Override
  public String get() {
    return provide();
  }

  public static AadharOTPViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // One shared instance is built lazily when InstanceHolder loads, and the JVM runs that
    // initialization only once.
    return InstanceHolder.getInstance();
  }

  public static String provide() {
    // This is a fixed literal, so every call yields an equal key string.
    String key = AadharOTPViewModel_HiltModules.KeyModule.provide();
    a_2.l(key);
    return key;
  }

  public static final class InstanceHolder {
    private static final AadharOTPViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AadharOTPViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }

    public static AadharOTPViewModel_HiltModules_KeyModule_ProvideFactory getInstance() {
      return INSTANCE;
    }
  }
}
