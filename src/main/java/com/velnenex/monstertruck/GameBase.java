/*
 * Abstract libGDX Android activity that gathers ads, billing, analytics and Google sign-in for a
 * concrete subclass, which supplies the game-specific reactions through the abstract hooks. UI
 * work such as dialogs, toasts and ad setup is posted through runOnUiThread tasks that each hold a
 * reference back to this activity. Ad objects built by AdMobInitTask are stored in the protected
 * fields and are paused, resumed and released from the lifecycle methods. Billing results reach
 * handlePurchases through purchaseResponseListener, which initBilling hands to the billing builder
 * as it stands at that moment.
 */
package com.velnenex.monstertruck;

import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.G;
import com.android.billingclient.api.U;
import com.android.billingclient.api.V;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.internal.ads.Jh;
import com.google.android.gms.internal.ads.Lh;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

abstract class GameBase extends AndroidApplication {
    /**
     * onActivityResult inspects only results carrying this request code.
     */
    static final int RC_SIGN_IN = 9001;
    protected G billingStateListener;
    /**
     * Set to true only by BillingStateListener when the billing result code is 0, and cleared by
     * its no-argument callback.
     */
    protected boolean isPremium = false;
    private FirebaseAnalytics analytics;
    protected boolean billingReady;
    protected com.android.billingclient.api.j billingClient;
    protected List purchases;
    protected V purchaseResponseListener;
    protected boolean pendingFlag = false;
    protected boolean readyFlag = false;
    protected Lh rewardedVideoAd = null;
    protected com.google.android.gms.ads.i bannerAd;
    protected com.google.android.gms.ads.k interstitialAd;
    protected com.google.android.gms.ads.g adRequest;
    protected int[] counters = new int[3];

    public abstract void setLevel(int i);

    public abstract void showAds();

    protected abstract void onCurrencyChanged(int i);

    public abstract void applyAmount(int i, int i2);

    protected abstract void onPremiumChanged(boolean z);

    public abstract String getFacebookUrl();

    protected abstract void handlePurchase(U purchase);

    public abstract void onPurchasesProcessed();

    protected abstract void onRewarded(Jh jh, String str);

    public abstract void onSignInFailed();

    public abstract void onSignInSuccess();

    public abstract void refreshUi();

    abstract void onPremiumUnlocked();

    /**
     * Can be called from any thread, since the dialog is built inside the posted task; an empty
     * link makes the positive button open the game's store page.
     */
    protected void showDialog(String message, String positiveText, String negativeText, String link) {
        runOnUiThread(new AlertDialogTask(this, link, message, positiveText, negativeText));
    }

    /**
     * Every exception is swallowed, including the one thrown when analytics is still null before
     * onCreate, so logging cannot interrupt the caller.
     */
    public void logSpendCurrency(int qty, String item) {
        try {
            Bundle params = new Bundle();
            params.putString("item_name", item);
            params.putInt("value", qty);
            this.analytics.a("spend_virtual_currency", params);
        } catch (Exception e) {
        }
    }

    public void logEvent(String item) {
        try {
            this.analytics.a(item, new Bundle());
        } catch (Exception e) {
        }
    }

    /**
     * Each byte is masked to 0..255 and OR-ed with 256 so the hex always has three digits, then
     * the leading 1 is dropped; e.g. byte 0x0A gives 0x10A, "10a", then "0a". Upper-casing with
     * Locale.ENGLISH keeps the result independent of the device locale. Returns null only if MD5
     * is unavailable, and str.getBytes uses the platform default charset.
     */
    String md5(String str) {
        StringBuffer hexString = null;
        try {
            byte[] thedigest = MessageDigest.getInstance("MD5").digest(str.getBytes());
            hexString = new StringBuffer();
            for (int i = 0; i < thedigest.length; i++) {
                hexString.append(Integer.toHexString((thedigest[i] & 255) | 256).substring(1, 3));
            }
            return hexString.toString().toUpperCase(Locale.ENGLISH);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    protected void showToast(String message) {
        runOnUiThread(new ToastTask(this, message));
    }

    /**
     * Reads the stored libGDX preference premium rather than isPremium; ad setup is posted only
     * when that preference is false or absent.
     */
    void initAds() {
        if (!Gdx.app.getPreferences("preferences").getBoolean("premium", false)) {
            runOnUiThread(new AdMobInitTask(this));
        }
    }

    /**
     * purchaseResponseListener must already be set, because its current value is passed to the
     * builder; a fresh BillingStateListener replaces any earlier one.
     */
    protected void initBilling() {
        this.purchases = null;
        com.android.billingclient.api.i builder = com.android.billingclient.api.j.a(this);
        builder.b();
        builder.a(this.purchaseResponseListener);
        builder.a(1);
        builder.b(1);
        this.billingClient = builder.a();
        this.billingStateListener = new BillingStateListener(this);
    }

    /**
     * The sign-in result is read from data, and its outcome picks onSignInSuccess or
     * onSignInFailed.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            if (b.b.b.a.a.a.c.f.a(data).b()) {
                onSignInSuccess();
            } else {
                onSignInFailed();
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.analytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Each ad reference is null-checked because ads may never have been created, for example when
     * the premium preference is set or show_admob is false.
     */
    protected void onDestroy() {
        if (this.rewardedVideoAd != null) {
            this.rewardedVideoAd.a(this);
        }
        if (this.bannerAd != null) {
            this.bannerAd.a((c_2) null);
            this.bannerAd.destroyDrawingCache();
            this.bannerAd.a();
            this.bannerAd = null;
        }
        if (this.interstitialAd != null) {
            this.interstitialAd.a((c_2) null);
            this.interstitialAd = null;
        }
        this.adRequest = null;
        super.onDestroy();
    }

    protected void onPause() {
        // The rewarded video is paused before super.onPause and, in onResume, resumed before
        // super.onResume.
        if (this.rewardedVideoAd != null) {
            this.rewardedVideoAd.b(this);
        }
        super.onPause();
    }

    protected void onResume() {
        if (this.rewardedVideoAd != null) {
            this.rewardedVideoAd.c(this);
        }
        super.onResume();
        // Sign-in is rechecked every time the activity resumes.
        checkSignIn();
    }

    /**
     * The user counts as signed in only when a stored account exists and its scopes include every
     * scope the default options request. Otherwise it starts a sign-in through a client for those
     * options and reports the outcome to SignInResultCallback.
     */
    protected void checkSignIn() {
        boolean alreadySignedIn;
        GoogleSignInOptions signInOptions = GoogleSignInOptions.f;
        GoogleSignInAccount account = com.google.android.gms.auth.api.signin.a_2.a(this);
        Scope[] requestedScopes = signInOptions.L();
        if (account == null) {
            alreadySignedIn = false;
        } else {
            // An empty requested-scope array makes containsAll true, so any stored account then
            // counts as signed in.
            HashSet<Scope> signedInScopes = new HashSet<>();
            Collections.addAll(signedInScopes, requestedScopes);

            alreadySignedIn = account.L().containsAll(signedInScopes);
        }
        if (alreadySignedIn) {
            onSignInSuccess();
        } else {
            com.google.android.gms.auth.api.signin.a_2.a(this, signInOptions).k().a(this, new SignInResultCallback(this));
        }
    }

    public void logEarnCurrency(int qty, String item) {
        try {
            Bundle params = new Bundle();
            params.putString("item_name", item);
            params.putInt("value", qty);
            this.analytics.a("earn_virtual_currency", params);
        } catch (Exception e) {
        }
    }

    /**
     * Status 1 goes to handlePurchase and status 2 shows the pending toast; other statuses are
     * ignored. onPurchasesProcessed runs once after the loop, even for an empty list. A null list
     * throws here, which is why PurchaseResponseListener checks for null first.
     */
    protected void handlePurchases(List purchases) {
        Iterator it = purchases.iterator();
        while (it.hasNext()) {
            U purch = (U) it.next();
            if (purch.b() == 1) {
                handlePurchase(purch);
            }
            if (purch.b() == 2) {
                showToast("One of your purchase is still pending. We will grant it to you as soon as it completes. You should follow instructions that were given to complete the purchase.");
            }
        }
        onPurchasesProcessed();
    }
}
