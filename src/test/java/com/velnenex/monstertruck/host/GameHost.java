package com.velnenex.monstertruck.host;

import android.opengl.GLSurfaceView;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.velnenex.monstertruck.AndroidLauncher;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.game.RaceScreen;
import util.Constants;

/** The host's part of a run: starts the activity, draws libGDX's frames as the device would, and touches actors as a finger. */
public class GameHost {
    static final int WIDTH = 1920, HEIGHT = 1440;

    private final AndroidGraphics graphics;
    private final GL10 gl10;
    public final ActivityController<AndroidLauncher> controller;
    /** Called after every frame (Play prints screen changes from it). */
    Runnable onFrame = () -> { };

    public GameHost() {
        // The media player has no real media to measure.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The screen tag is static: a start in the same JVM begins with none until its first screen.
        Constants.tag = "";
        // Every device has an Android id; Robolectric's has none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        AndroidLauncher activity = controller.get();
        graphics = (AndroidGraphics) activity.getGraphics();
        // The GL10 the surface callbacks get only has to name the GL version.
        gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (p, m, a) -> {
            if (m.getName().equals("glGetString")) return (int) a[0] == GL10.GL_VERSION ? "OpenGL ES 2.0" : "";
            Class<?> type = m.getReturnType();
            return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
        });
        graphics.onSurfaceCreated(gl10, null);
        graphics.onSurfaceChanged(gl10, WIDTH, HEIGHT);
    }

    /** One frame of libGDX's renderer, then the main looper's pending work. */
    public void frame() {
        graphics.onDrawFrame(gl10);
        ShadowLooper.idleMainLooper();
        onFrame.run();
    }

    /** Draws frames about 60 a second (timers and loading run on real threads) until done or timeout. */
    public boolean framesUntil(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            step();
        }
        return true;
    }

    /** That many frames with no touch. */
    public void frames(int frames) {
        for (int i = 0; i < frames; i++) step();
    }

    /** The BACK key, down and up, as the device hands it to libGDX's view. */
    public void back() {
        View view = graphics.getView();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private void step() {
        frame();
        try {
            Thread.sleep(16);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A lifecycle step that waits for libGDX's next frame (pause), run while another thread draws. */
    public void whileDrawing(Runnable step) {
        AtomicBoolean done = new AtomicBoolean();
        Thread drawer = new Thread(() -> {
            while (!done.get()) graphics.onDrawFrame(gl10);
        });
        drawer.start();
        try {
            step.run();
        } finally {
            done.set(true);
            try {
                drawer.join();
                // pause() also queues that frame on the view's own GL thread, which may run the
                // game's pause there: wait until its queue has drained.
                CountDownLatch drained = new CountDownLatch(1);
                ((GLSurfaceView) graphics.getView()).queueEvent(drained::countDown);
                drained.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public String screen() {
        return Constants.tag;
    }

    static Stage stage() {
        try {
            Field f = RaceScreen.class.getDeclaredField("stage");
            f.setAccessible(true);
            return (Stage) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Actors drawn now (each one and its parents visible), in drawing order. */
    public List<Actor> visibleActors() {
        List<Actor> out = new ArrayList<>();
        Stage stage = stage();
        if (stage != null) collect(stage.getRoot(), out);
        return out;
    }

    private static void collect(Group group, List<Actor> out) {
        for (Actor a : group.getChildren()) {
            if (!a.isVisible()) continue;
            out.add(a);
            if (a instanceof Group) collect((Group) a, out);
        }
    }

    /** The topmost visible actor of that name, or null. */
    public Actor find(String name) {
        Actor found = null;
        for (Actor a : visibleActors()) {
            if (name.equals(a.getName())) found = a;
        }
        return found;
    }

    public void tap(String name) {
        hold(name, 1);
    }

    /** A finger down on the actor's centre for that many frames, then up. */
    public void hold(String name, int frames) {
        Actor actor = find(name);
        if (actor == null) throw new IllegalStateException("no visible " + name + "\n" + describe());
        Stage stage = stage();
        Vector2 p = stage.stageToScreenCoordinates(actor.localToStageCoordinates(
                new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        // The finger reaches whatever is on top there: say so when that is not the actor.
        Vector2 at = stage.screenToStageCoordinates(new Vector2((int) p.x, (int) p.y));
        Actor hit = stage.hit(at.x, at.y, true);
        if (hit == null || !hit.isDescendantOf(actor)) {
            System.out.println("  (at the centre of " + name + " the finger reaches "
                    + (hit == null ? "nothing" : hit.getClass().getSimpleName() + " " + hit.getName()) + ")");
        }
        stage.touchDown((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
        frames(frames);
        stage.touchUp((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
    }

    /** The screen's tag, names of its visible actors and texts of its visible labels. */
    public String describe() {
        StringBuilder names = new StringBuilder(), texts = new StringBuilder();
        for (Actor a : visibleActors()) {
            if (a.getName() != null && !a.getName().isEmpty()) names.append(' ').append(a.getName());
            if (a instanceof Label) texts.append(" \"").append(((Label) a).getText()).append('"');
        }
        return "screen: " + screen() + "\n  actors:" + names + "\n  labels:" + texts;
    }
}
