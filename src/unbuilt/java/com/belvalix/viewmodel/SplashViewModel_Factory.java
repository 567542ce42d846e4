package com.belvalix.viewmodel;

import d4.b_2;

import api.ApiRepository;

import h4.a_2;

public final class SplashViewModel_Factory implements b_2 {
  private final a_2 repositoryProvider;

  public SplashViewModel_Factory(a_2 repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SplashViewModel get() {
    // Builds a new SplashViewModel on every call. The cast throws if the provider yields anything
    // but an ApiRepository.
    return newInstance((ApiRepository) repositoryProvider.get());
  }

  public static SplashViewModel_Factory create(a_2 repositoryProvider) {
    return new SplashViewModel_Factory(repositoryProvider);
  }

  /**
   * Builds the view model directly, bypassing the provider.
   */
  public static SplashViewModel newInstance(ApiRepository repository) {
    return new SplashViewModel(repository);
  }
}
