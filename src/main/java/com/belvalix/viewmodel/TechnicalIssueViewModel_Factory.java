/*
 * Returns a new TechnicalIssueViewModel from each get() call, asking the stored provider for an
 * ApiRepository at that moment rather than holding one.
 */
package com.belvalix.viewmodel;

import dagger.internal.Factory;

import api.ApiRepository;

import javax.inject.Provider;

public final class TechnicalIssueViewModel_Factory implements Factory {
  private final Provider repositoryProvider;

  public TechnicalIssueViewModel_Factory(Provider repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public TechnicalIssueViewModel get() {
    // The provider is untyped, so its result is cast here and a mismatched type fails with
    // ClassCastException.
    return newInstance((ApiRepository) repositoryProvider.get());
  }

  public static TechnicalIssueViewModel_Factory create(
      Provider repositoryProvider) {
    return new TechnicalIssueViewModel_Factory(repositoryProvider);
  }

  /**
   * Creates the view model straight from a repository the caller already holds.
   */
  public static TechnicalIssueViewModel newInstance(ApiRepository repository) {
    return new TechnicalIssueViewModel(repository);
  }
}
