/*
 * Exercises game rules under Robolectric: random level and track picks, a car's crash, off-screen
 * and recovery checks, which reward buttons stay visible for given preferences and video
 * availability, building actors and Box2D bodies from a JSON layout, and the speed boost and race
 * finish. The tests change static state directly, such as the LevelParams counts, the GameConfig
 * flags and the actions on RaceScreen.stage. The layout test first starts the whole game through
 * GameHost and waits for the main screen, so that Gdx.app is the launcher and its raceScreen
 * assets are loaded.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.velnenex.monstertruck.AndroidLauncher;
import com.velnenex.monstertruck.host.GameHost;
import game.garage.stats.CarStats;
import game.garage.stats.Vehicles;
import java.lang.reflect.Proxy;
import java.util.TreeSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void levelPicksCoverZeroToCount() {
        // The counts are static and shared with every other test in the JVM, so they are saved
        // here and written back at the end.
        long[] saved = {LevelParams.countA, LevelParams.countB, LevelParams.countC, LevelParams.countD};
        LevelParams.countA = 1; LevelParams.countB = 2; LevelParams.countC = 3; LevelParams.countD = 4;
        // The fifth entry only labels the getTrackValue(2) case in the assertion messages.
        String[] keys = {"LEVEL_SKY", "LEVEL_BG", "LEVEL_ELEMENT3", "LEVEL_GROUND", ""};
        for (int k = 0; k < 5; k++) {
            TreeSet<Long> seen = new TreeSet<>();
            // With at most five possible results, 2000 draws make a value that never turns up
            // practically impossible, since the chance is about 5·(4/5)^2000.
            for (int i = 0; i < 2000; i++) seen.add(k < 4 ? LevelParams.getLevelValue(keys[k]) : LevelParams.getTrackValue(2));
            // With the counts set to 1 through 4, level key k is expected to give k+2 values:
            // LEVEL_SKY gives 0 and 1, and LEVEL_GROUND gives 0 through 4. The track pick with
            // argument 2 is expected to give four values.
            assertEquals(keys[k], k < 4 ? k + 2 : 4, seen.size());
            // Together with the size check, a lowest value of 0 and a highest of k+1 (3 for the
            // track) show that the picks fill the whole range from 0 to the count with no gaps.
            assertTrue(keys[k], seen.first() == 0 && seen.last() == (k < 4 ? k + 1 : 3));
        }
        LevelParams.countA = saved[0]; LevelParams.countB = saved[1]; LevelParams.countC = saved[2]; LevelParams.countD = saved[3];
    }

    @Test
    public void carActorCrashOffScreenAndRecovery() throws InterruptedException {
        // A world with zero gravity; the default BodyDef makes a static body, which setTransform
        // simply moves into place.
        World w = new World(new Vector2(), true);
        CarActor car = new CarActor("car1");
        car.body = w.createBody(new BodyDef());
        // The first four angles are expected to count as upright, 400 being 40 after wrapping; the
        // last four as crashed, -530 being -170.
        float[] degrees = {0, 80, -80, 400, 100, -100, 180, -530};
        for (int i = 0; i < degrees.length; i++) {
            car.body.setTransform(10, 0, degrees[i] * MathUtils.degreesToRadians);
            // With wasStill false no angle counts as a crash, so a crash needs both stillness and
            // the tilt.
            car.wasStill = false;
            assertFalse(car.isCrashed());
            car.wasStill = true;
            assertEquals(degrees[i] + "°", i >= 4, car.isCrashed());
        }
        // With the body at x 10, 11 counts as off screen and 9 does not; a car without a body is
        // not off screen even at 99.
        assertTrue(car.isOffScreen(11) && !car.isOffScreen(9) && !new CarActor("x").isOffScreen(99));
        assertTrue(car.recoveryGoesForward());
        car.body.setTransform(20, 0, 0);
        // More than a second of real time passes after the car moves from 10 to 20 before recovery
        // is queried again.
        Thread.sleep(1100);
        assertTrue(car.recovering && !car.recoveryGoesForward());
        // The recorded last position stays at the x from before the move.
        assertEquals(10, car.lastX, 0);
        w.dispose();
    }

    /**
     * Names of the visible actors in array order, separated by single spaces, for one-line
     * comparisons.
     */
    static String shown(Array<Actor> actors) {
        StringBuilder s = new StringBuilder();
        for (Actor a : actors) if (a.isVisible()) s.append(a.getName()).append(' ');
        return s.toString().trim();
    }

    @Test
    public void rewardButtonsFollowPreferencesAndVideo() {
        Preferences p = new AndroidPreferences(RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0));
        boolean[] video = {false};
        // Every GameServices method answers with video[0], so flipping that element changes
        // whether a video counts as available without building a new proxy.
        GameServices services = (GameServices) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {GameServices.class}, (o, m, a) -> video[0]);
        Array<Actor> b = new Array<>();
        // CarActor only serves here as a named actor; all of them start visible.
        for (String n : "btnLeft btncoins150 btnBuy btnTrial level1 level2 level7 trophy".split(" ")) b.add(new CarActor(n));
        RewardManager r = new RewardManager(p, null, services);
        r.loadPrizes(b, null);
        // With empty preferences and no video, only btnLeft and the first level are expected to
        // stay visible.
        assertEquals("btnLeft level1", shown(b));
        video[0] = true;
        // Vehicle 2, level 7 reached and its trophy earned; flush stores the values before refresh
        // reads them.
        p.putInteger("currentVehicle", 2).putInteger("currentValidLevel", 7).putBoolean("levelTrophy7", true).flush();
        r.refresh();
        assertEquals("btnLeft btncoins150 btnBuy btnTrial level7 trophy", shown(b));
        video[0] = false;
        r.refresh();
        // Without a video, btncoins150 and btnTrial are expected to hide while btnBuy stays.
        assertEquals("btnLeft btnBuy level7 trophy", shown(b));
        p.putBoolean("rewardedMT2", true).putInteger("currentValidLevel", 2).flush();
        r.refresh();
        // The trophy hides because only level 7 has a trophy flag.
        assertEquals("btnLeft btnBuy level2", shown(b));
    }

    @Test
    public void layoutBoostAndFinishOnAStartedGame() {
        GameHost host = new GameHost();
        assertTrue(host.framesUntil(() -> host.screen().equals("main"), 60_000));
        RaceScreen s = ((AndroidLauncher) Gdx.app).raceScreen;
        // Group a has two images, and only the second is marked as a button. Group b has a static
        // sensor body and a circular dynamic body turned by 90 degrees.
        JsonValue j = new JsonReader().parse("{a:[{image:btnStart.png,x:10,y:20},{image:btnQuit.png,name:q,x:30,y:40,button:true}],"
                + "b:[{image:coin.png,x:64,y:0,body:{type:1,sensor:true}},"
                + "{image:wheel.png,x:0,y:32,body:{shape:circle,bodyType:DynamicBody,angle:90}}]}");
        Group g = new Group();
        // The offset of 100 is added to x only, so 10 becomes 110 and 30 becomes 130. An entry
        // without a name takes the group key "a", and only the button entry gets a listener.
        Array<CarActor> a = ButtonFactory.createActors("a", j, g, 100f, s.assets);
        assertEquals("a 110.0 20.0 0 q 130.0 40.0 1", a.get(0).getName() + " " + a.get(0).getX() + " " + a.get(0).getY() + " "
                + a.get(0).getListeners().size + " " + a.get(1).getName() + " " + a.get(1).getX() + " " + a.get(1).getY() + " "
                + a.get(1).getListeners().size);
        assertTrue(a.get(1).getListeners().first() == RaceScreen.inputListener);
        // createButtons is expected to give every actor exactly one listener, whatever its button
        // flag.
        for (CarActor b : ButtonFactory.createButtons("a", j, g, 0, s.assets)) assertEquals(1, b.getListeners().size);
        Array<CarActor> b = ButtonFactory.createActors("b", j, g, 0, s.assets);
        for (int i = 0; i < 2; i++) {
            CarActor c = b.get(i);
            Texture t = s.assets.get(i == 0 ? "coin.png" : "wheel.png", Texture.class);
            Fixture f = c.body.getFixtureList().first();
            assertTrue(c.body.getUserData() == c && g.getChildren().contains(c, true));
            // Positions are in metres at 32 pixels each, centred on the image: the coin at x 64
            // ends up at (64 + width/2)/32.
            assertEquals((i == 0 ? 64 : 0) + t.getWidth() / 2f, c.body.getPosition().x * 32, 1e-3);
            assertEquals((i == 0 ? 0 : 32) + t.getHeight() / 2f, c.body.getPosition().y * 32, 1e-3);
            // type 1 is expected to give a static sensor body with actor type 1; the wheel keeps
            // type 0.
            assertEquals(i == 0 ? "StaticBody true 1" : "DynamicBody false 0", c.body.getType() + " " + f.isSensor() + " " + c.type);
            assertEquals(i * 90, c.body.getAngle() * MathUtils.radiansToDegrees, 1e-3);
            c.act(0);
            // act is expected to place the actor back at the image corner, that is, the body
            // centre less half the texture.
            assertEquals(i == 0 ? 64 : 0, c.getX(), 1e-3);
        }
        // The radius is half the width in pixels over 32, that is, width/64 metres.
        assertEquals(s.assets.get("wheel.png", Texture.class).getWidth() / 64f, b.get(1).body.getFixtureList().first().getShape().getRadius(), 1e-4);
        CarStats stats = Vehicles.create(1);
        float top = stats.topSpeed;
        RaceScreen.triggerBoost(s, stats);
        assertEquals(top * 1.5f, stats.topSpeed, 1e-4);
        // peek takes the action added last, which is the one triggerBoost queued.
        Action boost = RaceScreen.stage.getRoot().getActions().peek();
        boost.act(4.9f);
        assertEquals(top * 1.5f, stats.topSpeed, 1e-4);
        // After 5.1 seconds in total, plus one more zero-length act, the speed is expected back at
        // its original value, so the boost lasts about five seconds.
        boost.act(0.2f);
        boost.act(0);
        assertEquals(top, stats.topSpeed, 1e-4);
        s.medalsGroup = new Group();
        GameConfig.distanceMode = false;
        GameConfig.multiplayer = true;
        // A multiplayer finish is expected to award no trophy; the single-player finish that
        // follows sets levelTrophy1 and makes the medals touchable.
        new FinishRaceAction(s).act(0);
        assertFalse(s.preferences.getBoolean("levelTrophy1", false));
        GameConfig.multiplayer = false;
        new FinishRaceAction(s).act(0);
        GameConfig.distanceMode = true;
        assertTrue(s.preferences.getBoolean("levelTrophy1", false) && s.medalsGroup.isTouchable());
    }
}
