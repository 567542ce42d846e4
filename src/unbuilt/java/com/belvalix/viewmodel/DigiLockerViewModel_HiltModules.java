package com.belvalix.viewmodel;

import V3.a_2;

import androidx.lifecycle.ViewModel;

public final class DigiLockerViewModel_HiltModules {
  private DigiLockerViewModel_HiltModules() {
  }

  @a_2
  public static final class KeyModule {
    private KeyModule() {
    }

    public static String provide() {
      // Must stay equal to the full class name of DigiLockerViewModel, so keep it in step with
      // renames or moves.
      return "com.belvalix.viewmodel.DigiLockerViewModel";
    }
  }

  @a_2
  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(DigiLockerViewModel vm);
  }
}
