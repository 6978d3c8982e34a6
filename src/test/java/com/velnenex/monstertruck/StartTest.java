/*
 * Checks that a fresh start reaches the main screen within a minute, and that each of the twelve
 * listed buttons is named in main.hmp and shown as a visible actor.
 */
package com.velnenex.monstertruck;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.velnenex.monstertruck.host.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** The buttons SceneLoadTask asks main.hmp for. */
    private static final String[] BUTTONS = {"btnStart", "btnSign", "btnLeaders", "btnSound", "btnQuit",
        "btnGarage", "btnBoutique", "btnFacebook", "btnGames", "btnRate", "btnHelp", "btnInfos"};

    @Test
    public void startReachesMainMenu() {
        GameHost host = new GameHost();
        assertTrue("no main menu\n" + host.describe(), host.framesUntil(() -> host.screen().equals("main"), 60_000));
        // Checking the layout text first tells a name missing from main.hmp apart from a button
        // that exists but isn't drawn.
        String layout = Gdx.files.internal("main.hmp").readString();
        for (String name : BUTTONS) {
            assertTrue(name + " missing from main.hmp", layout.contains(name));
            assertNotNull(name + " not visible\n" + host.describe(), host.find(name));
        }
    }
}
