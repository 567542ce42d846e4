package com.belvalix.viewmodel;

import d4.b_2;

import api.ApiRepository;

import h4.a_2;

public final class WelcomeViewModel_Factory implements b_2 {
  private final a_2 otpRepositoryProvider;

  public WelcomeViewModel_Factory(a_2 otpRepositoryProvider) {
    this.otpRepositoryProvider = otpRepositoryProvider;
  }

  @Override
  public WelcomeViewModel get() {
    // Builds a new WelcomeViewModel on every call. The cast fails if the provider returns anything
    // but an ApiRepository.
    return newInstance((ApiRepository) otpRepositoryProvider.get());
  }

  public static WelcomeViewModel_Factory create(a_2 otpRepositoryProvider) {
    return new WelcomeViewModel_Factory(otpRepositoryProvider);
  }

  /**
   * Builds the view model directly, bypassing the provider.
   */
  public static WelcomeViewModel newInstance(ApiRepository otpRepository) {
    return new WelcomeViewModel(otpRepository);
  }
}
