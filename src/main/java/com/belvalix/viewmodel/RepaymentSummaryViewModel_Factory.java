/*
 * Creates a new RepaymentSummaryViewModel on every get() call, asking the stored provider for an
 * ApiRepository at that moment rather than when the factory is built.
 */
package com.belvalix.viewmodel;

import dagger.internal.Factory;

import api.ApiRepository;

import javax.inject.Provider;

public final class RepaymentSummaryViewModel_Factory implements Factory {
  private final Provider repositoryProvider;

  public RepaymentSummaryViewModel_Factory(Provider repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public RepaymentSummaryViewModel get() {
    // The untyped Provider result is cast here, so a provider of another type fails with
    // ClassCastException.
    return newInstance((ApiRepository) repositoryProvider.get());
  }

  public static RepaymentSummaryViewModel_Factory create(
      Provider repositoryProvider) {
    return new RepaymentSummaryViewModel_Factory(repositoryProvider);
  }

  /**
   * Lets callers that already hold a repository skip the provider.
   */
  public static RepaymentSummaryViewModel newInstance(ApiRepository repository) {
    return new RepaymentSummaryViewModel(repository);
  }
}
