// Stand-in for play-services-location's Priority: the accuracy a LocationRequest asks for. The
// stand-in client serves every priority from the GPS and network providers.
package com.google.android.gms.location;

public final class Priority {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private Priority() {
    }
}
