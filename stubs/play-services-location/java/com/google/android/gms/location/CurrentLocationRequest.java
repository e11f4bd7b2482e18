// Stand-in for the Play services class CurrentLocationRequest, backed by android.location.LocationManager.
package com.google.android.gms.location;

/** How old a cached fix may be, and how long to wait for a fresh one. */
public final class CurrentLocationRequest {
    final long maxUpdateAgeMillis;
    final long durationMillis;

    private CurrentLocationRequest(long maxUpdateAgeMillis, long durationMillis) {
        this.maxUpdateAgeMillis = maxUpdateAgeMillis;
        this.durationMillis = durationMillis;
    }

    public static final class Builder {
        private long maxUpdateAgeMillis = 60_000;
        private long durationMillis = Long.MAX_VALUE;

        /** Fresh fixes always come from the GPS provider, so the priority changes nothing. */
        public Builder setPriority(int priority) {
            return this;
        }

        public Builder setMaxUpdateAgeMillis(long maxUpdateAgeMillis) {
            this.maxUpdateAgeMillis = maxUpdateAgeMillis;
            return this;
        }

        public Builder setDurationMillis(long durationMillis) {
            this.durationMillis = durationMillis;
            return this;
        }

        public CurrentLocationRequest build() {
            return new CurrentLocationRequest(maxUpdateAgeMillis, durationMillis);
        }
    }
}
