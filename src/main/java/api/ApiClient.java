package api;

import ai.syvevia.faceclient.utils.SyveViaEnvironment;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the face client's Retrofit for an environment name such as "PRODUCTION". The endpoint
 * setting (system property belvalix.endpoint) replaces the environment's base URL when set.
 * Replies are delivered on the main thread, where the activity's callbacks must run.
 */
public final class ApiClient {
    private static Retrofit retrofit;
    private static String retrofitBaseUrl;

    public static synchronized Retrofit getRetrofit(String envName) {
        String baseUrl = System.getProperty("belvalix.endpoint", SyveViaEnvironment.valueOf(envName).getBaseUrl());
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        if (retrofit == null || !baseUrl.equals(retrofitBaseUrl)) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build();
            retrofitBaseUrl = baseUrl;
        }
        return retrofit;
    }
}
