/*
 * Produces DigiLockerViewModel objects for Dagger: get() takes an ApiRepository from the injected
 * Provider and forwards it to newInstance, which constructs a fresh view model each time.
 */
package com.belvalix.viewmodel;

import api.ApiRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DigiLockerViewModel_Factory implements Factory {
  private final Provider otpRepositoryProvider;

  public DigiLockerViewModel_Factory(Provider otpRepositoryProvider) {
    this.otpRepositoryProvider = otpRepositoryProvider;
  }

  @Override
  public DigiLockerViewModel get() {
    // The raw Provider yields Object; the cast throws ClassCastException for any type other than
    // ApiRepository.
    return newInstance((ApiRepository) otpRepositoryProvider.get());
  }

  public static DigiLockerViewModel_Factory create(Provider otpRepositoryProvider) {
    return new DigiLockerViewModel_Factory(otpRepositoryProvider);
  }

  public static DigiLockerViewModel newInstance(ApiRepository otpRepository) {
    return new DigiLockerViewModel(otpRepository);
  }
}
