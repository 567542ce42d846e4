/*
 * Provides the LoanAggrementViewModel key string through a Dagger Factory that calls
 * KeyModule.provide and rejects a null result. A single shared instance lives in InstanceHolder,
 * and create() returns it every time.
 */
package com.belvalix.viewmodel;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

public final class LoanAggrementViewModel_HiltModules_KeyModule_ProvideFactory implements Factory {
  @Override
  public String get() {
    return provide();
  }

  public static LoanAggrementViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.getInstance();
  }

  public static String provide() {
    String key = LoanAggrementViewModel_HiltModules.KeyModule.provide();
    // Throws on a null key, so get() and provide() never return null.
    Preconditions.checkNotNullFromProvides(key);
    return key;
  }

  public static final class InstanceHolder {
    /**
     * Initialised once, when InstanceHolder is first loaded; JVM class initialisation keeps this
     * thread-safe.
     */
    private static final LoanAggrementViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LoanAggrementViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }

    public static LoanAggrementViewModel_HiltModules_KeyModule_ProvideFactory getInstance() {
      return INSTANCE;
    }
  }
}
