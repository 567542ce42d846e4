package com.belvalix.viewmodel;

public final class LoanStepViewModel_HiltModules_KeyModule_ProvideFactory {
  /**
   * The key under which LoanStepViewModel is served: its qualified name.
   */
  public static String provide() {
    return "com.belvalix.viewmodel.LoanStepViewModel";
  }
}
