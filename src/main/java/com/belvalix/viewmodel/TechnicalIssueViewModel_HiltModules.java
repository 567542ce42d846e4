/*
 * Connects TechnicalIssueViewModel to Dagger: an abstract binding offers it as a ViewModel, and a
 * static method supplies its fully qualified class name as a String key.
 */
package com.belvalix.viewmodel;

import dagger.Module;

import androidx.lifecycle.ViewModel;

public final class TechnicalIssueViewModel_HiltModules {
  private TechnicalIssueViewModel_HiltModules() {}

  @Module
  public abstract static class BindsModule {
    private BindsModule() {}

    public abstract ViewModel binds(TechnicalIssueViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {}

    public static String provide() {
      return "com.belvalix.viewmodel.TechnicalIssueViewModel";
    }
  }
}
