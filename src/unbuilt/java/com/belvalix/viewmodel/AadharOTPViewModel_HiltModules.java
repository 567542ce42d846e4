package com.belvalix.viewmodel;

import V3.a_2;

import androidx.lifecycle.ViewModel;

public final class AadharOTPViewModel_HiltModules {
  private AadharOTPViewModel_HiltModules() {
  }

  @a_2
  public static final class KeyModule {
    private KeyModule() {
    }

    public static String provide() {
      // Must match the view model's full class name, so change it with any rename or package move.
      return "com.belvalix.viewmodel.AadharOTPViewModel";
    }
  }

  @a_2
  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(AadharOTPViewModel vm);
  }
}
