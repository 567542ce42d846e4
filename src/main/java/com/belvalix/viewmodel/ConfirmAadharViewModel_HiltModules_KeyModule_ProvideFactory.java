/*
 * Supplies the ConfirmAadharViewModel key string as a Dagger Factory by calling KeyModule.provide
 * and rejecting a null result. A single shared instance sits in InstanceHolder, and create()
 * returns it every time.
 */
package com.belvalix.viewmodel;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

public final class ConfirmAadharViewModel_HiltModules_KeyModule_ProvideFactory implements Factory {
  @Override
  public String get() {
    return provide();
  }

  public static ConfirmAadharViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.getInstance();
  }

  public static String provide() {
    String key = ConfirmAadharViewModel_HiltModules.KeyModule.provide();
    // Throws on a null key from the module, so callers never receive null.
    Preconditions.checkNotNullFromProvides(key);
    return key;
  }

  public static final class InstanceHolder {
    /**
     * Built once, at first initialisation of InstanceHolder; the JVM serialises that
     * initialisation across threads.
     */
    private static final ConfirmAadharViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ConfirmAadharViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }

    public static ConfirmAadharViewModel_HiltModules_KeyModule_ProvideFactory getInstance() {
      return INSTANCE;
    }
  }
}
