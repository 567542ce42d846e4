package com.belvalix.viewmodel;

import api.ApiRepository;

import d4.b_2;

import h4.a_2;

public final class FinalDisbursalViewModel_Factory implements b_2 {
  private final a_2 repositoryProvider;

  public FinalDisbursalViewModel_Factory(a_2 repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public FinalDisbursalViewModel get() {
    // Every call reads the provider afresh and returns a new FinalDisbursalViewModel. A
    // non-ApiRepository value throws ClassCastException here.
    return newInstance((ApiRepository) repositoryProvider.get());
  }

  public static FinalDisbursalViewModel_Factory create(a_2 repositoryProvider) {
    return new FinalDisbursalViewModel_Factory(repositoryProvider);
  }

  public static FinalDisbursalViewModel newInstance(ApiRepository repository) {
    return new FinalDisbursalViewModel(repository);
  }
}
