// Part of the AppsFlyer stand-in (see AppsFlyerLib): the listener type its init takes.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> data);

    void onConversionDataFail(String error);
}
