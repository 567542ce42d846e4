package com.belvalix.viewmodel;

public final class PersonalDetailsViewModel_HiltModules_KeyModule_ProvideFactory {
  /**
   * The key under which PersonalDetailsViewModel is served: its qualified name.
   */
  public static String provide() {
    return "com.belvalix.viewmodel.PersonalDetailsViewModel";
  }
}
