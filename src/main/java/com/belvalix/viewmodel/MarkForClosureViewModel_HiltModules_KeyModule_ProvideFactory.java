package com.belvalix.viewmodel;

public final class MarkForClosureViewModel_HiltModules_KeyModule_ProvideFactory {
  /**
   * The key under which MarkForClosureViewModel is served: its qualified name.
   */
  public static String provide() {
    return "com.belvalix.viewmodel.MarkForClosureViewModel";
  }
}
