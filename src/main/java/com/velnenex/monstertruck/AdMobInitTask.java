/*
 * Sets up the activity's ad objects when the show_admob resource flag is true, running on the UI
 * thread because GameBase.initAds posts it there. It stores one shared request value in
 * activity.adRequest and registers listeners that each receive this task. It then loads the
 * rewarded video with its own freshly built request. Banner and interstitial loads reuse adRequest
 * and happen only when an active network is reported; the banner also needs show_admob_banner.
 */
package com.velnenex.monstertruck;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.ViewGroup;

import com.google.android.gms.ads.f_2;
import com.google.android.gms.internal.ads.tpa;

class AdMobInitTask implements Runnable {
    final GameBase activity;

    AdMobInitTask(GameBase activity) {
        this.activity = activity;
    }

    public void run() {
        if (this.activity.getResources().getBoolean(R.bool.show_admob)) {
            f_2 adRequestBuilder = new f_2();
            // With admob_test set, two values go to b before the request is built: a fixed one and
            // the upper-case MD5 hex from md5, which passes null on if MD5 is unavailable.
            if (this.activity.getResources().getBoolean(R.bool.admob_test)) {
                adRequestBuilder.b("B3EEABB8EE11C2BE770B684D95219ECB");
                // registers this device as a test device by its hashed Android ID
                adRequestBuilder.b(this.activity.md5(Settings.Secure.getString(this.activity.getContentResolver(), "android_id")));
            }
            // Kept on the activity so the banner and interstitial loads below can reuse it;
            // onDestroy sets it back to null.
            this.activity.adRequest = adRequestBuilder.a();

            String AdMobAppID = activity.getString(R.string.adMob_AppId);
            tpa.d().a((Activity) activity, AdMobAppID, null);
            this.activity.rewardedVideoAd = tpa.d().a(activity);
            this.activity.rewardedVideoAd.a(new RewardedAdListener(this));
            // This load uses a new f_2, so the admob_test values above are not part of its
            // request, and it runs whatever the network state, unlike the two loads below.
            this.activity.rewardedVideoAd.a(activity.getString(R.string.adMob_rewarded), new f_2().a());
            this.activity.interstitialAd = new com.google.android.gms.ads.k(activity);
            this.activity.interstitialAd.a(activity.getString(R.string.adMob_interstitial));
            this.activity.interstitialAd.a(new InterstitialAdListener(this));
            ConnectivityManager connectivityManager = (ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // With no active network, nothing is loaded into the banner or interstitial, though
            // the interstitial object already exists with its listener.
            if (networkInfo != null) {
                if (this.activity.getResources().getBoolean(R.bool.show_admob_banner)) {
                    this.activity.bannerAd = new com.google.android.gms.ads.i(this.activity);
                    this.activity.bannerAd.a(this.activity.getString(R.string.adMob_banner));
                    this.activity.bannerAd.a(com.google.android.gms.ads.h.g);
                    ((ViewGroup) this.activity.findViewById(R.id.admob)).addView(this.activity.bannerAd);
                    this.activity.bannerAd.a(new BannerAdListener(this));
                    this.activity.bannerAd.a(this.activity.adRequest);
                }
                this.activity.interstitialAd.a(this.activity.adRequest);
            }
        }
    }
}
