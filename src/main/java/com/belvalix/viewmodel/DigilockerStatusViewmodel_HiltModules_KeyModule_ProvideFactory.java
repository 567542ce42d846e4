/*
 * Supplies the DigilockerStatusViewmodel key string as a Dagger Factory by delegating to
 * KeyModule.provide and rejecting a null result. InstanceHolder holds a single shared instance,
 * and create() returns that same object on every call.
 */
package com.belvalix.viewmodel;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

public final class DigilockerStatusViewmodel_HiltModules_KeyModule_ProvideFactory implements Factory {
  @Override
  public String get() {
    return provide();
  }

  public static DigilockerStatusViewmodel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.getInstance();
  }

  public static String provide() {
    String key = DigilockerStatusViewmodel_HiltModules.KeyModule.provide();
    // Throws if the module produced null, so no caller ever gets a null key.
    Preconditions.checkNotNullFromProvides(key);
    return key;
  }

  public static final class InstanceHolder {
    /**
     * Built once, when InstanceHolder is first initialised; the JVM guarantees that initialisation
     * happens only once across threads.
     */
    private static final DigilockerStatusViewmodel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DigilockerStatusViewmodel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }

    public static DigilockerStatusViewmodel_HiltModules_KeyModule_ProvideFactory getInstance() {
      return INSTANCE;
    }
  }
}
