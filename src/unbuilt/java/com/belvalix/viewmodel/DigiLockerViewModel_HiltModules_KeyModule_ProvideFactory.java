package com.belvalix.viewmodel;

import a.a_2;

import d4.b_2;

public final class DigiLockerViewModel_HiltModules_KeyModule_ProvideFactory implements b_2 {
  @Override
  public String get() {
    return provide();
  }

  public static DigiLockerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns one shared instance, created when InstanceHolder is first loaded and never more than
    // once, even with concurrent callers.
    return InstanceHolder.getInstance();
  }

  public static String provide() {
    // This is a fixed literal, so repeated get() calls return equal keys.
    String key = DigiLockerViewModel_HiltModules.KeyModule.provide();
    a_2.l(key);
    return key;
  }

  public static final class InstanceHolder {
    private static final DigiLockerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DigiLockerViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }

    public static DigiLockerViewModel_HiltModules_KeyModule_ProvideFactory getInstance() {
      return INSTANCE;
    }
  }
}
