/*
 * Supplies the AadharInitiateViewModel key string as a Dagger Factory by calling KeyModule.provide
 * and rejecting a null result. One shared instance lives in InstanceHolder, so create() returns
 * the same object on every call.
 */
package com.belvalix.viewmodel;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

public final class AadharInitiateViewModel_HiltModules_KeyModule_ProvideFactory implements Factory {
  @Override
  public String get() {
    return provide();
  }

  public static AadharInitiateViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.getInstance();
  }

  public static String provide() {
    String key = AadharInitiateViewModel_HiltModules.KeyModule.provide();
    // Throws if the module gave null, so get() never returns a null key.
    Preconditions.checkNotNullFromProvides(key);
    return key;
  }

  public static final class InstanceHolder {
    /**
     * Built once, when InstanceHolder is first initialised; the JVM makes that initialisation
     * thread-safe.
     */
    private static final AadharInitiateViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AadharInitiateViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }

    public static AadharInitiateViewModel_HiltModules_KeyModule_ProvideFactory getInstance() {
      return INSTANCE;
    }
  }
}
