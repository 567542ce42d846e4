package com.belvalix.viewmodel;

import api.ApiRepository;

import d4.b_2;

import h4.a_2;

/**
 * Each call to get() builds a new AadharInitiateViewModel.
 */
public final class AadharInitiateViewModel_Factory implements b_2 {
  private final a_2 otpRepositoryProvider;

  public AadharInitiateViewModel_Factory(a_2 otpRepositoryProvider) {
    this.otpRepositoryProvider = otpRepositoryProvider;
  }

  @Override
  public AadharInitiateViewModel get() {
    // The provider is read again on every call, and a value that is not an ApiRepository fails
    // this cast.
    return newInstance((ApiRepository) otpRepositoryProvider.get());
  }

  public static AadharInitiateViewModel_Factory create(
      a_2 otpRepositoryProvider) {
    return new AadharInitiateViewModel_Factory(otpRepositoryProvider);
  }

  public static AadharInitiateViewModel newInstance(ApiRepository otpRepository) {
    return new AadharInitiateViewModel(otpRepository);
  }
}
