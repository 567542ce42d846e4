/*
 * Exposes the AadharOTPViewModel key as a Dagger Factory: get() and provide() both fetch the
 * string from KeyModule and fail on null. create() returns a single shared instance kept in
 * InstanceHolder.
 */
package com.belvalix.viewmodel;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

public final class AadharOTPViewModel_HiltModules_KeyModule_ProvideFactory implements Factory {
  @Override
  public String get() {
    return provide();
  }

  public static AadharOTPViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.getInstance();
  }

  public static String provide() {
    String key = AadharOTPViewModel_HiltModules.KeyModule.provide();
    // A null key from KeyModule stops here with an exception instead of reaching callers.
    Preconditions.checkNotNullFromProvides(key);
    return key;
  }

  public static final class InstanceHolder {
    /**
     * Created once, on first initialisation of InstanceHolder, which the JVM performs
     * thread-safely.
     */
    private static final AadharOTPViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AadharOTPViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }

    public static AadharOTPViewModel_HiltModules_KeyModule_ProvideFactory getInstance() {
      return INSTANCE;
    }
  }
}
