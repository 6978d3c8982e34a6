package app.game;

/**
 * State shared by the screens of one run of the game.
 */
public class GameConfig {
    /** Music volume, raised a little each frame up to 0.2. */
    public static float musicVolume = 0.0f;
    /** Distance mode: each finish loads the next level. */
    public static boolean distanceMode = true;
    /** A multiplayer race against three opponents. */
    public static boolean multiplayer = false;
    /** Levels finished in a row in distance mode. */
    public static int lastLevel = 0;
    /** Opponent strength, set from the trophy count when a multiplayer race starts. */
    public static float difficulty = 1.0f;
    public static float timeScale = 1.0f;

    public static String getAchievementId(int key) {
        return "YOUR_ACHIEVEMENT_ID_" + key;
    }
}
