package com.belvalix.viewmodel;

public final class OTPViewModel_HiltModules_KeyModule_ProvideFactory {
  /**
   * The key under which OTPViewModel is served: its qualified name.
   */
  public static String provide() {
    return "com.belvalix.viewmodel.OTPViewModel";
  }
}
