package com.belvalix.viewmodel;

import api.ApiRepository;

import d4.b_2;

import h4.a_2;

public final class DigilockerStatusViewmodel_Factory implements b_2 {
  private final a_2 repositoryProvider;

  public DigilockerStatusViewmodel_Factory(a_2 repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public DigilockerStatusViewmodel get() {
    // The provider is read on each call and a new DigilockerStatusViewmodel is returned. Anything
    // but an ApiRepository fails this cast.
    return newInstance((ApiRepository) repositoryProvider.get());
  }

  public static DigilockerStatusViewmodel_Factory create(a_2 repositoryProvider) {
    return new DigilockerStatusViewmodel_Factory(repositoryProvider);
  }

  public static DigilockerStatusViewmodel newInstance(ApiRepository repository) {
    return new DigilockerStatusViewmodel(repository);
  }
}
