package com.belvalix.viewmodel;

public final class DashboardViewModel_HiltModules_KeyModule_ProvideFactory {
  /**
   * The key under which DashboardViewModel is served: its qualified name.
   */
  public static String provide() {
    return DashboardViewModel_HiltModules.KeyModule.provide();
  }
}
