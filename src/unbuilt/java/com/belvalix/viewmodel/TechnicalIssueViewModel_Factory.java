package com.belvalix.viewmodel;

import d4.b_2;

import api.ApiRepository;

import h4.a_2;

public final class TechnicalIssueViewModel_Factory implements b_2 {
  private final a_2 repositoryProvider;

  public TechnicalIssueViewModel_Factory(a_2 repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public TechnicalIssueViewModel get() {
    // Builds a new view model on every call. The cast throws ClassCastException if the provider
    // yields anything but an ApiRepository.
    return newInstance((ApiRepository) repositoryProvider.get());
  }

  public static TechnicalIssueViewModel_Factory create(
      a_2 repositoryProvider) {
    return new TechnicalIssueViewModel_Factory(repositoryProvider);
  }

  /**
   * Builds the view model directly, without the provider.
   */
  public static TechnicalIssueViewModel newInstance(ApiRepository repository) {
    return new TechnicalIssueViewModel(repository);
  }
}
