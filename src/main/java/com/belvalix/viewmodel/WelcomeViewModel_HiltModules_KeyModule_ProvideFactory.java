/*
 * Serves the welcome view model's String key as a Dagger Factory, taking it from KeyModule.provide
 * and checking it is not null.
 */
package com.belvalix.viewmodel;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

public final class WelcomeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory {
  @Override
  public String get() {
    return provide();
  }

  public static WelcomeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    String key = WelcomeViewModel_HiltModules.KeyModule.provide();
    // NullPointerException is thrown if the module ever returns null, so no null key leaves here.
    Preconditions.checkNotNullFromProvides(key);
    return key;
  }

  /**
   * One shared instance is created when create() first initializes this holder class.
   */
  public static final class InstanceHolder {
    private static final WelcomeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WelcomeViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {}
  }
}
