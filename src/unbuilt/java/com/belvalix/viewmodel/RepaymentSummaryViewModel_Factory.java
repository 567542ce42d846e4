package com.belvalix.viewmodel;

import d4.b_2;

import api.ApiRepository;

import h4.a_2;

public final class RepaymentSummaryViewModel_Factory implements b_2 {
  private final a_2 repositoryProvider;

  public RepaymentSummaryViewModel_Factory(a_2 repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public RepaymentSummaryViewModel get() {
    // Builds a new view model on every call. The cast throws ClassCastException if the provider
    // yields anything but an ApiRepository.
    return newInstance((ApiRepository) repositoryProvider.get());
  }

  public static RepaymentSummaryViewModel_Factory create(
      a_2 repositoryProvider) {
    return new RepaymentSummaryViewModel_Factory(repositoryProvider);
  }

  /**
   * Builds the view model directly from a repository without going through the provider.
   */
  public static RepaymentSummaryViewModel newInstance(ApiRepository repository) {
    return new RepaymentSummaryViewModel(repository);
  }
}
