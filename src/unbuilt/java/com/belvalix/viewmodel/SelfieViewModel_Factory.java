package com.belvalix.viewmodel;

import d4.b_2;

import api.ApiRepository;

import h4.a_2;

public final class SelfieViewModel_Factory implements b_2 {
  private final a_2 otpRepositoryProvider;

  public SelfieViewModel_Factory(a_2 otpRepositoryProvider) {
    this.otpRepositoryProvider = otpRepositoryProvider;
  }

  @Override
  public SelfieViewModel get() {
    // Builds a new SelfieViewModel on every call. The cast fails if the provider returns anything
    // but an ApiRepository.
    return newInstance((ApiRepository) otpRepositoryProvider.get());
  }

  public static SelfieViewModel_Factory create(a_2 otpRepositoryProvider) {
    return new SelfieViewModel_Factory(otpRepositoryProvider);
  }

  /**
   * Builds the view model directly, bypassing the provider.
   */
  public static SelfieViewModel newInstance(ApiRepository otpRepository) {
    return new SelfieViewModel(otpRepository);
  }
}
