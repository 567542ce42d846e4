package com.belvalix.viewmodel;

public final class PanVerificationViewModel_HiltModules_KeyModule_ProvideFactory {
  /**
   * The key under which PanVerificationViewModel is served: its qualified name.
   */
  public static String provide() {
    return "com.belvalix.viewmodel.PanVerificationViewModel";
  }
}
