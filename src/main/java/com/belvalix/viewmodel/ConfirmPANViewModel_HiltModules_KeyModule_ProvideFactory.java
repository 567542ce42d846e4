/*
 * Exposes the ConfirmPANViewModel key as a Dagger Factory; both get() and provide() read the
 * string from KeyModule and fail on null. create() returns one shared instance kept in
 * InstanceHolder.
 */
package com.belvalix.viewmodel;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

public final class ConfirmPANViewModel_HiltModules_KeyModule_ProvideFactory implements Factory {
  @Override
  public String get() {
    return provide();
  }

  public static ConfirmPANViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.getInstance();
  }

  public static String provide() {
    String key = ConfirmPANViewModel_HiltModules.KeyModule.provide();
    // A null key from KeyModule throws here rather than being returned.
    Preconditions.checkNotNullFromProvides(key);
    return key;
  }

  public static final class InstanceHolder {
    /**
     * Created once when InstanceHolder is first initialised, which the JVM does thread-safely.
     */
    private static final ConfirmPANViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ConfirmPANViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }

    public static ConfirmPANViewModel_HiltModules_KeyModule_ProvideFactory getInstance() {
      return INSTANCE;
    }
  }
}
