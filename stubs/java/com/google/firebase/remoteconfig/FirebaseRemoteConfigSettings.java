// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings (kept, not enforced: every fetch goes to the server).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    final long minimumFetchIntervalInSeconds;

    private FirebaseRemoteConfigSettings(long seconds) {
        minimumFetchIntervalInSeconds = seconds;
    }

    /**
     * This Builder has no setFetchTimeoutInSeconds, which the real Builder offers.
     */
    public static class Builder {
        private long seconds = 43200;

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            this.seconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(seconds);
        }
    }
}
