// Stand-in for the ad SDK's ad request (AdRequest): only holds the test devices it was built with.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class g {
    public final List<String> testDevices;

    g(List<String> testDevices) {
        this.testDevices = new ArrayList<>(testDevices);
    }
}
