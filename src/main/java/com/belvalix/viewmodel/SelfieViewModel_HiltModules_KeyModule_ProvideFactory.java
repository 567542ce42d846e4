/*
 * Wraps the selfie view model's String key in a Dagger Factory: get() and provide() both fetch it
 * from KeyModule.provide and reject null.
 */
package com.belvalix.viewmodel;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

public final class SelfieViewModel_HiltModules_KeyModule_ProvideFactory implements Factory {
  @Override
  public String get() {
    return provide();
  }

  public static SelfieViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    String key = SelfieViewModel_HiltModules.KeyModule.provide();
    // NullPointerException is thrown if the module returns null, so callers never see a null key.
    Preconditions.checkNotNullFromProvides(key);
    return key;
  }

  /**
   * The shared instance is made on the first create() call, since this holder class is initialized
   * then.
   */
  public static final class InstanceHolder {
    private static final SelfieViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SelfieViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {}
  }
}
