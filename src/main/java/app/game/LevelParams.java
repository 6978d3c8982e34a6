package app.game;

import com.badlogic.gdx.math.MathUtils;

/**
 * Variant counts of the current theme's level file, each an inclusive upper bound, and random
 * picks within them. The defaults are those of level.hmp (track 0).
 */
public class LevelParams {
    /** Sky variants. */
    public static long countA = 0L;
    /** Background variants. */
    public static long countB = 0L;
    /** Track piece ids. */
    public static long countC = 37L;
    /** Ground variants. */
    public static long countD = 0L;

    /** LEVEL_SKY, LEVEL_BG, LEVEL_GROUND, or LEVEL_ELEMENT0..3 for a track piece. */
    public static long getLevelValue(String key) {
        if (key.equals("LEVEL_SKY")) {
            return MathUtils.random(countA);
        }
        if (key.equals("LEVEL_BG")) {
            return MathUtils.random(countB);
        }
        if (key.equals("LEVEL_GROUND")) {
            return MathUtils.random(countD);
        }
        return MathUtils.random(countC);
    }

    /** A track piece for a multiplayer race on the given track. */
    public static long getTrackValue(long trackId) {
        return MathUtils.random(countC);
    }
}
