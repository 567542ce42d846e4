/*
 * Creates AadharOTPViewModel objects for Dagger by taking an ApiRepository from the held Provider
 * and handing it to newInstance, so each get() builds a new view model.
 */
package com.belvalix.viewmodel;

import api.ApiRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AadharOTPViewModel_Factory implements Factory {
  private final Provider otpRepositoryProvider;

  public AadharOTPViewModel_Factory(Provider otpRepositoryProvider) {
    this.otpRepositoryProvider = otpRepositoryProvider;
  }

  @Override
  public AadharOTPViewModel get() {
    // The raw Provider returns Object; the cast throws ClassCastException if the value is not an
    // ApiRepository.
    return newInstance((ApiRepository) otpRepositoryProvider.get());
  }

  public static AadharOTPViewModel_Factory create(Provider otpRepositoryProvider) {
    return new AadharOTPViewModel_Factory(otpRepositoryProvider);
  }

  public static AadharOTPViewModel newInstance(ApiRepository otpRepository) {
    return new AadharOTPViewModel(otpRepository);
  }
}
