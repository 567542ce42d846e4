/*
 * Maps each deployment environment to its API base URL, trailing slash included.
 */
package ai.syvevia.faceclient.utils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public enum SyveViaEnvironment {
    DEV("https://api-dev.example/"),
    STAGE("https://api-stage.example/"),
    PRODUCTION("https://api.example/"),
    UAT("https://api-uat.example/");

    private final String baseUrl;

    SyveViaEnvironment(@NonNull String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @NonNull
    public String getBaseUrl() {
        return baseUrl;
    }

    @NonNull
    public  String getStringValue(){
        return this.toString();
    }

}
