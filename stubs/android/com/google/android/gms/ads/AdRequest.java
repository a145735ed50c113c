/*
 * Stand-in for the ad service's request (com.google.android.gms.ads.AdRequest): it carries
 * nothing, since the stand-in ad views load nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static class Builder {

        /**
         * Ignores deviceId, unlike the library's builder, which records it as a test device.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
