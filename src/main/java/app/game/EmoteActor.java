package app.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/**
 * An emote shown above a car for 2 seconds, fading out over the last half second. update() keeps
 * it over the car; once the time is up it removes itself and sets finished.
 */
public class EmoteActor extends Actor {
    private static final long DURATION_MS = 2000L;

    public boolean finished;
    private final TextureRegion region;
    private final CarActor car;
    private final long startMs;

    public EmoteActor(TextureRegion region, CarActor car, double scale) {
        this.region = region;
        this.car = car;
        this.startMs = System.currentTimeMillis();
        setSize((float) (region.getRegionWidth() * scale), (float) (region.getRegionHeight() * scale));
        setTouchable(Touchable.disabled);
        update();
    }

    public void update() {
        // Centred over the car, 10 px above its top.
        setPosition(car.getX() + (car.getWidth() - getWidth()) / 2.0f, car.getY() + car.getHeight() + 10.0f);
        long elapsed = System.currentTimeMillis() - startMs;
        if (elapsed > DURATION_MS - 500L) {
            getColor().a = Math.max(0.0f, (DURATION_MS - elapsed) / 500.0f);
        }
        if (elapsed >= DURATION_MS && !finished) {
            finished = true;
            remove();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        Color old = batch.getColor().cpy();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        batch.draw(region, getX(), getY(), getWidth(), getHeight());
        batch.setColor(old);
    }
}
