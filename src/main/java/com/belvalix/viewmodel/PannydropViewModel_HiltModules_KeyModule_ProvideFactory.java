package com.belvalix.viewmodel;

public final class PannydropViewModel_HiltModules_KeyModule_ProvideFactory {
  /**
   * The key under which PannydropViewModel is served: its qualified name.
   */
  public static String provide() {
    return "com.belvalix.viewmodel.PannydropViewModel";
  }
}
