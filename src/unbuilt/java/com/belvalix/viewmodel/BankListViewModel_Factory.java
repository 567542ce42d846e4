package com.belvalix.viewmodel;

import api.ApiRepository;

import d4.b_2;

import h4.a_2;

public final class BankListViewModel_Factory implements b_2 {
  private final a_2 otpRepositoryProvider;

  public BankListViewModel_Factory(a_2 otpRepositoryProvider) {
    this.otpRepositoryProvider = otpRepositoryProvider;
  }

  @Override
  public BankListViewModel get() {
    // Reads the provider anew per call and returns a fresh BankListViewModel. Anything but an
    // ApiRepository fails this cast.
    return newInstance((ApiRepository) otpRepositoryProvider.get());
  }

  public static BankListViewModel_Factory create(a_2 otpRepositoryProvider) {
    return new BankListViewModel_Factory(otpRepositoryProvider);
  }

  public static BankListViewModel newInstance(ApiRepository otpRepository) {
    return new BankListViewModel(otpRepository);
  }
}
