package com.belvalix.viewmodel;

public final class MobileNumberViewModel_HiltModules_KeyModule_ProvideFactory {
  /**
   * The key under which MobileNumberViewModel is served: its qualified name.
   */
  public static String provide() {
    return "com.belvalix.viewmodel.MobileNumberViewModel";
  }
}
