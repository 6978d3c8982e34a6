/*
 * Hosts the libGDX game and answers its GameServices requests through Android. The ad listeners
 * flip the volatile ad flags on the UI thread, and the game polls those flags from its render
 * thread. Work that touches views or starts activities is posted with runOnUiThread, and work that
 * touches raceScreen is posted back with Gdx.app.postRunnable. Purchases and rewarded videos
 * change coins, diamonds and trial flags in the "preferences" store, flush it, then ask the screen
 * to refresh. Leaderboard and achievement calls go through account(), so they do nothing until a
 * sign-in callback has set signedIn.
 */
package com.velnenex.monstertruck;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.U;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.a_2;
import com.google.android.gms.games.Games;
import com.google.android.gms.internal.ads.Jh;
import com.velnenex.monstertruck.notifications.NotificationScheduler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.game.GameServices;
import app.game.RaceScreen;

/**
 * The game's activity: hosts the libGDX view and answers the game's requests for ads, dialogs,
 * purchases, sign-in, scores and analytics.
 */
public class AndroidLauncher extends GameBase implements GameServices {
    /**
     * Request code for the leaderboard activity, passed to startActivityForResult alongside
     * RC_SIGN_IN.
     */
    static final int RC_LEADERBOARDS = 9004;
    /**
     * What getPrice returns for any product whose price has not arrived yet or was never queried.
     */
    static final String DEFAULT_PRICE = "Buy";
    /**
     * Product ids whose prices are queried once billing connects. handlePurchase reads the diamond
     * count from the digits after "btndiamonds", so "btndiamonds500" grants 500.
     */
    static final List<String> DIAMOND_PACKS = Arrays.asList("btndiamonds150", "btndiamonds500",
            "btndiamonds2000", "btndiamonds3500", "btndiamonds9000", "btndiamonds15000");

    public RaceScreen raceScreen;
    /**
     * Filled by the product details callback in onPremiumUnlocked. Until that reply comes, every
     * pack shows DEFAULT_PRICE.
     */
    final Map<String, String> prices = new HashMap<>();
    // Ad state, set by the ad listeners on the UI thread and read by the game on the GL thread.
    volatile boolean bannerLoaded;
    volatile boolean interstitialLoaded;
    volatile boolean showingInterstitial;
    volatile boolean rewardedLoaded;
    volatile boolean showingRewarded;
    // The reward of the rewarded video being shown, granted by onRewarded.
    volatile String rewardName;
    /**
     * Set only by onSignInSuccess and onSignInFailed (signOut goes through the latter). account()
     * reads it.
     */
    volatile boolean signedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // raceScreen is assigned before billing and ads start, so the callbacks below that post
        // work to raceScreen find it set.
        raceScreen = new RaceScreen(this, new NotificationScheduler(this));
        runOnUiThread(new GameViewSetupTask(this));
        // The listener is created before initBilling and startConnection, which can deliver
        // purchases to it.
        purchaseResponseListener = new PurchaseResponseListener(this);
        initBilling();
        billingClient.startConnection(billingStateListener);
        initAds();
    }

    Preferences preferences() {
        // Android preferences of this name are backed by SharedPreferences of the same name, which
        // is what the tests seed.
        return Gdx.app.getPreferences("preferences");
    }

    // GameBase

    @Override
    public void setLevel(int level) {
        // Only logs an analytics event and stores nothing; level 3 logs "level_3".
        logEvent("level_" + level);
    }

    /** Shows the banner again. */
    @Override
    public void showAds() {
        // Views may only be touched on the UI thread, and this may be called from the game's
        // thread.
        runOnUiThread(() -> findViewById(R.id.admob).setVisibility(View.VISIBLE));
    }

    @Override
    protected void onCurrencyChanged(int kind) {
        // Labels belong to the render thread, so the refresh is queued there rather than run here.
        // kind is not used.
        Gdx.app.postRunnable(() -> raceScreen.refreshCurrencyLabels());
    }

    /** Adds amount to a currency: kind 0 coins, 1 diamonds. */
    @Override
    public void applyAmount(int kind, int amount) {
        Preferences prefs = preferences();
        if (kind == 0) {
            // An absent key starts from 500 coins or 10 diamonds, so applyAmount(1, 500) with
            // nothing stored yet gives 510 diamonds.
            prefs.putInteger("coins", prefs.getInteger("coins", 500) + amount);
        } else {
            prefs.putInteger("diamonds", prefs.getInteger("diamonds", 10) + amount);
        }
        // Flushed before the labels refresh, so the new amount is already saved when they read it.
        prefs.flush();
        onCurrencyChanged(kind);
    }

    @Override
    protected void onPremiumChanged(boolean premium) {
        // Stored whether true or false, but only turning premium on hides the banner. Turning it
        // off does not show the banner again.
        Preferences prefs = preferences();
        prefs.putBoolean("premium", premium);
        prefs.flush();
        if (premium) {
            runOnUiThread(new HideAdViewTask(this));
        }
    }

    @Override
    public String getFacebookUrl() {
        return "https://www.facebook.com/examplestudio";
    }

    /**
     * A purchased item: a diamond pack is granted once (an acknowledged purchase was granted
     * already), then acknowledged; "premium"/"noads" turns the premium preference on.
     */
    @Override
    protected void handlePurchase(U purchase) {
        String productId = purchase.getProductId();
        // Only an unacknowledged purchase adds diamonds, is logged and is acknowledged. This keeps
        // a restored purchase from paying twice.
        if (!purchase.isAcknowledged()) {
            if (productId.startsWith("btndiamonds")) {
                // The amount is the product id's numeric suffix: "btndiamonds150" adds 150
                // diamonds (kind 1).
                applyAmount(1, Integer.parseInt(productId.substring("btndiamonds".length())));
            }
            logEvent("purchase_" + productId);
            billingClient.acknowledgePurchase(purchase.getPurchaseToken());
        }
        // Checked outside the acknowledgement test, so a restored premium or noads purchase turns
        // premium on again each time it is handled.
        if (productId.equals("premium") || productId.equals("noads")) {
            onPremiumChanged(true);
        }
    }

    @Override
    public void onPurchasesProcessed() {
        refreshUi();
    }

    /** Grants the reward of the video just watched: trial, coins150 or results. */
    @Override
    protected void onRewarded(Jh jh, String reward) {
        // The field is cleared before granting; the parameter still holds the value onRewardedItem
        // passed in. A later reward event with no new showRewardedVideo arrives with null and
        // grants nothing.
        rewardName = null;
        Preferences prefs = preferences();
        if ("trial".equals(reward)) {
            int vehicle = prefs.getInteger("currentVehicle", 1);
            prefs.putBoolean("rewardedMT" + vehicle, true);
            // The start time lets the trial expire. The tests expect a trial older than 3,600,000
            // ms to be cleared by refreshUi's expireRewardedTrials.
            prefs.putLong("rewardedMT" + vehicle + "_purchaseTime", System.currentTimeMillis());
            logEvent("rewarded_trial");
        } else if ("coins150".equals(reward)) {
            // With no coins stored yet this gives 500 + 150 = 650; "results" likewise gives 600.
            prefs.putInteger("coins", prefs.getInteger("coins", 500) + 150);
            logEarnCurrency(150, reward);
        } else if ("results".equals(reward)) {
            prefs.putInteger("coins", prefs.getInteger("coins", 500) + 100);
            logEarnCurrency(100, reward);
        }
        // Reached for any reward name, including an unknown or null one, which still refreshes the
        // screen without changing a value.
        prefs.flush();
        refreshUi();
    }

    @Override
    public void onSignInFailed() {
        signedIn = false;
        // The flag is set at once on the caller's thread; the screen learns of it later on the
        // render thread.
        Gdx.app.postRunnable(() -> raceScreen.setSignedIn(false));
    }

    @Override
    public void onSignInSuccess() {
        signedIn = true;
        Gdx.app.postRunnable(() -> raceScreen.setSignedIn(true));
    }

    /** Refreshes the screen's currency labels and trials on the GL thread. */
    @Override
    public void refreshUi() {
        // Both calls touch the screen, so they are queued together onto the render thread.
        Gdx.app.postRunnable(() -> {
            raceScreen.refreshCurrencyLabels();
            raceScreen.expireRewardedTrials();
        });
    }

    /** Billing is connected: restores the owned purchases and asks for the packs' prices. */
    @Override
    void onPremiumUnlocked() {
        // Owned purchases are handled first: this grants any unacknowledged packs and restores
        // premium. The price query follows.
        handlePurchases(billingClient.queryPurchases());
        billingClient.queryProductDetails(DIAMOND_PACKS, (result, details) -> {
            // Prices are stored only when result.a() returns 0. Otherwise the map keeps what it
            // had and getPrice falls back to DEFAULT_PRICE.
            if (result.a() == 0) {
                for (ProductDetails detail : details) {
                    prices.put(detail.getProductId(), detail.getPrice());
                }
            }
        });
    }

    // Ad listeners (UI thread)

    void onBannerLoaded() {
        bannerLoaded = true;
    }

    void onInterstitialLoaded(boolean loaded) {
        interstitialLoaded = loaded;
    }

    void onInterstitialOpened() {
        showingInterstitial = true;
    }

    /** The interstitial is closed: the next one is loaded. */
    void onInterstitialClosed() {
        showingInterstitial = false;
        // Cleared so the same ad is not shown twice. It becomes ready again only when the listener
        // reports the next load.
        interstitialLoaded = false;
        if (interstitialAd != null) {
            // Skipped while no interstitial has been created.
            interstitialAd.a(adRequest);
        }
    }

    void onRewardedLoaded(boolean loaded) {
        rewardedLoaded = loaded;
    }

    void onRewardedOpened() {
        showingRewarded = true;
        // Cleared as the video opens, so showRewardedVideo refuses a second request and
        // RewardManager.refresh hides the video buttons until the next load.
        rewardedLoaded = false;
    }

    void onRewardedItem(Jh item) {
        // rewardName was set by showRewardedVideo, and onRewarded clears it.
        onRewarded(item, rewardName);
    }

    /** The video is closed: the next one is loaded. */
    void onRewardedClosed() {
        showingRewarded = false;
        if (rewardedVideoAd != null) {
            // Requests the next video with the rewarded unit id from resources, so
            // isRewardedAdAvailable can turn true again.
            rewardedVideoAd.a(getString(R.string.adMob_rewarded), new com.google.android.gms.ads.f_2().a());
        }
    }

    // GameServices

    @Override
    public void hideAds() {
        runOnUiThread(new HideAdViewTask(this));
    }

    @Override
    public boolean isRewardedAdAvailable() {
        return rewardedLoaded;
    }

    @Override
    public boolean isInterstitialReady() {
        return interstitialLoaded;
    }

    @Override
    public boolean isShowingInterstitial() {
        return showingInterstitial;
    }

    @Override
    public boolean isShowingRewardedAd() {
        return showingRewarded;
    }

    @Override
    public void showInterstitial() {
        // Without a loaded ad the call does nothing, and the flag below stays false.
        if (interstitialLoaded) {
            // Marked at once so the game waits for the ad from this frame on.
            showingInterstitial = true;
            runOnUiThread(() -> interstitialAd.show());
        }
    }

    @Override
    public void showRewardedVideo(String reward) {
        if (rewardedLoaded) {
            // Stored before the video shows, so the reward event that comes later knows what to
            // grant. With no loaded video the request is dropped and nothing is granted.
            rewardName = reward;
            runOnUiThread(() -> rewardedVideoAd.show());
        }
    }

    /**
     * GameServices.showDialog(int) is met by Activity's final showDialog(int), which asks this for
     * the dialog: the game's message is shown instead and no managed dialog is kept.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        showMessage(id, 0);
        return null;
    }

    /** The game's messages by id; plain messages have only the "OK" (negative) button. */
    @Override
    public void showMessage(int id, int value) {
        // Ids without a case show nothing. value is used only by 801 and 813 as the shortfall: 801
        // with 1751 reads "You need 1751 more coins."
        switch (id) {
            case 801:
                showDialog("Not enough coins! You need " + value + " more coins.", "", "OK", "");
                break;
            case 805:
                showDialog("Having a hard time? Here is a free boost for your next race!", "", "OK", "");
                break;
            case 806:
                showDialog("Do you enjoy Monster Truck? Please take a moment to rate the game!", "Rate", "Later", "");
                break;
            case 807:
                showDialog("Tip: upgrade the motor, tires and suspension of your truck in the garage to go further!", "", "OK", "");
                break;
            case 808:
                // Only 808 and 810 pass a non-empty fourth argument, each together with a positive
                // button label.
                showDialog("Follow us on Facebook for news and gifts!", "Open", "Later", getFacebookUrl());
                break;
            case 809:
                showDialog("News: new tracks in the desert, on the beach, in the jungle, in winter, at the castle and under water!", "", "OK", "");
                break;
            case 810:
                showDialog("Discover our other games!", "Show", "Later", "market://dev?id=examplestudio");
                break;
            case 811:
                showDialog("Use the left and right pedals to drive and the boost button to speed up. Collect coins and diamonds and reach the finish first!", "", "OK", "");
                break;
            case 812:
                showDialog(getString(R.string.app_name) + "\nMade with libGDX and Box2D.", "", "OK", "");
                break;
            case 813:
                showDialog("Not enough diamonds! You need " + value + " more diamonds.", "", "OK", "");
                break;
        }
    }

    @Override
    public String getPrice(String productId) {
        String price = prices.get(productId);
        // For ids outside DIAMOND_PACKS, and before prices arrive, this returns "Buy".
        return price != null ? price : DEFAULT_PRICE;
    }

    @Override
    public void purchase(String productId) {
        // Only starts the flow on the UI thread; no currency or premium changes here.
        runOnUiThread(() -> billingClient.launchBillingFlow(this, productId));
    }

    @Override
    public void signIn() {
        // Starts the interactive sign-in activity on the UI thread under request code RC_SIGN_IN.
        runOnUiThread(() -> startActivityForResult(a_2.a(this, GoogleSignInOptions.f).getSignInIntent(), RC_SIGN_IN));
    }

    @Override
    public void signOut() {
        a_2.a(this, GoogleSignInOptions.f).signOut();
        // Reuses the failure path to clear signedIn and tell the screen, without waiting for
        // sign-out to complete.
        onSignInFailed();
    }

    /** The signed-in account, or null when nobody is signed in. */
    GoogleSignInAccount account() {
        // Gated on signedIn, so each score and achievement call below does nothing while signed
        // out.
        return signedIn ? a_2.a(this) : null;
    }

    @Override
    public void showLeaderboards() {
        GoogleSignInAccount account = account();
        if (account == null) {
            // Starts sign-in instead of opening the leaderboards.
            signIn();
            return;
        }
        runOnUiThread(() -> startActivityForResult(Games.getLeaderboardsClient(this, account).getAllLeaderboardsIntent(), RC_LEADERBOARDS));
    }

    /** Boards: 0 score, 1 best distance, 2 trophies. */
    @Override
    public void submitScore(int board, int score) {
        GoogleSignInAccount account = account();
        if (account != null) {
            // The board number is appended to the id, so board 2 submits to
            // "YOUR_LEADERBOARD_ID_2".
            Games.getLeaderboardsClient(this, account).submitScore("YOUR_LEADERBOARD_ID_" + board, score);
        }
    }

    @Override
    public void unlockAchievement(String id) {
        GoogleSignInAccount account = account();
        if (account != null) {
            Games.getAchievementsClient(this, account).unlock(id);
        }
    }

    @Override
    public void incrementAchievement(String id, int steps) {
        GoogleSignInAccount account = account();
        if (account != null) {
            Games.getAchievementsClient(this, account).increment(id, steps);
        }
    }

    @Override
    public void setAchievementSteps(String id, int steps) {
        GoogleSignInAccount account = account();
        if (account != null) {
            Games.getAchievementsClient(this, account).setSteps(id, steps);
        }
    }

    @Override
    public void logCoinsEarned(int amount, String item) {
        // Forwarded to the same analytics helper that onRewarded uses.
        logEarnCurrency(amount, item);
    }

    @Override
    public void logCoinsSpent(int amount, String item) {
        logSpendCurrency(amount, item);
    }
}
