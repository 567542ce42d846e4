package com.belvalix.viewmodel;

import a.a_2;

import d4.b_2;

public final class DigilockerStatusViewmodel_HiltModules_KeyModule_ProvideFactory implements b_2 {
  @Override
  public String get() {
    return provide();
  }

  public static DigilockerStatusViewmodel_HiltModules_KeyModule_ProvideFactory create() {
    // Always the same instance, created lazily on the first load of InstanceHolder, with the JVM
    // running that initialization once even under concurrent calls.
    return InstanceHolder.getInstance();
  }

  public static String provide() {
    // The key is constant, so every get() returns an equal string.
    String key = DigilockerStatusViewmodel_HiltModules.KeyModule.provide();
    a_2.l(key);
    return key;
  }

  public static final class InstanceHolder {
    private static final DigilockerStatusViewmodel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DigilockerStatusViewmodel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }

    public static DigilockerStatusViewmodel_HiltModules_KeyModule_ProvideFactory getInstance() {
      return INSTANCE;
    }
  }
}
