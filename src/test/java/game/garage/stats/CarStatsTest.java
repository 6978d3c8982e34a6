/*
 * Checks the car stats that Vehicles.create builds against upgrade levels kept in Android-backed
 * libGDX preferences. The first test covers the upgrade table, the order of vehicles and reload
 * from the saved current vehicle. The second covers opponent upgrades, which follow the static
 * GameConfig.difficulty and two boolean flags. The third covers the speed reading that refresh
 * derives. Helpers write levels under "Vehicle_<n>_<part>" keys and compare five numeric stats
 * within 1e-3.
 */
package game.garage.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.game.GameConfig;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CarStatsTest {
    static Preferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE, and the store is named "preferences".
        return new AndroidPreferences(RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0));
    }

    /**
     * Flushes the writes, so a later applyUpgrades or reload reads them from the same store.
     */
    static void levels(Preferences p, int n, int motor, int tires, int susp, int fx4) {
        String k = "Vehicle_" + n;
        p.putInteger(k + "_motor", motor).putInteger(k + "_tires", tires).putInteger(k + "_suspension", susp).putInteger(k + "_4x4", fx4).flush();
    }

    /**
     * Only the five numbers are compared; names and speed are checked on their own.
     */
    static void same(CarStats a, CarStats b) {
        float[] x = {a.frontTorque, a.rearTorque, a.topSpeed, a.tireGrip, a.suspensionFactor};
        float[] y = {b.frontTorque, b.rearTorque, b.topSpeed, b.tireGrip, b.suspensionFactor};
        for (int i = 0; i < x.length; i++) assertEquals("number " + i, x[i], y[i], 1e-3);
    }

    @Test
    public void upgradesTableAndReload() {
        Preferences p = prefs();
        CarStats base = Vehicles.create(2), s = Vehicles.create(2);
        // Nothing is stored for vehicle 2 yet, so applyUpgrades must leave every stat at its base
        // value.
        s.applyUpgrades(p);
        same(base, s);
        levels(p, 2, 20, 20, 11, 20);
        // Vehicle 3's levels are written too; the asserts that follow still hold only if vehicle 2
        // reads its own keys.
        levels(p, 3, 20, 1, 1, 1);
        s.applyUpgrades(p);
        // With levels 20, 20, 11 and 20, front torque must be 1.95 times base and equal rear
        // torque. Top speed must be 1.38 times base, grip 0.19 more and suspension 1 more.
        assertEquals(base.frontTorque * 1.95f, s.frontTorque, 0.01);
        assertEquals(s.frontTorque, s.rearTorque, 0.01);
        assertEquals(base.topSpeed * 1.38f, s.topSpeed, 1e-3);
        assertEquals(base.tireGrip + 0.19f, s.tireGrip, 1e-4);
        assertEquals(base.suspensionFactor + 1f, s.suspensionFactor, 1e-4);
        // For n from 1 to 14, the next vehicle must beat n in both torques and top speed. Names
        // must follow car<n>, and type is 4 from vehicle 13 on: n=12 gives "car12 wheelFront12
        // wheelRear12 1".
        for (int n = 1; n < 15; n++) {
            CarStats a = Vehicles.create(n), b = Vehicles.create(n + 1);
            assertTrue(b.frontTorque > a.frontTorque && b.rearTorque > a.rearTorque && b.topSpeed > a.topSpeed);
            assertEquals("car" + n + " wheelFront" + n + " wheelRear" + n + " " + (n >= 13 ? 4 : 1),
                    a.bodyName + " " + a.frontWheelName + " " + a.rearWheelName + " " + a.type);
        }
        p.putInteger("currentVehicle", 3).flush();
        CarStats r = Vehicles.create(1), want = Vehicles.create(3);
        want.applyUpgrades(p);
        r.speed = 9;
        // Reload must turn vehicle 1 into saved vehicle 3 with its stored levels (20, 1, 1, 1) and
        // clear speed 9 to 0; a second call must change nothing.
        r.reload(p);
        r.reload(p);
        same(want, r);
        assertEquals("car3 wheelRear3 0.0", r.bodyName + " " + r.rearWheelName + " " + r.speed);
    }

    @Test
    public void opponentsFollowDifficultyAndStreaks() {
        Preferences p = prefs();
        float[] difficulty = {1f, 2f, 4f};
        int[] level = {1, 7, 19};
        for (int i = 0; i < 3; i++) {
            GameConfig.difficulty = difficulty[i];
            CarStats o = Vehicles.create(5), want = Vehicles.create(5);
            o.applyOpponentUpgrades(p, Vehicles.create(15), false, false);
            // The levels are written after the opponent call, so want reads them: difficulty 1, 2
            // and 4 must equal levels 1, 7 and 19 on every part.
            levels(p, 5, level[i], level[i], level[i], level[i]);
            want.applyUpgrades(p);
            same(want, o);
        }
        // The difficulty is static, so it is set back to 1 before the flag cases.
        GameConfig.difficulty = 1f;
        CarStats weak = Vehicles.create(1), strong = Vehicles.create(15);
        weak.applyOpponentUpgrades(p, strong, true, false);
        assertTrue(weak.topSpeed >= strong.topSpeed * 1.1f && weak.frontTorque >= strong.frontTorque * 1.1f
                && weak.rearTorque >= strong.rearTorque * 1.1f && weak.tireGrip >= strong.tireGrip);
        // Weak is built again because the call above changed it.
        strong.applyOpponentUpgrades(p, Vehicles.create(1), false, true);
        weak = Vehicles.create(1);
        assertTrue(strong.topSpeed <= weak.topSpeed * 0.85f && strong.frontTorque <= weak.frontTorque * 0.85f
                && strong.rearTorque <= weak.rearTorque * 0.85f && strong.tireGrip < weak.tireGrip);
    }

    @Test
    public void speedometerFollowsTheCar() {
        CarStats s = Vehicles.create(1);
        // Traced readings: the first refresh gives 0. Speed 100 is capped at topSpeed. The
        // stop-flagged call gives 0.2 of topSpeed. Speed -5 reads 5, and 10 ms later at rest the
        // reading falls to 4.6.
        double[] want = {0, s.topSpeed, s.topSpeed * 0.2f, 5, 4.6};
        float[] vx = {5, 100, 0, -5, 0};
        long[] at = {1000, 2000, 3000, 4000, 4010};
        for (int i = 0; i < 5; i++) {
            s.refresh(vx[i], at[i], false, i == 2);
            assertEquals("reading " + i, want[i], s.speed, 1e-3);
        }
        s.reset();
        s.refresh(9, 9000, true, false);
        assertEquals(0, s.speed, 0);
    }
}
