/*
 * Robolectric tests that drive the game's menus through GameHost. Each test first calls start,
 * which writes preference values into the "preferences" store and then builds the host. It then
 * waits for the "main" screen tag and taps named actors, waiting for each following tag. Results
 * are checked through stored preferences, alert dialogs, started intents, music state and
 * textures. The fields host, screen, prefs and app are set by start and read by every helper
 * below.
 */
package app.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Texture;
import com.velnenex.monstertruck.AndroidLauncher;
import com.velnenex.monstertruck.host.GameHost;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * Assigned by start; the helpers below use them without null checks, so start must be called
     * before anything else.
     */
    GameHost host;
    RaceScreen screen;
    Preferences prefs;
    AndroidLauncher app;

    /**
     * Writes pairs of key and value into the "preferences" SharedPreferences before GameHost
     * exists, so the game reads them at startup. Long and Boolean values keep their type, and any
     * other value must be an Integer or the cast throws. An odd-length list throws at kv[i + 1].
     */
    void start(Object... kv) {
        SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0).edit();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof Long) e.putLong(k, (Long) v);
            else if (v instanceof Boolean) e.putBoolean(k, (Boolean) v);
            else e.putInt(k, (Integer) v);
        }
        // commit is synchronous, so the values are stored before the host is created on the next
        // line.
        e.commit();
        host = new GameHost();
        // Gdx.app is cast to the launcher to reach its race screen, whose preferences are the
        // game-side view of the same store.
        app = (AndroidLauncher) Gdx.app;
        screen = app.raceScreen;
        prefs = screen.preferences;
        await("main");
    }

    /**
     * Fails with the host description if the screen tag does not become tag within a budget of
     * 30_000.
     */
    void await(String tag) {
        assertTrue("not " + tag + "\n" + host.describe(), host.framesUntil(() -> host.screen().equals(tag), 30_000));
    }

    /** Taps each name in turn, waiting after each for the tag that follows it. */
    void go(String... steps) {
        // For example, go("btnStart", "menu_play") taps btnStart and then waits for menu_play.
        for (int i = 0; i < steps.length; i += 2) {
            String name = steps[i];
            // A tap is only sent once the actor exists, because tapping a name that is not on
            // stage would hit nothing.
            assertTrue("no " + name + "\n" + host.describe(), host.framesUntil(() -> host.find(name) != null, 5_000));
            host.tap(name);
            await(steps[i + 1]);
        }
    }

    void back(String tag) {
        ((AndroidGraphics) Gdx.graphics).getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.frame();
        await(tag);
    }

    /**
     * Returns the message of the latest alert dialog, or null if none has been shown. Robolectric
     * keeps the latest dialog even after it is dismissed, so a test that must see only new dialogs
     * resets the shadow first.
     */
    String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    /**
     * Returns the texture behind a button actor, which shows which image a toggle currently
     * displays.
     */
    Texture icon(String name) {
        return ((CarActor) host.find(name)).region.getTexture();
    }

    @Test
    public void mainMenu() {
        start();
        // A fresh install has no daily-bonus panel.
        assertNull(host.find("btndailyBonus"));
        assertTrue(screen.music.isPlaying());
        // While sound is on, the toggle shows the mute image. A tap stores mute=true, swaps the
        // image and stops the music, and a second tap reverses all three.
        assertSame(screen.assets.get("btnMute.png"), icon("btnSound"));
        host.tap("btnSound");
        assertTrue(prefs.getBoolean("mute"));
        assertSame(screen.assets.get("btnSound.png"), icon("btnSound"));
        assertFalse(screen.music.isPlaying());
        host.tap("btnSound");
        assertFalse(prefs.getBoolean("mute"));
        assertTrue(screen.music.isPlaying());
        // Each row holds a button, text its dialog must contain, and the URI the positive button
        // must open. Rows with a null URI are closed with the negative button and must start no
        // activity.
        String[][] dialogs = {{"btnFacebook", "Facebook", "https://www.facebook.com/examplestudio"},
            {"btnGames", "other games", "market://dev?id=examplestudio"},
            {"btnRate", "rate the game", "market://details?id=com.examplestudio.monstertruck"},
            {"btnHelp", "pedals", null}, {"btnInfos", "libGDX", null}};
        for (String[] d : dialogs) {
            host.tap(d[0]);
            assertTrue(d[0] + ": " + dialog(), dialog().contains(d[1]));
            AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
            a.getButton(d[2] == null ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs main-thread work queued by the click before the started intent is read.
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(d[0], d[2], started == null ? null : started.getDataString());
        }
        // The menu backdrop runs a demo car. Within the budget a new car replaces it, and the old
        // one is left inactive beyond x = 2000.
        CarActor demo = screen.playerCar;
        assertTrue(host.framesUntil(() -> screen.playerCar != demo, 20_000));
        assertFalse(demo.active);
        assertTrue(demo.getX() > 2000);
        go("btnGarage", "garage", "btnQuit", "main", "btnBoutique", "boutique", "btnQuit", "main", "btnStart", "menu_play", "btnQuit", "main");
        // Quit on main finishes the activity once the main looper has run.
        host.tap("btnQuit");
        ShadowLooper.idleMainLooper();
        assertTrue(app.isFinishing());
    }

    @Test
    public void dailyBonus() {
        // A last launch two days ago with lastLaunchStep 2 grants the step-2 reward, Bonus1, at
        // startup: the initial 4 plus the gain 5 gives 9.
        start("LastLaunchDate", System.currentTimeMillis() - 2 * 86_400_000L, "lastLaunchStep", 2);
        assertEquals(9, prefs.getInteger("Bonus1"));
        String[] keys = {"coins", "_nbBoosts", "Bonus1", "Bonus2", "Bonus3", "diamonds"};
        // These arrays give, per step, the reward key, its gain and the value assumed when the key
        // is unset. The step k % 6 runs 2, 3, 4, 5, 0, 1, 2 for k = 2 to 8.
        int[] gain = {100, 20, 5, 5, 5, 20}, initial = {500, 30, 4, 4, 4, 10};
        for (int k = 2; k < 9; k++) {
            int step = k % 6, before = prefs.getInteger(keys[step], initial[step]);
            if (k > 2) {
                // Moving the last launch back 86_500_000 ms, just over a day, makes the next
                // return to main grant the next step. For example, k = 6 is step 0, so coins go
                // from 500 to 600, and k = 8 takes Bonus1 from 9 to 14.
                prefs.putLong("LastLaunchDate", System.currentTimeMillis() - 86_500_000L).flush();
                go("btnStart", "menu_play", "btnQuit", "main");
                assertEquals(keys[step], before + gain[step], prefs.getInteger(keys[step]));
            }
            assertNotNull(host.find("btndailyBonus"));
            // Checks 1 to step + 1 are shown and the rest are absent; for example, step 2 shows
            // dailyCheck1 to dailyCheck3. By this point the stored step has already moved on to
            // (step + 1) % 6.
            for (int i = 1; i <= 6; i++) assertEquals(k + " check" + i, i <= step + 1, host.find("dailyCheck" + i) != null);
            assertEquals((step + 1) % 6, prefs.getInteger("lastLaunchStep"));
            // Tapping a shown check closes the whole panel and leaves unusedList empty.
            if (k == 2) {
                host.tap("dailyCheck2");
                assertNull(host.find("btndailyBonus"));
                assertNull(host.find("dailyCheck1"));
                assertEquals(0, screen.unusedList.size);
            }
        }
    }

    @Test
    public void launchMilestones() {
        // A stored count of 2 makes startup show a News dialog.
        start("nb_app_launchs", 2);
        assertTrue(dialog(), dialog().startsWith("News"));
        // Pairs of the stored count and the dialog prefix expected on the next return to main,
        // where null means no dialog. Counts 5, 10 and 25 ask about enjoyment, and 7, 17 and 30
        // ask to follow.
        Object[] cases = {2, null, 3, null, 5, "Do you enjoy", 7, "Follow us", 10, "Do you enjoy", 17, "Follow us",
            25, "Do you enjoy", 30, "Follow us"};
        for (int i = 0; i < cases.length; i += 2) {
            prefs.putInteger("nb_app_launchs", (Integer) cases[i]).flush();
            // Reset so a dialog left over from the previous round is not read as a new one.
            ShadowAlertDialog.reset();
            go("btnStart", "menu_play", "btnQuit", "main");
            String shown = dialog();
            assertTrue(cases[i] + ": " + shown, cases[i + 1] == null ? shown == null : shown.startsWith((String) cases[i + 1]));
            // Each return to main adds one to the stored count.
            assertEquals((Integer) cases[i] + 1, prefs.getInteger("nb_app_launchs"));
        }
    }

    @Test
    public void messageRequests() throws Exception {
        // ShowMessageRequest 801 with missing 250 shows a coin shortfall dialog at startup.
        // restartCounter 4 makes the next restart show the tip.
        start("ShowMessageRequest", 801, "missing", 250, "restartCounter", 4);
        assertTrue(dialog(), dialog().contains("250 more coins"));
        List<String> calls = new ArrayList<>();
        // The boost pickup sound is replaced with a recorder so the test can see that it was
        // played.
        put(screen.assets, "sndBoostCatch.ogg", recorder(calls));
        go("btnStart", "menu_play", "btnSingleplayer", "level_select", "level1", "game");
        // Entering the level shows the hard-time offer, grants one boost (30 to 31) and sets the
        // request to -1.
        assertTrue(host.framesUntil(() -> dialog().startsWith("Having a hard time"), 10_000));
        assertTrue(calls.contains("play"));
        assertEquals(31, prefs.getInteger("_nbBoosts"));
        assertEquals(-1, prefs.getInteger("ShowMessageRequest"));
        go("btnRestart", "game");
        assertTrue(host.framesUntil(() -> dialog().startsWith("Tip"), 10_000));
        // The tip resets the restart counter to 0.
        assertEquals(0, prefs.getInteger("restartCounter"));
    }

    /**
     * Registers s under file by calling AssetManager's private addAsset through reflection, so
     * later lookups of that file return s rather than the loaded sound.
     */
    static void put(AssetManager assets, String file, Sound s) throws Exception {
        java.lang.reflect.Method m = AssetManager.class.getDeclaredMethod("addAsset", String.class, Class.class, Object.class);
        m.setAccessible(true);
        m.invoke(assets, file, Sound.class, s);
    }

    /**
     * Builds a Sound proxy that appends each invoked method name to calls. Methods returning long,
     * such as Sound's play and loop, get 0L, and all others get null.
     */
    static Sound recorder(List<String> calls) {
        return (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[] {Sound.class}, (p, m, a) -> {
            calls.add(m.getName());
            return m.getReturnType() == long.class ? 0L : null;
        });
    }

    @Test
    public void playMenu() {
        // 150 coins is 50 short of the distance-mode fee, so the first tap stays on menu_play and
        // shows a dialog. At 450 the fee is paid, leaving 250, so the fee is 200.
        start("coins", 150);
        go("btnStart", "menu_play");
        host.tap("btnModeDistance");
        assertEquals("menu_play", host.screen());
        assertTrue(dialog(), dialog().contains("50 more coins"));
        prefs.putInteger("coins", 450).flush();
        go("btnModeDistance", "game");
        assertTrue(GameConfig.distanceMode);
        assertEquals(250, prefs.getInteger("coins"));
        // Back from a distance race returns to menu_play.
        back("menu_play");
        go("btnMultiplayer", "multiplayer", "btnQuit", "menu_play", "btnGarage", "garage", "btnQuit", "main",
            "btnStart", "menu_play", "btnBoutique", "boutique", "btnQuit", "main", "btnStart", "menu_play", "btnQuit", "main");
    }

    /**
     * Badges by trophy band of 500, so index t / 500 picks one; for example, 1000 picks rankGold.
     */
    static final String[] RANKS = {"rankBronze", "rankSilver", "rankGold", "rankPlatinium", "rankDiamond", "rankLegend"};

    /**
     * Requires the trophy count to appear quoted in the host description, and exactly the badge
     * named rank to be on stage.
     */
    void assertRank(int trophies, String rank) {
        assertTrue(host.describe(), host.describe().contains("\"" + trophies + "\""));
        for (String r : RANKS) assertEquals(trophies + " " + r, r.equals(rank), host.find(r) != null);
    }

    @Test
    public void multiplayerLobby() {
        start("TROPHIES", 1000);
        go("btnStart", "menu_play", "btnMultiplayer", "multiplayer");
        assertRank(1000, "rankGold");
        for (int band = 1; band <= 5; band++) {
            // Tests both edges of each band. Band 1 checks 499 (rankBronze) and 500 (rankSilver),
            // and band 5 ends at 2500, which is rankLegend.
            for (int t = 500 * band - 1; t <= 500 * band; t++) {
                prefs.putInteger("TROPHIES", t).flush();
                go("btnQuit", "menu_play", "btnMultiplayer", "multiplayer");
                assertRank(t, RANKS[t / 500]);
            }
        }
        // The leaderboard button starts an activity for a result.
        host.tap("btnLeaders");
        assertNotNull(shadowOf(app).getNextStartedActivityForResult());
        go("btnBoutique", "boutique", "btnQuit", "main", "btnStart", "menu_play", "btnMultiplayer", "multiplayer",
            "btnMultiplayerStart", "game");
        assertTrue(GameConfig.multiplayer);
    }

    @Test
    public void levelSelect() {
        // Only level 2 has a stored trophy, so level 1 shows none.
        start("levelTrophy2", true);
        go("btnStart", "menu_play", "btnSingleplayer", "level_select");
        assertNull(host.find("trophy"));
        // Left from the first level wraps to level 7 and stores 7 as currentValidLevel. Two rights
        // then go on through level 1 to level 2, where the trophy appears.
        go("btnLeft", "level_select");
        assertNotNull(host.find("level7"));
        assertNull(host.find("level1"));
        assertEquals(7, prefs.getInteger("currentValidLevel"));
        go("btnRight", "level_select", "btnRight", "level_select");
        assertNotNull(host.find("level2"));
        assertNotNull(host.find("trophy"));
        go("btnQuit", "menu_play", "btnSingleplayer", "level_select", "level2", "game");
        // trackId is zero-based, so level2 gives 1.
        assertEquals(1, screen.trackId);
        assertFalse(GameConfig.distanceMode || GameConfig.multiplayer);
    }

    @Test
    public void backEverywhere() {
        start();
        // Back from the menu, garage and boutique pages returns to main. Back from level select
        // and the multiplayer lobby returns to menu_play.
        go("btnStart", "menu_play");
        back("main");
        go("btnGarage", "garage");
        back("main");
        go("btnBoutique", "boutique", "btnRight", "boutique2");
        back("main");
        go("btnStart", "menu_play", "btnSingleplayer", "level_select");
        back("menu_play");
        go("btnMultiplayer", "multiplayer");
        back("menu_play");
        go("btnSingleplayer", "level_select", "level1", "game");
        back("menu_play");
        go("btnMultiplayer", "multiplayer", "btnMultiplayerStart", "game");
        // Backing out of a multiplayer race returns to the lobby and is scored: trophies end at
        // 330 and the win streak at -1.
        back("multiplayer");
        assertEquals(330, prefs.getInteger("TROPHIES"));
        assertEquals(-1, prefs.getInteger("Winstreak"));
        back("menu_play");
        back("main");
        // A back on main keeps the main tag, and once the main looper runs the activity is
        // finishing.
        back("main");
        ShadowLooper.idleMainLooper();
        assertTrue(app.isFinishing());
    }

    @Test
    public void pauseAndResume() throws Exception {
        start();
        List<String> calls = new ArrayList<>();
        // Both engine sound fields and the sndDrive asset are recorders, so the pause and resume
        // calls show up in calls.
        screen.driveSound = screen.motorSound = recorder(calls);
        put(screen.assets, "sndDrive.ogg", recorder(calls));
        // pause is called while a frame is drawing. The wait then gives the game time to record at
        // least two calls.
        host.whileDrawing(host.controller::pause);
        host.framesUntil(() -> calls.size() > 1, 2_000);
        assertFalse(screen.music.isPlaying());
        // Pausing stops the two engine sounds and makes no other call on them.
        assertEquals(List.of("stop", "stop"), calls);
        host.controller.resume();
        host.frame();
        assertTrue(screen.music.isPlaying());
        // Resume restarts a sound, with loop as the last recorded call.
        assertEquals("loop", calls.get(calls.size() - 1));
        float x = screen.scrollingSprites.get(0).getX();
        // A condition that never holds simply runs frames for the whole 300 budget, long enough
        // for the scrolling sprites to move.
        host.framesUntil(() -> false, 300);
        assertNotEquals(x, screen.scrollingSprites.get(0).getX(), 0);
    }
}
