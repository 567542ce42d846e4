/*
 * Creates DashboardViewModel instances for Dagger: get() fetches an ApiRepository from the stored
 * Provider and passes it to newInstance, so every get() call builds a new view model.
 */
package com.belvalix.viewmodel;

import api.ApiRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DashboardViewModel_Factory implements Factory {
  private final Provider otpRepositoryProvider;

  public DashboardViewModel_Factory(Provider otpRepositoryProvider) {
    this.otpRepositoryProvider = otpRepositoryProvider;
  }

  @Override
  public DashboardViewModel get() {
    // Cast is required because the Provider is raw; a non-ApiRepository value throws
    // ClassCastException.
    return newInstance((ApiRepository) otpRepositoryProvider.get());
  }

  public static DashboardViewModel_Factory create(Provider otpRepositoryProvider) {
    return new DashboardViewModel_Factory(otpRepositoryProvider);
  }

  public static DashboardViewModel newInstance(ApiRepository otpRepository) {
    return new DashboardViewModel(otpRepository);
  }
}
