/*
 * Creates FinalDisbursalViewModel objects for Dagger: get() pulls an ApiRepository from the held
 * Provider and passes it to newInstance, which builds a new view model on each call.
 */
package com.belvalix.viewmodel;

import api.ApiRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FinalDisbursalViewModel_Factory implements Factory {
  private final Provider repositoryProvider;

  public FinalDisbursalViewModel_Factory(Provider repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public FinalDisbursalViewModel get() {
    // The Provider is raw, so the cast throws ClassCastException if the value is not an
    // ApiRepository.
    return newInstance((ApiRepository) repositoryProvider.get());
  }

  public static FinalDisbursalViewModel_Factory create(Provider repositoryProvider) {
    return new FinalDisbursalViewModel_Factory(repositoryProvider);
  }

  public static FinalDisbursalViewModel newInstance(ApiRepository repository) {
    return new FinalDisbursalViewModel(repository);
  }
}
