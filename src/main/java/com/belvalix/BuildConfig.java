package com.belvalix;

/**
 * The build's constants, written by hand (the Maven build generates none): the message the loan
 * steps screen shows when a request fails.
 */
public final class BuildConfig {
    public static final String Error = "Something went wrong. Please try again.";

    private BuildConfig() {
    }
}
