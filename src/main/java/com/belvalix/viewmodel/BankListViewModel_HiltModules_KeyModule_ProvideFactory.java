/*
 * Provides the BankListViewModel key string through a Dagger Factory, delegating to
 * KeyModule.provide and throwing if that returns null. InstanceHolder keeps one shared instance
 * that create() hands out each time.
 */
package com.belvalix.viewmodel;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

public final class BankListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory {
  @Override
  public String get() {
    return provide();
  }

  public static BankListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.getInstance();
  }

  public static String provide() {
    String key = BankListViewModel_HiltModules.KeyModule.provide();
    // Rejects a null key so get() and provide() always return a non-null string.
    Preconditions.checkNotNullFromProvides(key);
    return key;
  }

  public static final class InstanceHolder {
    /**
     * Initialised once, when InstanceHolder is first loaded; JVM class initialisation makes this
     * thread-safe.
     */
    private static final BankListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BankListViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }

    public static BankListViewModel_HiltModules_KeyModule_ProvideFactory getInstance() {
      return INSTANCE;
    }
  }
}
