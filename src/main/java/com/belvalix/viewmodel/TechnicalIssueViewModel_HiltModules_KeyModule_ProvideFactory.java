/*
 * Offers the technical issue view model's String key through a Dagger Factory, fetching it from
 * KeyModule.provide and refusing a null value.
 */
package com.belvalix.viewmodel;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

public final class TechnicalIssueViewModel_HiltModules_KeyModule_ProvideFactory implements Factory {
  @Override
  public String get() {
    return provide();
  }

  public static TechnicalIssueViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    String key = TechnicalIssueViewModel_HiltModules.KeyModule.provide();
    // A null result throws NullPointerException here, so get() cannot return null.
    Preconditions.checkNotNullFromProvides(key);
    return key;
  }

  /**
   * The shared instance is built lazily when create() first touches this holder, and the factory
   * has no fields to share.
   */
  public static final class InstanceHolder {
    private static final TechnicalIssueViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TechnicalIssueViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {}
  }
}
