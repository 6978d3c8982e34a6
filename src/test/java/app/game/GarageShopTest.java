/*
 * Plays the game under Robolectric through GameHost. Each test seeds the "preferences" store,
 * boots the game to the main screen, then taps named actors and runs frames. It checks labels,
 * money, preferences and the dialogs shown. refused compares the dialog count with the count from
 * its previous call, so refusals must be checked in the order they happen. The four tests cover
 * garage browsing and buying, upgrade costs and caps, one-hour rewarded trials, and the shop
 * pages.
 */
package app.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;

import com.android.billingclient.api.j;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.velnenex.monstertruck.AndroidLauncher;
import com.velnenex.monstertruck.host.GameHost;
import game.garage.stats.Vehicles;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GarageShopTest {
    GameHost host;
    RaceScreen s;
    Preferences p;
    int dialogs;

    @Before
    public void reset() {
        j.testReset();
    }

    /**
     * Keys and values alternate. Boolean and Long values are written as such, and anything else is
     * cast to Integer. The commit precedes GameHost so the game starts with the seeded values.
     */
    void start(Object... kv) {
        SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0).edit();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            if (kv[i + 1] instanceof Boolean) e.putBoolean(k, (Boolean) kv[i + 1]);
            else if (kv[i + 1] instanceof Long) e.putLong(k, (Long) kv[i + 1]);
            else e.putInt(k, (Integer) kv[i + 1]);
        }
        e.commit();
        host = new GameHost();
        assertTrue(host.framesUntil(() -> host.screen().equals("main"), 60_000));
        s = ((AndroidLauncher) Gdx.app).raceScreen;
        p = s.preferences;
    }

    void tap(String name) {
        host.framesUntil(() -> host.find(name) != null, 5_000);
        // The frame after the tap lets the handler's effects show before the caller checks them.
        host.tap(name);
        host.frame();
    }

    void go(String name, String screen) {
        tap(name);
        // host.describe() becomes the failure message if the screen never changes.
        assertTrue(host.describe(), host.framesUntil(() -> host.screen().equals(screen), 20_000));
    }

    /** From the garage to a race, which drives that car. */
    void race(String car) {
        go("btnQuit", "main");
        go("btnStart", "menu_play");
        go("btnModeDistance", "game");
        assertNotNull(host.describe(), host.find(car));
    }

    int pref(String key) {
        // -1 marks an absent key, distinct from a stored 0.
        return p.getInteger(key, -1);
    }

    /** Garage label i: 0 price, 1..8 level/cost pairs, 9 boosts, 11 trial. */
    String g(int i) {
        return s.garageLabels.get(i).getText().toString();
    }

    String money() {
        return s.coinsLabel.getText() + " " + s.diamondsLabel.getText();
    }

    Label label(String text) {
        for (Actor a : host.visibleActors()) {
            if (a instanceof Label && ((Label) a).getText().toString().equals(text)) return (Label) a;
        }
        return null;
    }

    /** missing > 0: message 801 with that shortfall came; 0: no message came. */
    void refused(int missing) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // dialogs holds the count seen by the previous call, so missing 0 asserts that nothing new
        // was shown since.
        assertEquals(missing > 0 ? dialogs + 1 : dialogs, shown.size());
        dialogs = shown.size();
        if (missing > 0) {
            String m = shadowOf((AlertDialog) shown.get(dialogs - 1)).getMessage().toString();
            // For missing 1751 the message must contain " 1751 more".
            assertTrue(m, m.startsWith("Not enough") && m.contains(" " + missing + " more"));
        }
    }

    @Test
    public void garageBrowsesBuysUpgradesAndDrivesTheRace() {
        start("coins", 3000);
        go("btnGarage", "garage");
        assertNotNull(host.find("car1"));
        // Vehicle 1 starts at motor level 1, with the next upgrade at 50 coins.
        assertEquals("1/20 50", g(1) + " " + g(2));
        tap("btnRight");
        assertEquals(2, pref("currentVehicle"));
        assertNotNull(host.find("car2"));
        assertNull(host.find("car1"));
        // Vehicle 2 costs 750 x 2 = 1500.
        assertEquals("1500", g(0));
        // The price label must stay drawn above btnBuy.
        assertTrue(s.garageLabels.get(0).getZIndex() > host.find("btnBuy").getZIndex());
        // Upgrades stay hidden for a vehicle that is not owned.
        assertNull(host.find("btnTuning_motor"));
        tap("btnBuy");
        assertTrue(p.getBoolean("Vehicle_2_owned", false));
        assertNull(host.find("btnBuy"));
        assertEquals("", g(0));
        // 3000 - 1500 = 1500 coins; diamonds stay at the default 10.
        assertEquals("1500 10", money());
        String speed = s.statLabels.get(1).getText().toString();
        tap("btnTuning_motor");
        assertEquals(2, pref("Vehicle_2_motor"));
        assertEquals("2/20 150", g(1) + " " + g(2));
        assertNotEquals(speed, s.statLabels.get(1).getText().toString());
        tap("btnTuning_nbBoosts");
        // The motor upgrade and the boosts purchase together take 200 coins, 1500 to 1300.
        assertEquals("40 1300 10", g(9) + " " + money());
        tap("btnRight");
        assertNotNull(host.find("btnBuy"));
        race("car2");
        // Motor level 2 gives 1 + 0.02 x (2 - 1) = 1.02 times the base top speed.
        assertEquals(Vehicles.create(2).topSpeed * 1.02f, Vehicles.current.topSpeed, 1e-4);
    }

    @Test
    public void upgradeCostCapVehiclePriceAndRefusals() {
        // Motor 19 makes the next upgrade cost 9500, one coin more than the player holds.
        start("coins", 9499, "Vehicle_1_motor", 19, "Vehicle_1_tires", 5);
        go("btnGarage", "garage");
        assertEquals("19/20 9500 5/20 750", g(1) + " " + g(2) + " " + g(3) + " " + g(4));
        // Left from vehicle 1 wraps round to vehicle 15, priced 750 x 15 = 11250.
        tap("btnLeft");
        assertEquals("11250", g(0));
        tap("btnBuy");
        // 11250 - 9499 = 1751 missing.
        refused(1751);
        assertFalse(p.getBoolean("Vehicle_15_owned", false));
        tap("btnRight");
        tap("btnTuning_motor");
        refused(1);
        assertEquals(19, pref("Vehicle_1_motor"));
        p.putInteger("coins", 9500).flush();
        tap("btnTuning_motor");
        // Level 20 shows MAX, and the last upgrade spent every coin.
        assertEquals("20/20 MAX 0", g(1) + " " + g(2) + " " + pref("coins"));
        p.putInteger("coins", 20000).flush();
        tap("btnTuning_motor");
        // At the cap a tap neither shows a message nor spends coins.
        refused(0);
        assertEquals(20, pref("Vehicle_1_motor"));
        assertEquals(20000, pref("coins"));
    }

    @Test
    public void trialForOneHourAfterRewardedVideo() {
        long now = System.currentTimeMillis();
        // Vehicle 3's trial began 59 minutes ago and vehicle 4's 61 minutes ago, so only vehicle
        // 4's has expired by startup.
        start("rewardedMT3", true, "rewardedMT3_purchaseTime", now - 3_540_000L,
                "rewardedMT4", true, "rewardedMT4_purchaseTime", now - 3_660_000L);
        assertTrue(p.getBoolean("rewardedMT3", false));
        assertFalse(p.getBoolean("rewardedMT4", true));
        go("btnGarage", "garage");
        tap("btnRight");
        // Runs frames for a while, because btnTrial only shows once a rewarded video is ready.
        host.framesUntil(() -> false, 500);
        tap("btnTrial");
        assertTrue(host.framesUntil(() -> g(11).equals("Trial unlocked for 1 hour !"), 2_000));
        assertTrue(p.getBoolean("rewardedMT2", false));
        assertNull(host.find("btnTrial"));
        // A vehicle on trial can be upgraded.
        tap("btnTuning_motor");
        assertEquals(2, pref("Vehicle_2_motor"));
        // One millisecond past the hour, so leaving the garage expires the trial.
        p.putLong("rewardedMT2_purchaseTime", now - 3_600_001L).flush();
        go("btnQuit", "main");
        assertFalse(p.getBoolean("rewardedMT2", true));
        go("btnGarage", "garage");
        assertNotNull(host.find("btnBuy"));
        assertNull(host.find("btnTuning_motor"));
        // The buy price is back and the trial label is empty.
        assertEquals("1500 ", g(0) + " " + g(11));
        // The race drives car1, not the expired car2.
        race("car1");
    }

    @Test
    public void shopPagesSellPacksBoostersAndBonuses() {
        j.testSetPrice("btndiamonds500", "4,99 €");
        start("coins", 1000);
        go("btnBoutique", "boutique");
        assertNotNull(label("Buy"));
        // The price label must draw above its pack button.
        assertTrue(label("4,99 €").getZIndex() > host.find("btndiamonds500").getZIndex());
        tap("btncoins150");
        // The rewarded video adds 150 coins: 1000 to 1150.
        assertTrue(host.framesUntil(() -> money().equals("1150 10"), 2_000));
        tap("btndiamonds150");
        assertEquals(List.of("btndiamonds150"), j.testLaunchedFlows());
        // Launching a flow alone changes no money.
        assertEquals("1150 10", money());
        j.testApprovePurchaseFlow("btndiamonds500", 1);
        tap("btndiamonds500");
        j.testApprovePurchaseFlow("btndiamonds150", 2);
        tap("btndiamonds150");
        j.testSetPurchase("btndiamonds500", 1);
        host.frame();
        // Diamonds go from 10 to 10 + 500 = 510.
        assertEquals("1150 510", money());
        j.testSetPurchase("btndiamonds150", 1);
        j.testSetPurchase("btndiamonds150", 1);
        // 510 + 150 = 660: the two btndiamonds150 calls add 150 only once.
        assertEquals(660, pref("diamonds"));
        go("btnRight", "boutique2");
        tap("btncoins140000");
        refused(340);
        tap("btncoins5000");
        go("btnRight", "boutique3");
        tap("btnBuyBonus1");
        tap("btnBuyBonus500Boosters");
        host.frame();
        // btncoins5000 took coins from 1150 to 5150.
        assertEquals("5150 510", money());
        assertEquals("9 530", pref("Bonus1") + " " + pref("_nbBoosts"));
        p.putInteger("coins", 999).flush();
        tap("btnBuyBonus3");
        // 999 coins leaves Bonus3 one coin short.
        refused(1);
        go("btnLeft", "boutique2");
        go("btnQuit", "main");
    }
}
