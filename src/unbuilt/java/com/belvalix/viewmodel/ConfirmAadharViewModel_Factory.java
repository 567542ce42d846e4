package com.belvalix.viewmodel;

import api.ApiRepository;

import d4.b_2;

import h4.a_2;

/**
 * Creates a new ConfirmAadharViewModel on each get().
 */
public final class ConfirmAadharViewModel_Factory implements b_2 {
  private final a_2 otpRepositoryProvider;

  public ConfirmAadharViewModel_Factory(a_2 otpRepositoryProvider) {
    this.otpRepositoryProvider = otpRepositoryProvider;
  }

  @Override
  public ConfirmAadharViewModel get() {
    // The provider is queried on every call, and a result that is not an ApiRepository fails this
    // cast.
    return newInstance((ApiRepository) otpRepositoryProvider.get());
  }

  public static ConfirmAadharViewModel_Factory create(
      a_2 otpRepositoryProvider) {
    return new ConfirmAadharViewModel_Factory(otpRepositoryProvider);
  }

  public static ConfirmAadharViewModel newInstance(ApiRepository otpRepository) {
    return new ConfirmAadharViewModel(otpRepository);
  }
}
