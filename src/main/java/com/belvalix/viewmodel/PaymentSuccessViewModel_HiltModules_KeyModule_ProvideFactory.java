package com.belvalix.viewmodel;

public final class PaymentSuccessViewModel_HiltModules_KeyModule_ProvideFactory {
  /**
   * The key under which PaymentSuccessViewModel is served: its qualified name.
   */
  public static String provide() {
    return "com.belvalix.viewmodel.PaymentSuccessViewModel";
  }
}
