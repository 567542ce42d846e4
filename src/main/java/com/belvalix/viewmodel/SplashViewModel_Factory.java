/*
 * Makes a new SplashViewModel on every get() call, fetching an ApiRepository from the stored
 * provider each time rather than once at construction.
 */
package com.belvalix.viewmodel;

import dagger.internal.Factory;

import api.ApiRepository;

import javax.inject.Provider;

public final class SplashViewModel_Factory implements Factory {
  private final Provider repositoryProvider;

  public SplashViewModel_Factory(Provider repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SplashViewModel get() {
    // The untyped Provider result is cast; a value of another type throws ClassCastException.
    return newInstance((ApiRepository) repositoryProvider.get());
  }

  public static SplashViewModel_Factory create(Provider repositoryProvider) {
    return new SplashViewModel_Factory(repositoryProvider);
  }

  /**
   * Usable without a provider when a repository is already at hand.
   */
  public static SplashViewModel newInstance(ApiRepository repository) {
    return new SplashViewModel(repository);
  }
}
