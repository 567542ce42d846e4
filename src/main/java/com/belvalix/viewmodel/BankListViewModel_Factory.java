/*
 * Produces BankListViewModel objects for Dagger: get() obtains an ApiRepository from the injected
 * Provider and forwards it to newInstance, which constructs a fresh view model each time.
 */
package com.belvalix.viewmodel;

import api.ApiRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BankListViewModel_Factory implements Factory {
  private final Provider otpRepositoryProvider;

  public BankListViewModel_Factory(Provider otpRepositoryProvider) {
    this.otpRepositoryProvider = otpRepositoryProvider;
  }

  @Override
  public BankListViewModel get() {
    // Cast is needed because the Provider is raw; a wrong type throws ClassCastException.
    return newInstance((ApiRepository) otpRepositoryProvider.get());
  }

  public static BankListViewModel_Factory create(Provider otpRepositoryProvider) {
    return new BankListViewModel_Factory(otpRepositoryProvider);
  }

  public static BankListViewModel newInstance(ApiRepository otpRepository) {
    return new BankListViewModel(otpRepository);
  }
}
