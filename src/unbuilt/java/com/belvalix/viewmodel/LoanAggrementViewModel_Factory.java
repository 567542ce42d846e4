package com.belvalix.viewmodel;

import api.ApiRepository;

import d4.b_2;

import h4.a_2;

/**
 * Each get() yields a new LoanAggrementViewModel.
 */
public final class LoanAggrementViewModel_Factory implements b_2 {
  private final a_2 otpRepositoryProvider;

  public LoanAggrementViewModel_Factory(a_2 otpRepositoryProvider) {
    this.otpRepositoryProvider = otpRepositoryProvider;
  }

  @Override
  public LoanAggrementViewModel get() {
    // The provider is read on every call, and a value that is not an ApiRepository fails this
    // cast.
    return newInstance((ApiRepository) otpRepositoryProvider.get());
  }

  public static LoanAggrementViewModel_Factory create(
      a_2 otpRepositoryProvider) {
    return new LoanAggrementViewModel_Factory(otpRepositoryProvider);
  }

  public static LoanAggrementViewModel newInstance(ApiRepository otpRepository) {
    return new LoanAggrementViewModel(otpRepository);
  }
}
