// Stand-in for play-services-location's LocationSettingsResponse: the answer of a satisfied
// settings check (SettingsClient); the app reads nothing from it.
package com.google.android.gms.location;

public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
