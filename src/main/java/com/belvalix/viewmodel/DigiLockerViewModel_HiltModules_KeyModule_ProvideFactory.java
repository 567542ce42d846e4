/*
 * Provides the DigiLockerViewModel key string through a Dagger Factory that calls
 * KeyModule.provide and throws on null. One shared instance is kept in InstanceHolder and returned
 * by every create() call.
 */
package com.belvalix.viewmodel;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

public final class DigiLockerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory {
  @Override
  public String get() {
    return provide();
  }

  public static DigiLockerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.getInstance();
  }

  public static String provide() {
    String key = DigiLockerViewModel_HiltModules.KeyModule.provide();
    // Stops a null key here, so get() always returns a non-null string.
    Preconditions.checkNotNullFromProvides(key);
    return key;
  }

  public static final class InstanceHolder {
    /**
     * Initialised once on first use of InstanceHolder; JVM class initialisation makes this
     * thread-safe.
     */
    private static final DigiLockerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DigiLockerViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }

    public static DigiLockerViewModel_HiltModules_KeyModule_ProvideFactory getInstance() {
      return INSTANCE;
    }
  }
}
