package com.velnenex.monstertruck.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Start command (not in the default test run): mvn -q test -Dtest=Play -Dplay=btnStart,controlRight:60
 * Starts the game, prints each screen it reaches, and touches the listed actors in turn
 * ("name" taps it, "name:frames" holds it for that many frames).
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    private GameHost host;
    private String shown = "";

    @Test
    public void play() {
        host = new GameHost();
        host.onFrame = this::report;
        if (!host.framesUntil(() -> !host.screen().isEmpty(), 60_000)) {
            throw new AssertionError("still loading after 60 s");
        }
        for (String item : System.getProperty("play", "").split(",")) {
            if (item.isBlank()) continue;
            String[] parts = item.trim().split(":");
            String name = parts[0];
            int frames = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
            if (!host.framesUntil(() -> host.find(name) != null, 20_000)) {
                throw new AssertionError("no visible " + name + "\n" + host.describe());
            }
            System.out.println(frames > 1 ? "> hold " + name + " for " + frames + " frames" : "> tap " + name);
            String before = host.screen();
            host.hold(name, frames);
            // let a screen change start, then finish loading
            host.framesUntil(() -> !host.screen().equals(before), 1_000);
            host.framesUntil(() -> !host.screen().isEmpty(), 30_000);
        }
        host.framesUntil(() -> false, 2_000);
    }

    /** Prints the screen each time a new one is shown. */
    private void report() {
        String tag = host.screen();
        if (tag.equals(shown)) return;
        shown = tag;
        if (!tag.isEmpty()) System.out.println(host.describe());
    }
}
