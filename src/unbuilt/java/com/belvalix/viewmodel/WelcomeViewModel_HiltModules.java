package com.belvalix.viewmodel;

import V3.a_2;

import androidx.lifecycle.ViewModel;

public final class WelcomeViewModel_HiltModules {
  private WelcomeViewModel_HiltModules() {}

  @a_2
  public abstract static class BindsModule {
    private BindsModule() {}

    /**
     * A declaration only, with no body and no BindsModule instance.
     */
    public abstract ViewModel binds(WelcomeViewModel vm);
  }

  @a_2
  public static final class KeyModule {
    private KeyModule() {}

    public static String provide() {
      // The literal equals WelcomeViewModel's qualified name and does not follow renames or moves.
      return "com.belvalix.viewmodel.WelcomeViewModel";
    }
  }
}
