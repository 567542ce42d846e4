/*
 * Builds DigilockerStatusViewmodel instances for Dagger: get() obtains an ApiRepository from the
 * stored Provider and hands it to newInstance, so each call returns a newly constructed view
 * model.
 */
package com.belvalix.viewmodel;

import api.ApiRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DigilockerStatusViewmodel_Factory implements Factory {
  private final Provider repositoryProvider;

  public DigilockerStatusViewmodel_Factory(Provider repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public DigilockerStatusViewmodel get() {
    // Raw Provider, so its Object result is cast; any value that is not an ApiRepository throws
    // ClassCastException.
    return newInstance((ApiRepository) repositoryProvider.get());
  }

  public static DigilockerStatusViewmodel_Factory create(Provider repositoryProvider) {
    return new DigilockerStatusViewmodel_Factory(repositoryProvider);
  }

  public static DigilockerStatusViewmodel newInstance(ApiRepository repository) {
    return new DigilockerStatusViewmodel(repository);
  }
}
