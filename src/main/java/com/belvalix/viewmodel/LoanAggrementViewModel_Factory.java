/*
 * Produces LoanAggrementViewModel instances for Dagger: get() fetches an ApiRepository from the
 * stored Provider and forwards it to newInstance, so every get() call yields a fresh view model.
 */
package com.belvalix.viewmodel;

import api.ApiRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoanAggrementViewModel_Factory implements Factory {
  private final Provider otpRepositoryProvider;

  public LoanAggrementViewModel_Factory(Provider otpRepositoryProvider) {
    this.otpRepositoryProvider = otpRepositoryProvider;
  }

  @Override
  public LoanAggrementViewModel get() {
    // Cast is needed because the Provider is raw; a value of any other type throws
    // ClassCastException.
    return newInstance((ApiRepository) otpRepositoryProvider.get());
  }

  public static LoanAggrementViewModel_Factory create(
      Provider otpRepositoryProvider) {
    return new LoanAggrementViewModel_Factory(otpRepositoryProvider);
  }

  public static LoanAggrementViewModel newInstance(ApiRepository otpRepository) {
    return new LoanAggrementViewModel(otpRepository);
  }
}
