/*
 * Robolectric tests of the race screen. Each test seeds the "preferences" store, builds a
 * GameHost, finishes asset loading, waits for main and taps through to a race. It then steers the
 * player car through the host and inspects Box2D bodies, stage actors and stored preferences. The
 * helpers share host, s and p, which start sets, so start must run first. tap, until and frames
 * advance the host, while move and body change the physics world directly.
 */
package app.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.google.android.gms.ads.k;
import com.velnenex.monstertruck.host.GameHost;
import game.garage.stats.Vehicles;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RaceTest {
    /**
     * Tap paths from main into a first-level single race and into a multiplayer race.
     */
    static final String[] SINGLE = {"btnStart", "btnSingleplayer", "level1"};
    static final String[] MULTI = {"btnStart", "btnMultiplayer", "btnMultiplayerStart"};
    GameHost host;
    RaceScreen s;
    Preferences p;

    /** Presets preferences (key, Integer or Boolean pairs), starts the game and taps the buttons in turn. */
    void start(Object[] prefs, String... taps) {
        SharedPreferences.Editor ed = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0).edit();
        for (int i = 0; i < prefs.length; i += 2) {
            // Booleans stay booleans and any other value must be an Integer. The commit is
            // synchronous and happens before the host is built, so the game sees the values.
            if (prefs[i + 1] instanceof Boolean) ed.putBoolean((String) prefs[i], (Boolean) prefs[i + 1]);
            else ed.putInt((String) prefs[i], (Integer) prefs[i + 1]);
        }
        ed.commit();
        host = new GameHost();
        s = host.controller.get().raceScreen;
        s.assets.finishLoading(); // the loading screen's frames are not under test here
        assertTrue(host.framesUntil(() -> host.screen().equals("main"), 30_000));
        p = s.preferences;
        for (String t : taps) tap(t);
    }

    /**
     * Waits up to 20_000 for the actor and taps it, then waits until host.screen() is non-empty
     * again before returning.
     */
    void tap(String name) {
        assertTrue("no " + name + "\n" + host.describe(), host.framesUntil(() -> host.find(name) != null, 20_000));
        host.tap(name);
        assertTrue(host.framesUntil(() -> !host.screen().isEmpty(), 30_000));
    }

    /**
     * Fails with what and the host description if done is still false after a budget of 10_000.
     */
    void until(String what, java.util.function.BooleanSupplier done) {
        assertTrue(what + "\n" + host.describe(), host.framesUntil(done, 10_000));
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) host.frame();
    }

    void load() {
        until("game", () -> host.screen().equals("game"));
    }

    void landed() {
        // Settled means below y = 10 and moving slower than 0.1, since a len2 of 0.01 is 0.1
        // squared.
        until("landed", () -> s.playerCar.body.getPosition().y < 10 && s.playerCar.body.getLinearVelocity().len2() < 0.01f);
    }

    float x(CarActor c) {
        // Returns the Box2D position in world units, not the actor's stage x.
        return c.body.getPosition().x;
    }

    /** Moves the player's car and wheels by (dx, dy) metres. */
    void move(float dx, float dy) {
        // The car and both wheels are shifted together, so their relative positions, and the
        // joints between them, stay unchanged.
        for (CarActor c : new CarActor[] {s.playerCar, s.playerFrontWheel, s.playerRearWheel}) {
            c.body.setTransform(x(c) + dx, c.body.getPosition().y + dy, c.body.getAngle());
        }
    }

    /** Interstitials shown so far (the ad stand-in counts them). */
    int adsShown() throws ReflectiveOperationException {
        // The field is declared on the superclass of the controller's runtime class, so
        // getDeclaredField is called there.
        Field f = host.controller.get().getClass().getSuperclass().getDeclaredField("interstitialAd");
        f.setAccessible(true);
        return ((k) f.get(host.controller.get())).testShows();
    }

    String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? "" : shadowOf(d).getMessage().toString();
    }

    /** Names of the track pieces on the stage, in order (a piece repeated at once counts once). */
    List<String> pieces() {
        List<String> out = new ArrayList<>();
        for (Actor a : RaceScreen.stage.getRoot().getChildren()) {
            String n = "" + a.getName();
            // A piece name is p, an optional lowercase theme such as _desert, then digits. The ""
            // + prefix turns a null name into "null", which never matches.
            if (n.matches("p(_[a-z]+)?\\d+") && (out.isEmpty() || !out.get(out.size() - 1).equals(n))) out.add(n);
        }
        return out;
    }

    /**
     * Collects stage children with exactly this name, in stage order. Each one must be a CarActor
     * or the cast throws.
     */
    List<CarActor> named(String name) {
        List<CarActor> out = new ArrayList<>();
        for (Actor a : RaceScreen.stage.getRoot().getChildren()) {
            if (name.equals(a.getName())) out.add((CarActor) a);
        }
        return out;
    }

    CarActor body(int type, float x, float y, boolean sensor) {
        // Adds a 64 by 64 static body named "t" + type onto the stage at x, y, as a sensor if
        // asked. It then sets the type field, which is the value the pickup and obstacle tests
        // vary.
        CarActor a = ButtonFactory.createBody("t" + type, RaceScreen.stage.getRoot(), x, y, 64, 64, 0, BodyDef.BodyType.StaticBody,
                1, 0.5f, 0, sensor, ButtonFactory.filterData[0], ButtonFactory.filterData[1]);
        a.type = type;
        return a;
    }

    @Test
    public void singlePlayerRaceBuildsTheChosenLevel() throws ReflectiveOperationException {
        start(new Object[] {"currentValidLevel", 2}, "btnStart", "btnSingleplayer", "level2");
        assertEquals("game", host.screen());
        // Starting a race shows one interstitial.
        assertEquals(1, adsShown());
        assertFalse(GameConfig.distanceMode || GameConfig.multiplayer);
        assertEquals(1, s.trackId);
        assertEquals("_desert", s.musicSuffix);
        // Desert levels use gravity -10; trackLayouts shows that only level 7 differs.
        assertEquals(-10, RaceScreen.world.getGravity().y, 0);
        assertFalse(pieces().isEmpty());
        for (String piece : pieces()) assertTrue(piece, piece.startsWith("p_desert"));
        assertNotNull(host.find("finish"));
        assertEquals(0, p.getInteger("IsMultiplayerBeginner", 0));
        // The player starts near x = 7.
        assertEquals(7, x(s.playerCar), 0.5);
        assertTrue(s.aiCars.isEmpty());
    }

    @Test
    public void drivingBoostAndCamera() throws InterruptedException {
        start(new Object[] {}, SINGLE);
        landed();
        float x0 = x(s.playerCar);
        host.hold("controlLeft", 20);
        // Holding left for 20 frames moves the car back by more than half a unit.
        assertTrue(x(s.playerCar) < x0 - 0.5);
        host.hold("controlRight", 80);
        assertTrue(x(s.playerCar) > x0 + 10);
        float root = RaceScreen.stage.getRoot().getX();
        assertTrue(root < 0);
        // The camera follows the stage scroll as (960 - root) / 32; for example, a root of -320
        // gives 1280 / 32 = 40. The sky and background are offset by -root so they hold still on
        // screen.
        assertEquals((960 - root) / 32, s.camera.position.x, 0.01);
        assertEquals(-root, s.skyGroup.getX(), 0.01);
        assertEquals(-root, s.scrollingBackground.getX(), 0.01);
        // At speed the gauge needle turns past -90 degrees.
        assertTrue(host.find("compteur").getRotation() < -90);
        float spin = Math.abs(s.playerRearWheel.body.getAngularVelocity());
        float v0 = s.playerCar.body.getLinearVelocity().x;
        frames(20);
        // After the controls are released, rear wheel spin and forward speed both fall within 20
        // frames.
        assertTrue(Math.abs(s.playerRearWheel.body.getAngularVelocity()) < spin * 0.8);
        assertTrue(s.playerCar.body.getLinearVelocity().x < v0 - 2);
        float v = s.playerCar.body.getLinearVelocity().x;
        // Two quick taps use only one boost (30 to 29), because the second tap comes while the
        // first boost is active.
        host.tap("controlBoost");
        host.tap("controlBoost");
        assertEquals(29, p.getInteger("_nbBoosts"));
        assertEquals("29", s.raceController.boostLabel.getText().toString());
        assertTrue(s.playerCar.body.getLinearVelocity().x > v + 5);
        assertEquals("boost_pressed.png", s.raceController.boostControl.getUserObject());
        // After 1.5 s the boost icon returns from pressed to ready.
        Thread.sleep(1500);
        frames(1);
        assertEquals("boost.png", s.raceController.boostControl.getUserObject());
        host.tap("controlBoost");
        assertEquals(28, p.getInteger("_nbBoosts"));
        Thread.sleep(1500);
        // With no boosts left the icon locks, and a tap changes nothing.
        p.putInteger("_nbBoosts", 0).flush();
        frames(1);
        assertEquals("boost_locked.png", s.raceController.boostControl.getUserObject());
        host.tap("controlBoost");
        assertEquals(0, p.getInteger("_nbBoosts"));
        // Lifted 30 units into the air, the controls tilt the car: right spins it positive and
        // left spins it negative.
        move(0, 30);
        frames(2);
        host.hold("controlRight", 6);
        assertTrue(s.playerCar.body.getAngularVelocity() > 2);
        host.hold("controlLeft", 6);
        assertTrue(s.playerCar.body.getAngularVelocity() < -1);
    }

    @Test
    public void drivingCollectsCoins() {
        start(new Object[] {}, SINGLE);
        landed();
        // Sixty frames to the right pass three coins: 500 + 3 × 30 = 590, with 90 recorded as
        // collected. The pickup test below shows that one type-1 pickup is worth 30.
        host.hold("controlRight", 60);
        assertEquals(590, p.getInteger("coins"));
        assertEquals(90, p.getInteger("collected_coins"));
        assertEquals("590", s.raceController.coinsLabel.getText().toString());
        // The first three coins on stage are the ones collected. Each is hidden, inactive and
        // tagged collected.
        for (CarActor coin : named("coin").subList(0, 3)) {
            assertFalse(coin.isVisible() || coin.active);
            assertEquals("collected", coin.getUserObject());
        }
    }

    @Test
    public void pickupRewardsAndObstacleRearming() throws Exception {
        start(new Object[] {"mute", true}, SINGLE);
        List<String> calls = new ArrayList<>();
        // Each pickup sound is replaced by a recorder that shares one list.
        for (String sound : new String[] {"sndCoin.ogg", "sndDiamond.ogg", "sndBoostCatch.ogg"}) MenuTest.put(s.assets, sound, MenuTest.recorder(calls));
        landed();
        float x = x(s.playerCar), y = s.playerCar.body.getPosition().y;
        // Pickups of types 1, 2 and 3 placed on the car are taken at once. Coins go from 500 to
        // 530 and diamonds from 10 to 11, and with the extra type 3 after unmuting, boosts go from
        // 30 to 32.
        CarActor[] pickups = {body(1, x, y, false), body(2, x, y, false), body(3, x, y, false)};
        frames(5);
        // While muted, no pickup sound plays.
        assertEquals(List.of(), calls);
        p.putBoolean("mute", false).flush();
        body(3, x, y, false);
        frames(5);
        // After unmuting, only the one new pickup plays a sound.
        assertEquals(List.of("play"), calls);
        assertEquals(530, p.getInteger("coins"));
        assertEquals(30, p.getInteger("collected_coins"));
        assertEquals(11, p.getInteger("diamonds"));
        assertEquals(32, p.getInteger("_nbBoosts"));
        for (CarActor a : pickups) assertEquals("collected", a.getUserObject());
        CarActor[] obstacles = new CarActor[5];
        // Sensor bodies of types 7 to 11 are all inactive one frame after being placed on the car.
        // They re-arm at different times: 10 and 11 are active again by the time 7 is, while 8 and
        // 9 take longer.
        for (int t = 7; t <= 11; t++) obstacles[t - 7] = body(t, x, y, true);
        frames(1);
        for (CarActor o : obstacles) assertFalse(o.active);
        until("re-armed", () -> obstacles[0].active);
        assertTrue(obstacles[3].active && obstacles[4].active && !obstacles[1].active && !obstacles[2].active);
        until("re-armed", () -> obstacles[1].active && obstacles[2].active);
    }

    @Test
    public void raceLoadsReleaseTheirImages() {
        start(new Object[] {}, SINGLE);
        List<Pixmap> read = new ArrayList<>();
        for (String n : s.assets.getAssetNames()) {
            if (!n.matches("sky\\d\\.png")) continue;
            // Each sky texture is reloaded through a FileTextureData subclass that records every
            // Pixmap it hands out, so the test can later check that each one was disposed.
            s.assets.get(n, Texture.class).load(new FileTextureData(Gdx.files.internal(n), null, null, false) {
                @Override
                public Pixmap consumePixmap() {
                    Pixmap pixmap = super.consumePixmap();
                    read.add(pixmap);
                    return pixmap;
                }
            });
        }
        // switchScreen builds the race scene, and the last Image on the stage holds the backdrop
        // texture, which is live at this point.
        s.switchScreen("game");
        Texture backdrop = null;
        for (Actor a : RaceScreen.stage.getRoot().getChildren()) {
            if (a instanceof Image) backdrop = ((TextureRegionDrawable) ((Image) a).getDrawable()).getRegion().getTexture();
        }
        assertNotEquals(0, backdrop.getTextureObjectHandle());
        load();
        int skies = read.size();
        s.switchScreen("game");
        // The second switch disposes the previous backdrop, leaving handle 0, and reads the skies
        // again. Every pixmap read across both loads ends up disposed.
        assertEquals(0, backdrop.getTextureObjectHandle());
        load();
        assertTrue(read.size() > skies);
        for (Pixmap pixmap : read) assertTrue(pixmap.isDisposed());
    }

    @Test
    public void finishShowsResults() {
        start(new Object[] {}, SINGLE);
        landed();
        // Places the car 15 units before trackOffset / 32, the track length in world units, and
        // then drives through the finish.
        move(s.trackOffset / 32f - 15 - x(s.playerCar), 0);
        host.hold("controlRight", 60);
        assertTrue(s.medalsGroup.isVisible());
        // The last child of the results group shows place 1 from the number atlas.
        assertSame(s.numberAtlas.findRegion("1"), ((CarActor) s.medalsGroup.getChildren().peek()).region);
        assertFalse(s.playerCar.active || s.raceController.rightControl.active);
        // Finishing first stores 1 as score and resets collected_coins to 0.
        assertEquals(1, p.getInteger("score"));
        assertEquals(0, p.getInteger("collected_coins"));
        assertEquals(s.gameServices.isRewardedAdAvailable(), host.find("btnAd") != null);
        // The results ignore touches at first and become touchable later.
        assertEquals(Touchable.disabled, s.medalsGroup.getTouchable());
        until("results usable", () -> s.medalsGroup.getTouchable() == Touchable.enabled);
        assertTrue(p.getBoolean("levelTrophy1"));
        tap("btnQuit");
        assertEquals("menu_play", host.screen());
    }

    @Test
    public void inRaceButtons() {
        start(new Object[] {}, SINGLE);
        landed();
        tap("btnPause");
        // Pause freezes physics: a velocity set while paused is unchanged after 10 frames.
        assertTrue(s.paused && s.pauseGroup.isVisible());
        s.playerCar.body.setLinearVelocity(5, 0);
        frames(10);
        assertEquals(5, s.playerCar.body.getLinearVelocity().x, 0);
        tap("btnSound");
        assertTrue(p.getBoolean("mute"));
        tap("btnResume");
        assertFalse(s.paused || s.pauseGroup.isVisible());
        host.hold("controlRight", 1);
        // The roll button appears only after some driving. Tapping it lifts the car 50 units and
        // levels it.
        assertNull(host.find("btnRoll"));
        until("roll", () -> host.find("btnRoll") != null);
        float y = s.playerCar.body.getPosition().y;
        tap("btnRoll");
        assertNull(host.find("btnRoll"));
        assertEquals(y + 50, s.playerCar.body.getPosition().y, 1);
        assertEquals(0, s.playerCar.body.getAngle(), 0.05);
        // Restart adds one to restartCounter, and skip moves on to level 2, which is trackId 1.
        tap("btnRestart");
        load();
        assertEquals(1, p.getInteger("restartCounter"));
        tap("btnSkip");
        load();
        assertEquals(2, p.getInteger("currentValidLevel"));
        assertEquals(1, s.trackId);
    }

    @Test
    public void restartCounterMessages() throws ReflectiveOperationException {
        // From 3, the first restart reaches 4 and shows the free boost offer (30 to 31). The
        // second shows the tip, resets the counter and adds another boost. A third restart changes
        // neither the boosts nor the single interstitial from the race start.
        start(new Object[] {"restartCounter", 3}, SINGLE);
        tap("btnRestart");
        load();
        frames(2);
        assertTrue(dialog(), dialog().contains("free boost"));
        assertEquals(-1, p.getInteger("ShowMessageRequest"));
        assertEquals(31, p.getInteger("_nbBoosts"));
        tap("btnRestart");
        load();
        frames(2);
        assertTrue(dialog(), dialog().startsWith("Tip"));
        assertEquals(0, p.getInteger("restartCounter"));
        assertEquals(32, p.getInteger("_nbBoosts"));
        tap("btnRestart");
        load();
        assertEquals(32, p.getInteger("_nbBoosts"));
        assertEquals(1, adsShown());
    }

    @Test
    public void distanceMode() {
        // 150 coins is 50 short of the 200 fee, so nothing is charged and the tap stays on
        // menu_play.
        start(new Object[] {"coins", 150}, "btnStart", "btnModeDistance");
        assertEquals("menu_play", host.screen());
        assertTrue(dialog(), dialog().contains("50 more coins"));
        assertEquals(150, p.getInteger("coins"));
        p.putInteger("coins", 500).flush();
        tap("btnModeDistance");
        load();
        assertEquals(300, p.getInteger("coins"));
        assertTrue(GameConfig.distanceMode);
        // Distance tracks have no coins or diamonds, and every booster is type 3.
        assertTrue(named("coin").isEmpty() && named("diamond").isEmpty());
        for (CarActor b : named("booster")) assertEquals(3, b.type);
        landed();
        host.hold("controlRight", 30);
        // The shown distance is the car's stage x divided by 45, truncated. On a first run the
        // best distance equals it.
        int dist = (int) (s.playerCar.getX()) / 45;
        assertEquals(dist + " m", s.raceController.debugDistanceLabel.getText().toString());
        assertEquals("Best : " + dist + " m", s.raceController.bestDistanceLabel.getText().toString());
        // Reaching the segment end loads the next one, with lastLevel 1, trackId 1 and p_desert0
        // in the layout.
        move(s.trackOffset / 32f - 15 - x(s.playerCar), 0);
        host.hold("controlRight", 60);
        load();
        assertEquals(1, GameConfig.lastLevel);
        assertEquals(1, s.trackId);
        assertTrue(pieces().toString(), pieces().contains("p_desert0"));
        tap("btnSkip");
        assertEquals("menu_play", host.screen());
        assertTrue(p.getInteger("_currentBestDistance") > 267);
    }

    @Test
    public void multiplayerRace() {
        // 1200 trophies gives difficulty 2.0.
        start(new Object[] {"TROPHIES", 1200}, MULTI);
        assertTrue(GameConfig.multiplayer);
        assertEquals(2.0f, GameConfig.difficulty, 0);
        until("countdown", () -> host.find("starter3") != null);
        assertEquals(3, s.aiCars.size);
        Color[] tints = {Color.GREEN, Color.RED, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            assertEquals("carbot_" + i, s.aiCars.get(i).getName());
            assertFalse(s.rankLabels.get(i).getText().toString().isEmpty());
            // Each opponent is tinted halfway from white to its colour: green, red, then blue.
            assertEquals(Color.WHITE.cpy().lerp(tints[i], 0.5f), s.aiCars.get(i).getColor());
        }
        until("go", () -> s.countdownHidden);
        assertNull(host.find("starter1"));
        float x0 = x(s.aiCars.get(0));
        // After the countdown, all three opponents must pass 10 units beyond the first one's
        // start.
        until("opponents drive", () -> x(s.aiCars.get(0)) > x0 + 10 && x(s.aiCars.get(1)) > x0 + 10 && x(s.aiCars.get(2)) > x0 + 10);
        tap("btnemoteMenu");
        // Choosing one emote closes the emote menu.
        tap("btnemoteHappy");
        assertTrue(s.playerCar.lastEmoteMs > 0);
        assertNull(host.find("btnemoteAngry"));
        // btnBonus1 uses one bonus (4 to 3) and places 8 bonus1 actors. btnBonus3 raises the
        // current vehicle's top speed by half.
        tap("btnBonus1");
        assertEquals(3, p.getInteger("Bonus1"));
        assertEquals("3", s.bonusLabels.get(0).getText().toString());
        assertEquals(8, named("bonus1").size());
        float top = Vehicles.current.topSpeed;
        tap("btnBonus3");
        assertEquals(top * 1.5f, Vehicles.current.topSpeed, 0.01);
        // Back during the race is scored: trophies go from 1200 to 1180, the streak to -1 and
        // UserFru to 0.55.
        RaceScreen.stage.keyDown(Input.Keys.BACK);
        assertTrue(host.framesUntil(() -> host.screen().equals("multiplayer"), 10_000));
        assertEquals(1180, p.getInteger("TROPHIES"));
        assertEquals(-1, p.getInteger("Winstreak"));
        assertEquals(0.55f, p.getFloat("UserFru"), 0.001);
    }

    @Test
    public void finishOutcomesByRankAndStreak() {
        start(new Object[] {"premium", true}, MULTI);
        // rank, streak, trophies, UserFru before; streak, trophies, UserFru after
        float[][] cases = {{1, 2, 100, 0.3f, 3, 130, 0.46f}, {1, -3, 100, 0.3f, 1, 130, 0.26f},
            {2, 6, 990, 0.5f, 4, 1005, 0.48f}, {2, -2, 100, 0.5f, 0, 115, 0.48f}, {3, 3, 100, 0.5f, 0, 90, 0.51f},
            {3, -2, 100, 0.5f, -2, 90, 0.51f}, {4, -2, 10, 0.5f, -3, 0, 0.53f}, {4, 3, 2600, 0.5f, -1, 2580, 0.53f}};
        String[] badges = {"rankBronze", "rankSilver", "rankGold", "rankPlatinium", "rankDiamond", "rankLegend"};
        for (float[] c : cases) {
            p.putInteger("Winstreak", (int) c[1]).putInteger("TROPHIES", (int) c[2]).putFloat("UserFru", c[3]).flush();
            for (int j = 0; j < 3; j++) {
                // Rank r puts r - 1 opponents 10 units ahead and the rest 10 behind. For example,
                // row {2, 6, 990, 0.5, 4, 1005, 0.48} puts one car ahead. The streak goes from 6
                // to 4, trophies from 990 to 1005 and UserFru from 0.5 to 0.48, with medal2 shown
                // and badge 1005 / 500 = 2, rankGold.
                s.aiCars.get(j).body.setTransform(x(s.playerCar) + (j < c[0] - 1 ? 10 : -10), 10, 0);
            }
            // finishRace is called directly, so each row is scored without driving.
            s.finishRace();
            assertEquals((int) c[4], p.getInteger("Winstreak"));
            assertEquals((int) c[5], p.getInteger("TROPHIES"));
            assertEquals(c[6], p.getFloat("UserFru"), 0.001);
            for (int m = 1; m <= 3; m++) assertEquals(m == c[0], s.medalsGroup.findActor("medal" + m).isVisible());
            // Exactly one badge shows, at index trophies / 500 capped at 5; rank 4 shows no medal.
            for (int b = 0; b < 6; b++) assertEquals(b == Math.min(5, (int) c[5] / 500), s.medalsGroup.findActor(badges[b]).isVisible());
            // With premium set, the ad button stays hidden in every row.
            assertFalse(s.medalsGroup.findActor("btnAd").isVisible());
        }
    }

    @Test
    public void trackLayouts() {
        start(new Object[] {}, SINGLE);
        String[] tables = {"[p17, p4, p5, p28]", "[p2, p3, p16, p15]", "[p12, p29, p9, p18]", "[p27, p28, p6, p8]", "[p37, p11, p12, p20]"};
        // Reloading with a score of 1 to 5 walks through the beginner layouts, and
        // IsMultiplayerBeginner follows min(step + 1, 5). Step 5 checks only that the stage stays
        // at 5.
        for (int step = 0; step < 6; step++) {
            if (step > 0) {
                s.score = step;
                s.switchScreen("game");
                load();
            }
            if (step < 5) assertEquals(tables[step], pieces().toString());
            assertEquals(Math.min(step + 1, 5), p.getInteger("IsMultiplayerBeginner"));
            // The layout at step 4 holds two extra cars, each with two joints.
            if (step == 4) {
                assertEquals(2, named("car").size());
                for (CarActor car : named("car")) assertEquals(2, car.body.getJointList().size);
            }
        }
        String[] themes = {"", "_desert", "_beach", "_jungle", "_winter", "_castle", "_underwater"};
        // Level n uses theme n - 1 for its sky and first piece, and level 7 has gravity -4. Levels
        // 2 to 4 play their theme's music, and the others play music whose suffix starts with
        // _main.
        for (int level = 1; level <= 7; level++) {
            p.putInteger("currentValidLevel", level).flush();
            s.switchScreen("game");
            load();
            String theme = themes[level - 1];
            assertTrue(s.skyGroup.getChild(0).getName().matches("sky" + theme + "\\d"));
            assertTrue(pieces().get(0).matches("p" + theme + "\\d+"));
            assertEquals(level == 7 ? -4 : -10, RaceScreen.world.getGravity().y, 0);
            assertEquals(level >= 2 && level <= 4 ? theme : "_main", s.musicSuffix.substring(0, level >= 2 && level <= 4 ? theme.length() : 5));
        }
        GameConfig.distanceMode = true;
        // Each row gives lastLevel, the expected trackId and the number of the first piece. For
        // example, 27 gives trackId 6, theme _underwater and first piece p_underwater12.
        int[][] distance = {{15, 1, 8}, {21, 0, 12}, {27, 6, 12}};
        for (int[] d : distance) {
            GameConfig.lastLevel = d[0];
            s.switchScreen("game");
            load();
            assertEquals(d[1], s.trackId);
            String first = pieces().get(0);
            assertTrue(first, first.endsWith("p" + themes[d[1]] + d[2]));
        }
        GameConfig.distanceMode = false;
        GameConfig.multiplayer = true;
        // A multiplayer race at beginner stage 2 uses track 0 and the same layout as score 2.
        p.putInteger("IsMultiplayerBeginner", 2).flush();
        s.switchScreen("game");
        load();
        assertEquals(0, s.trackId);
        assertEquals(tables[2], pieces().toString());
    }
}
