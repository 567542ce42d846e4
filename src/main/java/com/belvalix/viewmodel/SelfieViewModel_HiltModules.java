/*
 * Ties SelfieViewModel into Dagger: an abstract binding exposes it as a ViewModel, and a static
 * method returns its fully qualified class name as a key.
 */
package com.belvalix.viewmodel;

import dagger.Module;

import androidx.lifecycle.ViewModel;

public final class SelfieViewModel_HiltModules {
  private SelfieViewModel_HiltModules() {}

  @Module
  public abstract static class BindsModule {
    private BindsModule() {}

    public abstract ViewModel binds(SelfieViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {}

    public static String provide() {
      return "com.belvalix.viewmodel.SelfieViewModel";
    }
  }
}
