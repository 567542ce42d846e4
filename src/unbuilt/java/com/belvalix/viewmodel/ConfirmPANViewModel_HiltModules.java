package com.belvalix.viewmodel;

import V3.a_2;

import androidx.lifecycle.ViewModel;

public final class ConfirmPANViewModel_HiltModules {
  private ConfirmPANViewModel_HiltModules() {
  }

  @a_2
  public static final class KeyModule {
    private KeyModule() {
    }

    public static String provide() {
      // Must match the view model's full class name exactly, so update it on any rename or package
      // move.
      return "com.belvalix.viewmodel.ConfirmPANViewModel";
    }
  }

  @a_2
  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(ConfirmPANViewModel vm);
  }
}
