package com.belvalix.viewmodel;

import api.ApiRepository;

import d4.b_2;

import h4.a_2;

public final class AadharOTPViewModel_Factory implements b_2 {
  private final a_2 otpRepositoryProvider;

  public AadharOTPViewModel_Factory(a_2 otpRepositoryProvider) {
    this.otpRepositoryProvider = otpRepositoryProvider;
  }

  @Override
  public AadharOTPViewModel get() {
    // The provider is read on every call, giving a new AadharOTPViewModel each time. A
    // non-ApiRepository value throws ClassCastException here.
    return newInstance((ApiRepository) otpRepositoryProvider.get());
  }

  public static AadharOTPViewModel_Factory create(a_2 otpRepositoryProvider) {
    return new AadharOTPViewModel_Factory(otpRepositoryProvider);
  }

  public static AadharOTPViewModel newInstance(ApiRepository otpRepository) {
    return new AadharOTPViewModel(otpRepository);
  }
}
