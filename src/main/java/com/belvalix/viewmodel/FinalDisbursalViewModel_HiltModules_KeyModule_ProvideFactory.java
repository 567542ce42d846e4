/*
 * Exposes the FinalDisbursalViewModel key as a Dagger Factory; get() and provide() both take the
 * string from KeyModule and throw on null. create() always returns the one shared instance stored
 * in InstanceHolder.
 */
package com.belvalix.viewmodel;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

public final class FinalDisbursalViewModel_HiltModules_KeyModule_ProvideFactory implements Factory {
  @Override
  public String get() {
    return provide();
  }

  public static FinalDisbursalViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.getInstance();
  }

  public static String provide() {
    String key = FinalDisbursalViewModel_HiltModules.KeyModule.provide();
    // Rejects a null key from the module before it can be returned.
    Preconditions.checkNotNullFromProvides(key);
    return key;
  }

  public static final class InstanceHolder {
    /**
     * Created once at first initialisation of InstanceHolder, which the JVM performs
     * thread-safely.
     */
    private static final FinalDisbursalViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FinalDisbursalViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }

    public static FinalDisbursalViewModel_HiltModules_KeyModule_ProvideFactory getInstance() {
      return INSTANCE;
    }
  }
}
