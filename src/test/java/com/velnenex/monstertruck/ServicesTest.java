/*
 * Runs the launcher under Robolectric and checks its ads, purchases, sign-in, game-service calls,
 * scheduled notifications, dialogs and store links. Stub classes keep static test state that the
 * tests seed and read back through their test* methods. reset clears that state before each test.
 * start runs the full game through GameHost frames up to the main menu, while bare builds only the
 * activity and draws no frames. to and tap step frames until a screen or actor appears, and fail
 * with a dump of the visible actors.
 */
package com.velnenex.monstertruck;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.j;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.google.android.gms.auth.api.signin.*;
import com.google.android.gms.games.Games;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velnenex.monstertruck.host.GameHost;
import com.velnenex.monstertruck.notifications.NotificationPublisher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import app.game.CarActor;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * The link expected when no other store link is given.
     */
    static final String STORE = "market://details?id=com.examplestudio.monstertruck";
    GameHost host;
    AndroidLauncher a;
    final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // Each test seeds and reads this static stub state, so it is cleared first to keep one
        // test's setup and recorded calls out of the next.
        j.testReset();
        a_2.testSetAccount(null);
        Games.testReset();
        FirebaseAnalytics.testReset();
    }

    void start() {
        host = new GameHost();
        a = host.controller.get();
        to("main");
    }

    void to(String screen) {
        // describe() is the failure message, so a timeout shows the screen tag and the visible
        // actors.
        assertTrue(host.describe(), host.framesUntil(() -> host.screen().equals(screen), 30_000));
    }

    void tap(String name, String screen) {
        // The wait's result is ignored; host.tap throws with a description if the actor is still
        // missing. The extra frame lets the tap's effect run before the screen check.
        host.framesUntil(() -> host.find(name) != null, 10_000);
        host.tap(name);
        host.frame();
        if (screen != null) to(screen);
    }

    static Preferences prefs() {
        return Gdx.app.getPreferences("preferences");
    }

    /**
     * The same "preferences" store that prefs() reads through libGDX; values written with commit
     * before start are there when the launcher loads them.
     */
    static SharedPreferences.Editor preset() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0).edit();
    }

    /** The activity alone, without the game's frames. */
    AndroidLauncher bare() {
        // GameHost sets the same setting; without it Robolectric has no Android id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "1");
        return Robolectric.buildActivity(AndroidLauncher.class).setup().get();
    }

    String signIcon() {
        // The file name of the texture behind btnSign shows which sign-in state the button is
        // drawing.
        return ((FileTextureData) ((CarActor) host.find("btnSign")).region.getTexture().getTextureData()).getFileHandle().name();
    }

    @Test
    public void adsBannerHiddenOutOfMenusInterstitialRewardedVideoLifecycle() {
        start();
        ViewGroup banner = a.findViewById(R.id.admob);
        assertTrue(banner.getChildAt(0) instanceof com.google.android.gms.ads.i);
        assertEquals(View.VISIBLE, banner.getVisibility());
        tap("btnGarage", "garage");
        // The banner is expected to hide once the garage opens.
        assertEquals(View.GONE, banner.getVisibility());
        tap("btnRight", null);
        tap("btnTrial", null);
        // Tapping btnTrial for the second vehicle is expected to record rewardedMT2.
        assertTrue(prefs().getBoolean("rewardedMT2"));
        tap("btnQuit", "main");
        tap("btnStart", "menu_play");
        tap("btnSingleplayer", "level_select");
        tap("level1", "game");
        // Entering the level is expected to show exactly one interstitial.
        assertEquals(1, a.interstitialAd.testShows());
        com.google.android.gms.internal.ads.Lh video = a.rewardedVideoAd;
        // pause waits for the next libGDX frame, so it runs while another thread draws. The
        // expected list follows these steps: the start's resume, pause, resume, pause, and
        // destroy, which also drops the interstitial.
        host.whileDrawing(host.controller::pause);
        host.controller.resume();
        host.whileDrawing(() -> host.controller.pause().stop().destroy());
        assertEquals(Arrays.asList("resume", "pause", "resume", "pause", "destroy"), video.testLifecycle());
        assertNull(a.interstitialAd);
    }

    @Test
    public void ownedPremiumIsRestoredAtStartAndStopsAds() {
        // With premium seeded as owned, the start is expected to set the flag, add no banner,
        // create no interstitial and hide btncoins150 in the boutique.
        j.testSetPurchase("premium", 1);
        start();
        assertTrue(prefs().getBoolean("premium"));
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.admob)).getChildCount());
        assertNull(a.interstitialAd);
        tap("btnBoutique", "boutique");
        assertNull(host.find("btncoins150"));
    }

    @Test
    public void shopPurchasesGoThroughBillingAndAreLogged() {
        start();
        tap("btnBoutique", "boutique");
        // Only this flow is approved; btndiamonds2000 is launched and recorded but grants nothing.
        j.testApprovePurchaseFlow("btndiamonds500", 1);
        tap("btndiamonds500", null);
        tap("btndiamonds2000", null);
        assertEquals(Arrays.asList("btndiamonds500", "btndiamonds2000"), j.testLaunchedFlows());
        assertTrue(host.describe(), host.describe().contains("\"510\""));
        tap("btncoins150", null);
        tap("btnRight", "boutique2");
        tap("btncoins5000", null);
        // 460 is the 510 seen on screen less the 50 logged as spent on btncoins5000.
        assertEquals(460, prefs().getInteger("diamonds"));
        List<String> got = new ArrayList<>();
        for (FirebaseAnalytics.Event e : FirebaseAnalytics.testEvents()) {
            got.add(e.name + " " + e.params.getString("item_name") + " " + e.params.getInt("value"));
        }
        // The purchase event has neither item_name nor value, so it reads back as null and 0.
        assertEquals(Arrays.asList("purchase_btndiamonds500 null 0", "earn_virtual_currency coins150 150",
            "spend_virtual_currency btncoins5000 50"), got);
    }

    @Test
    public void purchaseStatesGrantOncePendingToast() {
        // Three products in different states: only the one seeded with 1 is expected to grant
        // diamonds (160), and the one seeded with 2 to show a toast mentioning pending.
        j.testSetPurchase("btndiamonds150", 1);
        j.testSetPurchase("btndiamonds500", 2);
        j.testSetPurchase("btndiamonds2000", 0);
        AndroidLauncher a = bare();
        assertEquals(160, prefs().getInteger("diamonds"));
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("pending"));
        // Handling the same purchases again leaves the diamonds at 160, so each purchase grants
        // once; only the toast shows again.
        a.handlePurchases(j.testOwnedPurchases());
        assertEquals(160, prefs().getInteger("diamonds"));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void signInButtonLeaderboardsScores() {
        a_2.testSignIn();
        // The score is stored before start so that the signed-in start submits it.
        preset().putInt("score", 7).commit();
        start();
        assertEquals("btnSignOut.png", signIcon());
        assertTrue(Games.testCalls().contains("submitScore YOUR_LEADERBOARD_ID_0 7"));
        tap("btnSign", null);
        assertEquals("btnSignIn.png", signIcon());
        assertNull(a_2.a(a));
        tap("btnSign", null);
        // Tapping btnSign again is expected to start a sign-in activity with request code 9001.
        // The account is set before the OK result arrives, and one frame lets the icon change
        // back.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(9001, r.requestCode);
        a_2.testSignIn();
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent());
        host.frame();
        assertEquals("btnSignOut.png", signIcon());
        tap("btnLeaders", null);
        r = shadowOf(a).getNextStartedActivityForResult();
        // Leaderboards are expected to open with request code 9004.
        assertEquals(9004, r.requestCode);
        assertTrue(Games.testCalls().contains("showLeaderboards"));
    }

    @Test
    public void signInScopeCheckAndGameServicesOnlyWhenSignedIn() {
        a_2.testSetAccount(new GoogleSignInAccount(GoogleSignInOptions.f.L()[0], new com.google.android.gms.common.api.Scope("x")));
        a_2.testRequests();
        AndroidLauncher a = bare();
        // An account with a scope set is expected to count as signed in without a sign-in request.
        assertTrue(a.signedIn);
        assertEquals(0, a_2.testRequests());
        a.submitScore(2, 5);
        a.unlockAchievement("u");
        a.incrementAchievement("i", 2);
        a.setAchievementSteps("s", 3);
        a_2.testSetAccount(new GoogleSignInAccount());
        // An account without scopes is expected to sign out and make one request. From then on the
        // game-service calls are not recorded, and showLeaderboards starts sign-in with 9001
        // instead.
        a.checkSignIn();
        assertFalse(a.signedIn);
        assertEquals(1, a_2.testRequests());
        a.submitScore(2, 6);
        a.unlockAchievement("u");
        a.showLeaderboards();
        assertEquals(9001, shadowOf(a).getNextStartedActivityForResult().requestCode);
        assertEquals(Arrays.asList("submitScore YOUR_LEADERBOARD_ID_2 5", "unlock u", "increment i 2", "setSteps s 3"), Games.testCalls());
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The next alarm's intent, checked for its time and notification id. */
    Intent alarm(long at, int id) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(at, alarm.triggerAtTime, 2_000);
        Intent i = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(id, i.getIntExtra("notification-id", -1));
        return i;
    }

    @Test
    public void pausingSchedulesNotificationThatOpensTheGame() {
        start();
        long now = System.currentTimeMillis();
        // Pausing is expected to schedule notification 0 for one minute later. Delivering its
        // intent posts it on the game_news channel, and it opens AndroidLauncher.
        host.whileDrawing(host.controller::pause);
        new NotificationPublisher().onReceive(app, alarm(now + 60_000, 0));
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("game_news", n.getChannelId());
        assertEquals(app.getString(R.string.notification_text), n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(AndroidLauncher.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void notificationDelaysAndNextIdById() {
        // Each delivered notification schedules the next id after a delay: for example, id 1 leads
        // to id 2 four hours later with text3. Id 9 gets the same 24 hours and text as id 3.
        int[] ids = {0, 1, 2, 3, 9};
        long[] hours = {1, 4, 12, 24, 24};
        int[] texts = {R.string.notification_text2, R.string.notification_text3, R.string.notification_text4,
            R.string.notification_text5, R.string.notification_text5};
        for (int k = 0; k < ids.length; k++) {
            NotificationPublisher.scheduleNotification(app, "", 0, ids[k]);
            long now = System.currentTimeMillis();
            new NotificationPublisher().onReceive(app, alarm(now, ids[k]));
            Notification n = alarm(now + hours[k] * 3_600_000, ids[k] + 1).getParcelableExtra("notification");
            assertEquals(app.getString(texts[k]), n.extras.getString(Notification.EXTRA_TEXT));
        }
    }

    @Test
    public void dialogsFromMenusOpenLinksAndShowTexts() {
        // With 150 coins, distance mode is expected to be refused with a dialog asking for 50
        // more.
        preset().putInt("coins", 150).commit();
        start();
        tap("btnRate", null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(d).getMessage().toString().contains("rate the game"));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the click handling that is queued there before the started
        // activity is read.
        ShadowLooper.idleMainLooper();
        assertEquals(STORE, shadowOf(a).getNextStartedActivity().getDataString());
        tap("btnFacebook", null);
        // Declining the Facebook dialog opens nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(a).getNextStartedActivity());
        tap("btnStart", "menu_play");
        tap("btnModeDistance", null);
        assertEquals("Not enough coins! You need 50 more coins.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    Intent click(String link, int which) {
        // The link goes into a dialog task with blank texts; which -1 is
        // DialogInterface.BUTTON_POSITIVE.
        new StoreLinkClickListener(new AlertDialogTask(a, link, "", "", "")).onClick(null, which);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void storeLinkBranchesAndFallbacks() {
        a = bare();
        assertEquals(STORE, click("", -1).getDataString());
        assertEquals("market://dev?id=x", click("market://dev?id=x", -1).getDataString());
        // Any Facebook link is replaced by the activity's own Facebook URL, and Instagram links
        // are bound to its app package.
        assertEquals(a.getFacebookUrl(), click("https://facebook.com/other", -1).getDataString());
        assertEquals("com.instagram.android", click("https://instagram.com/x", -1).getPackage());
        assertEquals("https://example.com/", click("https://example.com/", -1).getDataString());
        // No store app, no Instagram app: only a browser.
        shadowOf((Application) app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        for (String url : new String[] {"http://play.google.com/store/apps/details?id=com.examplestudio.monstertruck",
            "http://play.google.com/store/apps/dev?id=x", "https://instagram.com/x"}) {
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        }
        // Without a store app, market details and dev links fall back to their http Play Store
        // forms, and the Instagram intent loses its package.
        assertEquals("http://play.google.com/store/apps/details?id=com.examplestudio.monstertruck", click("", -1).getDataString());
        assertEquals("http://play.google.com/store/apps/dev?id=x", click("market://dev?id=x", -1).getDataString());
        Intent insta = click("https://instagram.com/x", -1);
        assertNull(insta.getPackage());
        assertEquals("https://instagram.com/x", insta.getDataString());
    }
}
