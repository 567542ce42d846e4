/*
 * Builds AadharInitiateViewModel instances for Dagger: get() pulls an ApiRepository from the
 * stored Provider and passes it to newInstance, so every get() call yields a new view model.
 */
package com.belvalix.viewmodel;

import api.ApiRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AadharInitiateViewModel_Factory implements Factory {
  /**
   * Raw Provider, so whatever it returns must be cast to ApiRepository.
   */
  private final Provider otpRepositoryProvider;

  public AadharInitiateViewModel_Factory(Provider otpRepositoryProvider) {
    this.otpRepositoryProvider = otpRepositoryProvider;
  }

  @Override
  public AadharInitiateViewModel get() {
    return newInstance((ApiRepository) otpRepositoryProvider.get());
  }

  public static AadharInitiateViewModel_Factory create(
      Provider otpRepositoryProvider) {
    return new AadharInitiateViewModel_Factory(otpRepositoryProvider);
  }

  public static AadharInitiateViewModel newInstance(ApiRepository otpRepository) {
    return new AadharInitiateViewModel(otpRepository);
  }
}
