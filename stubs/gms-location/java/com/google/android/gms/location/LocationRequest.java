// Stand-in for play-services-location's LocationRequest: a priority and update intervals, of
// which FusedLocationProviderClient uses the shortest time between updates (the stand-in serves
// every priority from the GPS and network providers, and delivers each update at once).
package com.google.android.gms.location;

public final class LocationRequest {
    private final long minUpdateIntervalMillis;

    private LocationRequest(long minUpdateIntervalMillis) {
        this.minUpdateIntervalMillis = minUpdateIntervalMillis;
    }

    /** The shortest time between two updates: the interval unless set lower. */
    public long getMinUpdateIntervalMillis() {
        return minUpdateIntervalMillis;
    }

    public static final class Builder {
        private final long intervalMillis;
        private long minUpdateIntervalMillis = -1;

        public Builder(int priority, long intervalMillis) {
            if (intervalMillis < 0) throw new IllegalArgumentException("intervalMillis must be greater than or equal to 0");
            this.intervalMillis = intervalMillis;
        }

        public Builder setMinUpdateIntervalMillis(long millis) {
            if (millis < -1) throw new IllegalArgumentException("minUpdateIntervalMillis must be greater than or equal to 0");
            minUpdateIntervalMillis = millis;
            return this;
        }

        public Builder setMaxUpdateDelayMillis(long millis) {
            if (millis < 0) throw new IllegalArgumentException("maxUpdateDelayMillis must be greater than or equal to 0");
            return this;
        }

        public LocationRequest build() {
            return new LocationRequest(minUpdateIntervalMillis == -1 ? intervalMillis : Math.min(minUpdateIntervalMillis, intervalMillis));
        }
    }
}
