// Stand-in for the ad SDK's ad size (AdSize); g is the standard banner.
package com.google.android.gms.ads;

public class h {
    public static final h g = new h(320, 50);

    public final int width;
    public final int height;

    public h(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
