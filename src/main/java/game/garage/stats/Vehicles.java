package game.garage.stats;

/**
 * The game's vehicle table. Vehicles 1..15 grow stronger with their number; 13..15 are the big
 * ones.
 */
public class Vehicles {
    /** The current vehicle with its upgrades; a race reloads it with reload(preferences). */
    public static CarStats current = create(1);

    /** A fresh CarStats with the base numbers of the given vehicle. */
    public static CarStats create(int vehicle) {
        CarStats stats = new CarStats(vehicle);
        int step = vehicle - 1;
        stats.bodyName = "car" + vehicle;
        stats.frontWheelName = "wheelFront" + vehicle;
        stats.rearWheelName = "wheelRear" + vehicle;
        // Wheel centres sit near the lower corners of the body (200 x 100 px).
        stats.rearAnchorX = -70.0f;
        stats.rearAnchorY = -50.0f;
        stats.frontAnchorX = 70.0f;
        stats.frontAnchorY = -50.0f;
        stats.rearAxisY = 1.0f;
        stats.frontAxisY = 1.0f;
        stats.rearFrequency = 4.0f + 0.1f * step;
        stats.frontFrequency = 4.0f + 0.1f * step;
        stats.frontTorque = 3500.0f + 250.0f * step;
        stats.rearTorque = 2200.0f + 160.0f * step;
        stats.topSpeed = 14.0f + 0.8f * step;
        stats.tireGrip = 0.8f + 0.02f * step;
        stats.suspensionFactor = 1.0f + 0.15f * step;
        stats.type = vehicle >= 13 ? 4 : 1;
        return stats;
    }
}
