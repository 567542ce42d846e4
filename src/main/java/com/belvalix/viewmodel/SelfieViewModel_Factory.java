/*
 * Produces a fresh SelfieViewModel for each get() call, resolving an ApiRepository from the stored
 * provider each time instead of caching it.
 */
package com.belvalix.viewmodel;

import dagger.internal.Factory;

import api.ApiRepository;

import javax.inject.Provider;

public final class SelfieViewModel_Factory implements Factory {
  private final Provider otpRepositoryProvider;

  public SelfieViewModel_Factory(Provider otpRepositoryProvider) {
    this.otpRepositoryProvider = otpRepositoryProvider;
  }

  @Override
  public SelfieViewModel get() {
    // The raw provider value is cast to ApiRepository; any other type fails with
    // ClassCastException.
    return newInstance((ApiRepository) otpRepositoryProvider.get());
  }

  public static SelfieViewModel_Factory create(Provider otpRepositoryProvider) {
    return new SelfieViewModel_Factory(otpRepositoryProvider);
  }

  /**
   * Builds the view model directly from a repository the caller already has.
   */
  public static SelfieViewModel newInstance(ApiRepository otpRepository) {
    return new SelfieViewModel(otpRepository);
  }
}
