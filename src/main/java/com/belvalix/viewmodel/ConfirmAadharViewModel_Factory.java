/*
 * Creates ConfirmAadharViewModel instances for Dagger: get() takes an ApiRepository from the
 * stored Provider and passes it to newInstance, so each call returns a newly constructed view
 * model.
 */
package com.belvalix.viewmodel;

import api.ApiRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConfirmAadharViewModel_Factory implements Factory {
  private final Provider otpRepositoryProvider;

  public ConfirmAadharViewModel_Factory(Provider otpRepositoryProvider) {
    this.otpRepositoryProvider = otpRepositoryProvider;
  }

  @Override
  public ConfirmAadharViewModel get() {
    // The Provider is raw, so its Object result is cast; any other type throws ClassCastException.
    return newInstance((ApiRepository) otpRepositoryProvider.get());
  }

  public static ConfirmAadharViewModel_Factory create(
      Provider otpRepositoryProvider) {
    return new ConfirmAadharViewModel_Factory(otpRepositoryProvider);
  }

  public static ConfirmAadharViewModel newInstance(ApiRepository otpRepository) {
    return new ConfirmAadharViewModel(otpRepository);
  }
}
