// Stand-in for the ad SDK's rewarded video listener (RewardedVideoAdListener).
package com.google.android.gms.ads.reward;

import com.google.android.gms.internal.ads.Jh;

public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoAdOpened();

    void onRewarded(Jh reward);

    void onRewardedVideoAdClosed();
}
