/*
 * Builds ConfirmPANViewModel objects for Dagger: get() pulls an ApiRepository from the held
 * Provider and gives it to newInstance, which makes a new view model on each call.
 */
package com.belvalix.viewmodel;

import api.ApiRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConfirmPANViewModel_Factory implements Factory {
  private final Provider otpRepositoryProvider;

  public ConfirmPANViewModel_Factory(Provider otpRepositoryProvider) {
    this.otpRepositoryProvider = otpRepositoryProvider;
  }

  @Override
  public ConfirmPANViewModel get() {
    // Raw Provider returns Object, so the cast throws ClassCastException if the value is not an
    // ApiRepository.
    return newInstance((ApiRepository) otpRepositoryProvider.get());
  }

  public static ConfirmPANViewModel_Factory create(Provider otpRepositoryProvider) {
    return new ConfirmPANViewModel_Factory(otpRepositoryProvider);
  }

  public static ConfirmPANViewModel newInstance(ApiRepository otpRepository) {
    return new ConfirmPANViewModel(otpRepository);
  }
}
