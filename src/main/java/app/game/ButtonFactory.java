package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Builds actors from the .hmp layouts and loads the game's assets.
 *
 * A layout is JSON: map_width, map_height and named lists of actor entries. An entry has an
 * image, x and y of its lower-left corner in stage pixels, and optionally its own name (the
 * list's name otherwise), "button": true (gets the shared input listener) and a "body" with shape
 * (box or circle), bodyType (a BodyDef.BodyType name), density, friction, restitution, sensor,
 * angle in degrees and the ContactHandler type. Defaults: a static box of density 1, friction 0.5,
 * angle 0, type 0. The actor's size is its image's.
 */
public class ButtonFactory {
    /**
     * Box2D filter bits: the category of every body, the mask of a body that touches everything and
     * the mask of one that touches nothing (last, used by the support anchors).
     */
    public static final short[] filterData = {0x0001, (short) 0xFFFF, 0x0000};

    /** Every layout file, read for the images it uses. */
    private static final String[] LAYOUTS = {"main", "menu_play", "multiplayer_select", "level_select", "garage",
            "boutique", "boutique2", "boutique3", "game", "level", "level_desert", "level_beach", "level_jungle",
            "level_winter", "level_castle", "level_underwater"};

    /** Images that no layout names, set on actors by the code. */
    private static final String[] TEXTURES = {"ad_en.png", "boost_pressed.png", "boost_locked.png", "btnMute.png",
            "btnSignOut.png", "booster.png", "btnFinish.png", "btnRestartDistance.png", "btnRestartDistance2.png",
            "emoteHappy.png", "emoteAngry.png", "emoteHurt.png", "emoteTongue.png"};

    /** sndBg_* are music, the others sounds. */
    private static final String[] SOUNDS = {"sndBg_main0.ogg", "sndBg_main1.ogg", "sndBg_main2.ogg",
            "sndBg_desert.ogg", "sndBg_beach.ogg", "sndBg_jungle.ogg", "sndBoost.ogg", "sndDrive.ogg",
            "sndMotor.ogg", "sndSpring.ogg", "sndCompleted.ogg", "sndBoostCatch.ogg", "sndCar0.ogg", "sndCar1.ogg",
            "sndCar2.ogg", "sndCar3.ogg", "sndCar4.ogg", "sndCar5.ogg", "sndCar6.ogg", "sndContainer.ogg",
            "sndStone0.ogg", "sndStone1.ogg", "sndBulk0.ogg", "sndBulk1.ogg", "sndBulk2.ogg", "sndBulk3.ogg",
            "sndBox.ogg", "sndDiamond.ogg", "sndCoin.ogg"};

    /** A Group of the entry's actors, added to parent. */
    public static Group createGroup(String name, JsonValue json, Group parent, float offset, AssetManager assets) {
        Group group = new Group();
        createActors(name, json, group, offset, assets);
        parent.addActor(group);
        return group;
    }

    /** The entry's actors, every one with the shared input listener. */
    public static Array<CarActor> createButtons(String name, JsonValue json, Group parent, float offset, AssetManager assets) {
        return create(name, json, parent, offset, assets, true);
    }

    /** The entry's actors; only those marked "button" get the shared input listener. */
    public static Array<CarActor> createActors(String name, JsonValue json, Group parent, float offset, AssetManager assets) {
        return create(name, json, parent, offset, assets, false);
    }

    /**
     * An actor of the given size with a body centred on (x, y) in metres, added to parent. Shape 0
     * is a box, 1 a circle of diameter width.
     */
    public static CarActor createBody(String name, Group parent, float x, float y, int width, int height, int shape,
            BodyDef.BodyType bodyType, float density, float friction, float restitution, boolean sensor,
            short category, short mask) {
        CarActor actor = new CarActor(name);
        actor.setBounds(x * 32.0f - width / 2.0f, y * 32.0f - height / 2.0f, width, height);
        actor.setOrigin(width / 2.0f, height / 2.0f);
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = bodyType;
        bodyDef.position.set(x, y);
        actor.body = RaceScreen.world.createBody(bodyDef);
        actor.body.setUserData(actor);
        Shape bodyShape;
        if (shape == 1) {
            bodyShape = new CircleShape();
            bodyShape.setRadius(width / 2.0f / 32.0f);
        } else {
            PolygonShape box = new PolygonShape();
            box.setAsBox(width / 2.0f / 32.0f, height / 2.0f / 32.0f);
            bodyShape = box;
        }
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = bodyShape;
        fixtureDef.density = density;
        fixtureDef.friction = friction;
        fixtureDef.restitution = restitution;
        fixtureDef.isSensor = sensor;
        fixtureDef.filter.categoryBits = category;
        fixtureDef.filter.maskBits = mask;
        actor.body.createFixture(fixtureDef);
        bodyShape.dispose();
        parent.addActor(actor);
        return actor;
    }

    /** Queues every asset; loading.png is loaded at once for the loading screen. */
    public static void loadAll(boolean finish, AssetManager assets) {
        load(assets, "loading.png", Texture.class);
        assets.finishLoadingAsset("loading.png");
        for (String layout : LAYOUTS) {
            JsonValue json = new JsonReader().parse(Gdx.files.internal(layout + ".hmp"));
            for (JsonValue entries : json) {
                if (entries.isArray()) {
                    for (JsonValue entry : entries) {
                        load(assets, entry.getString("image"), Texture.class);
                    }
                }
            }
        }
        for (String texture : TEXTURES) {
            load(assets, texture, Texture.class);
        }
        for (String sound : SOUNDS) {
            load(assets, sound, sound.startsWith("sndBg_") ? Music.class : Sound.class);
        }
        load(assets, "number.atlas", TextureAtlas.class);
        if (finish) {
            finishLoading(assets);
        }
    }

    public static void finishLoading(AssetManager assets) {
        assets.finishLoading();
    }

    /** Queues a file once, however many layouts name it. */
    private static void load(AssetManager assets, String fileName, Class<?> type) {
        if (!assets.contains(fileName)) {
            assets.load(fileName, type);
        }
    }

    private static Array<CarActor> create(String name, JsonValue json, Group parent, float offset, AssetManager assets,
            boolean buttons) {
        Array<CarActor> actors = new Array<>();
        for (JsonValue entry : json.get(name)) {
            TextureRegion region = new TextureRegion(assets.get(entry.getString("image"), Texture.class));
            String actorName = entry.getString("name", name);
            float x = entry.getFloat("x") + offset;
            float y = entry.getFloat("y");
            int width = region.getRegionWidth();
            int height = region.getRegionHeight();
            CarActor actor;
            JsonValue body = entry.get("body");
            if (body == null) {
                actor = new CarActor(actorName, x, y, region);
                parent.addActor(actor);
            } else {
                actor = createBody(actorName, parent, (x + width / 2.0f) / 32.0f, (y + height / 2.0f) / 32.0f, width,
                        height, body.getString("shape", "box").equals("circle") ? 1 : 0,
                        BodyDef.BodyType.valueOf(body.getString("bodyType", "StaticBody")),
                        body.getFloat("density", 1.0f), body.getFloat("friction", 0.5f),
                        body.getFloat("restitution", 0.0f), body.getBoolean("sensor", false), filterData[0],
                        filterData[1]);
                actor.region = region;
                actor.type = body.getInt("type", 0);
                actor.body.setTransform(actor.body.getPosition(), body.getFloat("angle", 0.0f) * MathUtils.degreesToRadians);
            }
            if (buttons || entry.getBoolean("button", false)) {
                actor.addListener(RaceScreen.inputListener);
            }
            actors.add(actor);
        }
        return actors;
    }
}
