package com.belvalix.viewmodel;

import api.ApiRepository;

import d4.b_2;

import h4.a_2;

public final class DashboardViewModel_Factory implements b_2 {
  private final a_2 otpRepositoryProvider;

  public DashboardViewModel_Factory(a_2 otpRepositoryProvider) {
    this.otpRepositoryProvider = otpRepositoryProvider;
  }

  @Override
  public DashboardViewModel get() {
    // The provider is read on every call, so each get() returns a new DashboardViewModel. The
    // value must be an ApiRepository or the cast throws.
    return newInstance((ApiRepository) otpRepositoryProvider.get());
  }

  public static DashboardViewModel_Factory create(a_2 otpRepositoryProvider) {
    return new DashboardViewModel_Factory(otpRepositoryProvider);
  }

  public static DashboardViewModel newInstance(ApiRepository otpRepository) {
    return new DashboardViewModel(otpRepository);
  }
}
