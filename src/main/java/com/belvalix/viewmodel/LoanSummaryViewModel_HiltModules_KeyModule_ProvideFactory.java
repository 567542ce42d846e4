package com.belvalix.viewmodel;

public final class LoanSummaryViewModel_HiltModules_KeyModule_ProvideFactory {
  /**
   * The key under which LoanSummaryViewModel is served: its qualified name.
   */
  public static String provide() {
    return "com.belvalix.viewmodel.LoanSummaryViewModel";
  }
}
