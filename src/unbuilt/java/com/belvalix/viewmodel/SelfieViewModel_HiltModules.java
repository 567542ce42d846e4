package com.belvalix.viewmodel;

import V3.a_2;

import androidx.lifecycle.ViewModel;

public final class SelfieViewModel_HiltModules {
  private SelfieViewModel_HiltModules() {}

  @a_2
  public abstract static class BindsModule {
    private BindsModule() {}

    /**
     * A declaration only, with no body and no instance of BindsModule.
     */
    public abstract ViewModel binds(SelfieViewModel vm);
  }

  @a_2
  public static final class KeyModule {
    private KeyModule() {}

    public static String provide() {
      // The literal equals SelfieViewModel's qualified name, so a move or rename leaves it stale.
      return "com.belvalix.viewmodel.SelfieViewModel";
    }
  }
}
