// Stand-in for the ad SDK's ad request builder (AdRequest.Builder). Nothing is fetched.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class f_2 {
    private final List<String> testDevices = new ArrayList<>();

    /** Adds a test device id. */
    public f_2 b(String deviceId) {
        testDevices.add(deviceId);
        return this;
    }

    /** Builds the request. */
    public g a() {
        return new g(testDevices);
    }
}
