package com.velnenex.monstertruck.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Start command (not in the default test run): mvn -q test -Dtest=Play -Dplay=btnStart,controlRight:60
 * Starts the game and plays the listed items in turn: "name" taps that actor, "name:frames" holds it
 * for that many frames, "wait:frames" lets frames pass with no touch, "back" presses the BACK key and
 * "dialog:TEXT" presses the button with that text on the dialog shown. Prints each screen it reaches,
 * the screen again after an item that changed it, and each dialog, toast and started activity.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    private static final int[] DIALOG_BUTTONS = {
            DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE};

    private GameHost host;
    private String shownTag = "";
    private String printed = "";
    private int dialogs;
    private int toasts;
    private boolean closed;

    @Test
    public void play() {
        host = new GameHost();
        host.onFrame = this::report;
        if (!host.framesUntil(() -> !host.screen().isEmpty(), 60_000)) {
            throw new AssertionError("still loading after 60 s");
        }
        for (String item : System.getProperty("play", "").split(",")) {
            if (item.isBlank() || closed) continue;
            String[] parts = item.trim().split(":", 2);
            String name = parts[0];
            String before = host.screen();
            if (name.equals("wait")) {
                int frames = Integer.parseInt(parts[1]);
                System.out.println("> wait " + frames + " frames");
                host.frames(frames);
            } else {
                if (name.equals("back")) {
                    System.out.println("> back");
                    host.back();
                } else if (name.equals("dialog")) {
                    System.out.println("> dialog " + parts[1]);
                    press(parts[1]);
                } else {
                    int frames = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
                    if (!host.framesUntil(() -> host.find(name) != null, 20_000)) {
                        throw new AssertionError("no visible " + name + "\n" + host.describe());
                    }
                    System.out.println(frames > 1 ? "> hold " + name + " for " + frames + " frames" : "> tap " + name);
                    host.hold(name, frames);
                }
                // let a screen change start, then finish loading
                host.framesUntil(() -> !host.screen().equals(before), 1_000);
                host.framesUntil(() -> !host.screen().isEmpty(), 30_000);
            }
            if (!host.screen().isEmpty()) print(host.describe());
        }
        host.framesUntil(() -> false, 2_000);
    }

    /** After each frame: a new screen, and each dialog, toast and activity the game has shown or started. */
    private void report() {
        String tag = host.screen();
        if (!tag.equals(shownTag)) {
            shownTag = tag;
            if (!tag.isEmpty()) print(host.describe());
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++) {
            Dialog dialog = shown.get(dialogs);
            StringBuilder line = new StringBuilder("  dialog:");
            if (dialog instanceof AlertDialog) {
                line.append(" \"").append(shadowOf((AlertDialog) dialog).getMessage()).append('"');
                for (Button button : buttons((AlertDialog) dialog)) {
                    line.append(" [").append(button.getText()).append(']');
                }
            }
            System.out.println(line);
        }
        for (; toasts < ShadowToast.shownToastCount(); toasts++) {
            System.out.println("  toast: \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        if (!closed && host.controller.get().isFinishing()) {
            closed = true;
            System.out.println("  the activity finishes: the game closes, and the items left are not played");
        }
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("  activity started: " + started.getAction()
                    + (started.getData() != null ? " " + started.getData() : "")
                    + (started.getComponent() != null ? " " + started.getComponent().getClassName() : ""));
        }
    }

    private void print(String screen) {
        if (screen.equals(printed)) return;
        printed = screen;
        System.out.println(screen);
    }

    /** Presses the button with that text on the dialog shown, once one shows it. */
    private void press(String text) {
        Button[] found = new Button[1];
        if (!host.framesUntil(() -> (found[0] = button(text)) != null, 5_000)) {
            throw new AssertionError("no dialog shows a button \"" + text + "\"");
        }
        found[0].performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Button button(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) return null;
        for (Button button : buttons((AlertDialog) dialog)) {
            if (text.contentEquals(button.getText())) return button;
        }
        return null;
    }

    /** The dialog's buttons that show (a button with no text is hidden). */
    private static List<Button> buttons(AlertDialog dialog) {
        List<Button> out = new ArrayList<>();
        for (int which : DIALOG_BUTTONS) {
            Button button = dialog.getButton(which);
            if (button != null && button.getVisibility() == View.VISIBLE) out.add(button);
        }
        return out;
    }
}
