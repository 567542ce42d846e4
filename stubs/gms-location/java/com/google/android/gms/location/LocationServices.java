// Stand-in for play-services-location's LocationServices: the real fused location and settings
// clients bind to the Google Play services app, which no phone here has. These clients answer
// from Android's own LocationManager (the GPS and network providers).
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
