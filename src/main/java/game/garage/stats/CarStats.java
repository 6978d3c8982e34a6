package game.garage.stats;

import com.badlogic.gdx.Preferences;

import app.game.GameConfig;

/**
 * One vehicle's numbers. Anchors are in pixels from the body's centre, torques are applied to the
 * wheels each frame while driving, speeds are in metres per second.
 */
public class CarStats {
    /** level.hmp entries of the body and its wheels. */
    public String bodyName;
    public String frontWheelName;
    public String rearWheelName;
    public float rearAnchorX;
    public float rearAnchorY;
    public float frontAnchorX;
    public float frontAnchorY;
    /** Y of the wheel joints' axis (x is 0). */
    public float rearAxisY;
    public float frontAxisY;
    /** Spring frequencies of the wheel joints, in Hz. */
    public float rearFrequency;
    public float frontFrequency;
    /** Front wheel torque. */
    public float frontTorque;
    /** Rear wheel torque. */
    public float rearTorque;
    public float topSpeed;
    /** Friction of both wheels. */
    public float tireGrip;
    /** Added to the spin a car gets in the air while driving. */
    public float suspensionFactor;
    /** 4 for big vehicles, which use the big drive effect; 1 otherwise. */
    public int type;
    /** The speedometer's reading, 0 to topSpeed. */
    public double speed;

    private int vehicle;
    private long lastRefreshMs;

    public CarStats(int vehicle) {
        this.vehicle = vehicle;
    }

    /** Raises the base numbers by the upgrade levels of this vehicle (1..20, level 1 = base). */
    public void applyUpgrades(Preferences prefs) {
        String key = "Vehicle_" + vehicle;
        applyLevels(prefs.getInteger(key + "_motor", 1), prefs.getInteger(key + "_tires", 1),
                prefs.getInteger(key + "_suspension", 1), prefs.getInteger(key + "_4x4", 1));
    }

    /**
     * Opponents get the same upgrade level on all four parts, from the difficulty set by the trophy
     * count: 1.0 gives level 1, 2.0 level 7, 4.0 level 19. A high win streak makes this opponent at
     * least 10% faster and stronger than the player, a high losing streak at most 85% of the player.
     */
    public void applyOpponentUpgrades(Preferences prefs, CarStats player, boolean winStreakHigh, boolean loseStreakHigh) {
        int level = Math.min(20, 1 + Math.round((GameConfig.difficulty - 1.0f) * 6.0f));
        applyLevels(level, level, level, level);
        if (winStreakHigh) {
            topSpeed = Math.max(topSpeed, player.topSpeed * 1.1f);
            frontTorque = Math.max(frontTorque, player.frontTorque * 1.1f);
            rearTorque = Math.max(rearTorque, player.rearTorque * 1.1f);
            tireGrip = Math.max(tireGrip, player.tireGrip);
        }
        if (loseStreakHigh) {
            topSpeed = Math.min(topSpeed, player.topSpeed * 0.85f);
            frontTorque = Math.min(frontTorque, player.frontTorque * 0.85f);
            rearTorque = Math.min(rearTorque, player.rearTorque * 0.85f);
            tireGrip = Math.min(tireGrip, player.tireGrip * 0.9f);
        }
    }

    /** Clears the speedometer. */
    public void reset() {
        speed = 0.0;
        lastRefreshMs = 0L;
    }

    /**
     * Moves the speedometer toward the car's speed. While a pedal is held it shows at least a fifth
     * of topSpeed, like an engine revving.
     */
    public void refresh(float vx, long now, boolean forwardHeld, boolean backHeld) {
        float dt = lastRefreshMs == 0L ? 0.0f : (now - lastRefreshMs) / 1000.0f;
        lastRefreshMs = now;
        double target = Math.min(Math.abs(vx), topSpeed);
        if (forwardHeld || backHeld) {
            target = Math.max(target, topSpeed * 0.2f);
        }
        speed += (target - speed) * Math.min(1.0f, dt * 8.0f);
    }

    /** Reloads this object with the current vehicle and its upgrades. */
    public void reload(Preferences prefs) {
        CarStats base = Vehicles.create(prefs.getInteger("currentVehicle", 1));
        vehicle = base.vehicle;
        bodyName = base.bodyName;
        frontWheelName = base.frontWheelName;
        rearWheelName = base.rearWheelName;
        rearAnchorX = base.rearAnchorX;
        rearAnchorY = base.rearAnchorY;
        frontAnchorX = base.frontAnchorX;
        frontAnchorY = base.frontAnchorY;
        rearAxisY = base.rearAxisY;
        frontAxisY = base.frontAxisY;
        rearFrequency = base.rearFrequency;
        frontFrequency = base.frontFrequency;
        frontTorque = base.frontTorque;
        rearTorque = base.rearTorque;
        topSpeed = base.topSpeed;
        tireGrip = base.tireGrip;
        suspensionFactor = base.suspensionFactor;
        type = base.type;
        applyUpgrades(prefs);
        reset();
    }

    /**
     * Motor: torques +5% and top speed +2% per level. Tires: friction +0.01 per level. Suspension:
     * air spin +0.1 per level. 4x4: the rear torque closes on the front one, equal at level 20.
     */
    private void applyLevels(int motor, int tires, int suspension, int fourByFour) {
        frontTorque *= 1.0f + 0.05f * (motor - 1);
        rearTorque *= 1.0f + 0.05f * (motor - 1);
        rearTorque += (frontTorque - rearTorque) * (fourByFour - 1) / 19.0f;
        topSpeed *= 1.0f + 0.02f * (motor - 1);
        tireGrip += 0.01f * (tires - 1);
        suspensionFactor += 0.1f * (suspension - 1);
    }
}
