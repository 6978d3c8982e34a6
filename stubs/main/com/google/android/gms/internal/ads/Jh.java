// Stand-in for the ad SDK's reward item (RewardItem) of a rewarded video; the game reads nothing
// from it.
package com.google.android.gms.internal.ads;

public class Jh {
}
