package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Actor;

import hud.BoostEffect;

/**
 * A named, textured actor: a button, a piece of scenery, a pickup or a car. When it has a Box2D
 * body, it follows the body's position and angle at 32 pixels per metre.
 */
public class CarActor extends Actor {
    /** Pixels per metre between the stage and the physics world. */
    static final float PIXELS_PER_METRE = 32.0f;

    public TextureRegion region;
    public Body body;
    /**
     * What the body is to ContactHandler: 1 coin, 2 diamond, 3 boost, 4 opponent, 5 player, 6
     * finish, 7 to 11 obstacles, 0 anything else.
     */
    public int type;
    /** Cleared when a pickup is taken, an obstacle has just been hit or a control is disabled. */
    public boolean active = true;
    public boolean blocked;
    public boolean finished;
    public boolean rankShown;
    public boolean wasStill;
    public boolean recovering;
    public boolean slipping;
    public boolean dampened;
    public float lastX;
    public float lastSpeedSq;
    public float scrollSpeed;
    public long slipStartMs;
    public long lastEmoteMs;
    public ParticleEffect driveEffect;
    public BoostEffect boostEffect;
    private long recoveryStartMs;

    public CarActor(String name) {
        setName(name);
    }

    public CarActor(String name, float x, float y, TextureRegion region) {
        setName(name);
        this.region = region;
        setBounds(x, y, region.getRegionWidth(), region.getRegionHeight());
        setOrigin(getWidth() / 2.0f, getHeight() / 2.0f);
    }

    /**
     * Opponents are named carbot_0..2 (their wheels tf_/tR_carbot_0..2) once spawned; distance mode
     * renames its coins and diamonds "booster", which then count as boosts.
     */
    @Override
    public void setName(String name) {
        super.setName(name);
        if (name != null && name.contains("carbot_")) {
            type = 4;
        } else if ("booster".equals(name)) {
            type = 3;
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (body != null) {
            setPosition(body.getPosition().x * PIXELS_PER_METRE - getWidth() / 2.0f,
                    body.getPosition().y * PIXELS_PER_METRE - getHeight() / 2.0f);
            setRotation(body.getAngle() * MathUtils.radiansToDegrees);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        float delta = Gdx.graphics.getDeltaTime();
        if (driveEffect != null && body != null && active && body.getLinearVelocity().len2() > 1.0f) {
            driveEffect.setPosition(getX() + getOriginX(), getY());
            driveEffect.draw(batch, delta);
        }
        if (boostEffect != null && boostEffect.active) {
            boostEffect.setPosition(getX(), getY() + getOriginY());
            boostEffect.draw(batch, delta);
            if (boostEffect.isComplete()) {
                boostEffect.active = false;
            }
        }
        if (region == null) {
            return;
        }
        Color color = getColor();
        Color old = batch.getColor().cpy();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
        batch.setColor(old);
    }

    /** True when the body is left of the given world x, in metres. */
    public boolean isOffScreen(float worldX) {
        return body != null && body.getPosition().x < worldX;
    }

    /**
     * A car that has come to rest on its roof or its side: wasStill stays set until the car has
     * recovered, so the car must also be at rest now (not turning over in the air).
     */
    public boolean isCrashed() {
        if (body == null || !wasStill || body.getLinearVelocity().len2() > 0.1f) {
            return false;
        }
        float degrees = Math.abs(((body.getAngle() * MathUtils.radiansToDegrees) % 360.0f + 540.0f) % 360.0f - 180.0f);
        return degrees > 90.0f;
    }

    /**
     * For a car that is stuck: the first call starts a recovery from where it stands. It drives
     * forward for a second, then backs up for a second, in turn, until it has moved 5 m.
     */
    public boolean recoveryGoesForward() {
        long now = System.currentTimeMillis();
        if (!recovering) {
            recovering = true;
            recoveryStartMs = now;
            if (body != null) {
                lastX = body.getPosition().x;
            }
        }
        return (now - recoveryStartMs) % 2000L < 1000L;
    }
}
