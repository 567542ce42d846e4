package com.belvalix.viewmodel;

import api.ApiRepository;

import d4.b_2;

import h4.a_2;

public final class ConfirmPANViewModel_Factory implements b_2 {
  private final a_2 otpRepositoryProvider;

  public ConfirmPANViewModel_Factory(a_2 otpRepositoryProvider) {
    this.otpRepositoryProvider = otpRepositoryProvider;
  }

  @Override
  public ConfirmPANViewModel get() {
    // Each call reads the provider and returns a new ConfirmPANViewModel. A non-ApiRepository
    // value throws ClassCastException on this cast.
    return newInstance((ApiRepository) otpRepositoryProvider.get());
  }

  public static ConfirmPANViewModel_Factory create(a_2 otpRepositoryProvider) {
    return new ConfirmPANViewModel_Factory(otpRepositoryProvider);
  }

  public static ConfirmPANViewModel newInstance(ApiRepository otpRepository) {
    return new ConfirmPANViewModel(otpRepository);
  }
}
