package com.belvalix.viewmodel;

import api.ApiRepository;

import d4.b_2;

import h4.a_2;

public final class DigiLockerViewModel_Factory implements b_2 {
  private final a_2 otpRepositoryProvider;

  public DigiLockerViewModel_Factory(a_2 otpRepositoryProvider) {
    this.otpRepositoryProvider = otpRepositoryProvider;
  }

  @Override
  public DigiLockerViewModel get() {
    // A fresh DigiLockerViewModel is made per call from the provider's current value. A
    // non-ApiRepository value fails the cast.
    return newInstance((ApiRepository) otpRepositoryProvider.get());
  }

  public static DigiLockerViewModel_Factory create(a_2 otpRepositoryProvider) {
    return new DigiLockerViewModel_Factory(otpRepositoryProvider);
  }

  public static DigiLockerViewModel newInstance(ApiRepository otpRepository) {
    return new DigiLockerViewModel(otpRepository);
  }
}
