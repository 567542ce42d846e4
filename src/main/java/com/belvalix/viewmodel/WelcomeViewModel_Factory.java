/*
 * Hands out a new WelcomeViewModel on every get() call, pulling an ApiRepository from the stored
 * provider each time instead of caching it.
 */
package com.belvalix.viewmodel;

import dagger.internal.Factory;

import api.ApiRepository;

import javax.inject.Provider;

public final class WelcomeViewModel_Factory implements Factory {
  private final Provider otpRepositoryProvider;

  public WelcomeViewModel_Factory(Provider otpRepositoryProvider) {
    this.otpRepositoryProvider = otpRepositoryProvider;
  }

  @Override
  public WelcomeViewModel get() {
    // The raw Provider value is cast to ApiRepository; any other type raises ClassCastException.
    return newInstance((ApiRepository) otpRepositoryProvider.get());
  }

  public static WelcomeViewModel_Factory create(Provider otpRepositoryProvider) {
    return new WelcomeViewModel_Factory(otpRepositoryProvider);
  }

  /**
   * Builds the view model from a repository the caller already holds, bypassing the provider.
   */
  public static WelcomeViewModel newInstance(ApiRepository otpRepository) {
    return new WelcomeViewModel(otpRepository);
  }
}
