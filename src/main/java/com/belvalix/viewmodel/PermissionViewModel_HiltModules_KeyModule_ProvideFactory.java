package com.belvalix.viewmodel;

public final class PermissionViewModel_HiltModules_KeyModule_ProvideFactory {
  /**
   * The key under which PermissionViewModel is served: its qualified name.
   */
  public static String provide() {
    return "com.belvalix.viewmodel.PermissionViewModel";
  }
}
