package com.belvalix.viewmodel;

public final class SplashViewModel_HiltModules_KeyModule_ProvideFactory {
  /**
   * The key under which SplashViewModel is served: its qualified name.
   */
  public static String provide() {
    return SplashViewModel_HiltModules.KeyModule.provide();
  }
}
