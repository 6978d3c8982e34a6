/*
 * Runs every screen of a Box2D racing game from one libGDX ApplicationAdapter, and render branches
 * each frame on Constants.tag. switchScreen calls resetRace to clear the stage and queue all
 * bodies and joints, then schedules sceneLoadTask to build the screen named in pendingScreen. In a
 * race, render turns HUD input flags into wheel torque, steers up to three AI cars, steps the
 * world by a fixed 1/30 s and follows the player until finishRace scores the run. Progress lives
 * in one shared Preferences store, and bodies and joints are destroyed only at the end of render
 * while the world is unlocked.
 */
package app.game;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.WheelJointDef;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.StreamUtils;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.velnenex.monstertruck.notifications.NotificationScheduler;
import hud.HudOverlay;
import game.garage.stats.CarStats;
import game.garage.stats.Vehicles;
import util.Constants;

import java.io.BufferedReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * The RaceScreen is used to control the game itself.
 */
public class RaceScreen extends ApplicationAdapter {

    /**
     * Shared with other classes of the package as statics. The stage draws in a 1920 by 1440
     * virtual space where 32 pixels make one physics meter, which is why camera positions and
     * joint anchors are divided by 32.
     */
    static Stage stage;
    /**
     * Gravity is -10 on y. Every render branch except the loading one advances it by the same 1/30
     * s, however long the frame actually took.
     */
    static World world;
    static InputListener inputListener;
    /**
     * Set in resize to the factor that scales the 1920 by 1440 virtual screen onto the window.
     * updateCameraBounds divides the viewport gutters by it to turn them back into stage pixels.
     */
    static float screenScale;
    /**
     * Deferred destruction queue. Box2D forbids destroying bodies while the world is locked inside
     * a step or a contact callback, so callers add bodies here and render drains the queue once
     * world.isLocked() is false.
     */
    static Array<Body> bodiesToDestroy;
    /**
     * Drained before bodiesToDestroy in the same pass. Destroying a body also removes its joints,
     * and a joint must not be destroyed twice.
     */
    static Array<Joint> jointsToDestroy;

    CarActor bonusButton3;
    Label.LabelStyle whiteLabelStyle;
    Label.LabelStyle blackLabelStyle;
    boolean signedIn;
    Label coinsLabel;
    Preferences preferences;
    Label diamondsLabel;
    Box2DDebugRenderer debugRenderer;
    /**
     * Hex colour string parsed each race frame with Color.valueOf to set the clear colour. While
     * it is null the clear colour is left as it is, and resetRace sets it back to null.
     */
    String backgroundColorHex;
    SpriteBatch batch;
    int screenWidth;
    int screenHeight;
    Viewport viewport;
    boolean paused;
    /**
     * Contact list handed to the acceleration methods for the player. When it is empty they set
     * the car body's angular velocity directly instead of relying on ground contact.
     */
    List contactList;
    /**
     * One contact list per AI car, indexed like aiCars. create makes three of them and
     * spawnVehicles clears them on each spawn.
     */
    Array<List> aiContactLists;
    CarActor countdownOne;
    /**
     * Stats for the three AI opponents, indexed like aiCars. They are rebuilt only when
     * spawnVehicles is asked for opponents.
     */
    private List<CarStats> vehicleConfigs;
    CarActor countdownTwo;
    CarActor countdownThree;
    CarActor signButton;
    CarActor soundButton;
    CarActor pauseButton;
    /**
     * Per-AI period in seconds between boosts, set to 8..32 by startGame for multiplayer.
     * updateAiCar boosts when the wall-clock second modulo the period equals half the period plus
     * one.
     */
    Array<Integer> boostPeriods;
    /**
     * Per-AI period in seconds, 10..24, that decides when updateAiCar may show a random emote for
     * that car.
     */
    Array<Integer> emotePeriods;
    Group pauseGroup;
    /**
     * Stage coordinates of the screen's bottom-left corner, recomputed each race frame and passed
     * to the HUD.
     */
    Vector2 stageBottomLeft;
    Label debugLabel;
    AssetManager assets;
    ProgressBar loadingBar;
    Texture loadingBackdrop;
    OrthographicCamera camera;
    JsonValue levelData;
    /**
     * Horizontal track size term. updateCameraBounds derives the far scroll limit from 1920 minus
     * it, and the menu screens centre the root on half of it.
     */
    float trackOffset;
    /**
     * Name of the screen the scheduled sceneLoadTask is to build. switchScreen writes it just
     * before scheduling.
     */
    String pendingScreen;
    /**
     * Track height in stage pixels. The menu, garage and shop screens centre the root vertically
     * with (1440 - trackHeight) / 2.
     */
    float trackHeight;
    /**
     * Four labels. Indices 0..2 name the AI cars and index 3 reads YOU for the player. During the
     * countdown they list the racers; on finishing they get a rank prefix such as "2. " and move
     * to the left edge.
     */
    Array<Label> rankLabels;
    /**
     * minCameraX..maxCameraX and minCameraY..maxCameraY bound the stage root's position while it
     * follows the player. All four are set in updateCameraBounds.
     */
    float minCameraX;
    Group medalsGroup;
    float maxCameraX;
    Group parallaxGroup;
    float minCameraY;
    Group skyGroup;
    float maxCameraY;
    Group scrollingBackground;
    Random random;
    TextureAtlas numberAtlas;
    /**
     * Background actors that drift left by their own scrollSpeed each frame. Each jumps back to x
     * 1920 once it is fully off the left edge.
     */
    Array<CarActor> scrollingSprites;
    CarActor emoteMenuButton;
    Sound driveSound;
    CarActor emoteHappyButton;
    Sound motorSound;
    CarActor emoteAngryButton;
    Sound springSound;
    CarActor emoteTongueButton;
    CarActor restartButton;
    CarActor emoteHurtButton;
    CarActor skipButton;
    CarActor bonusButton1;
    CarActor rollButton;
    CarActor bonusButton2;
    /**
     * A single task instance reused for every screen change. resetRace cancels it, so a pending
     * load never runs after a newer request.
     */
    Timer.Task sceneLoadTask;
    /**
     * HUD that owns the left, right and boost controls, the input flags render reads each frame,
     * and the particle effects attached to cars.
     */
    HudOverlay raceController = null;
    /**
     * Emote actors that render updates, and removes once finished, only while multiplayer is on.
     */
    Array<EmoteActor> effects = null;
    Music music = null;
    /**
     * Suffix that playMusic combines into sndBg<suffix>.ogg to choose the background track.
     */
    String musicSuffix = "_main0";
    Array unusedList = null;
    CarActor playerCar = null;
    Array<CarActor> aiCars = null;
    Array<CarActor> aiRearWheels = null;
    Array<CarActor> aiFrontWheels = null;
    CarActor playerRearWheel = null;
    CarActor playerFrontWheel = null;
    /**
     * Levels completed in single-level mode. It is loaded from the score preference and raised by
     * one in finishRace, and trySaveScore persists it only when it beats the stored value.
     */
    int score = 0;
    /**
     * Multiplayer countdown state. countdownStarted is set when countdownThree first shows,
     * countdownStartMs holds that moment, and countdownHidden ends the countdown after 3 s so
     * racing can begin. startGame resets all three.
     */
    boolean countdownHidden = false;
    boolean countdownStarted = false;
    long countdownStartMs = 0L;
    /**
     * Cleared by pause and set by resume. While it is false, the music volume does not rise and
     * neither engine sound starts.
     */
    boolean musicActive = true;
    /**
     * Set by loadAssets. While it is false, the fallback branch of render keeps polling the asset
     * manager.
     */
    boolean assetsLoaded = false;
    /**
     * Twelve labels built by createGarageLabels: 0 is the price, 1..8 hold level and cost per
     * upgrade, 9 the boost count, 10 the boost price and 11 the trial text. refreshGarage fills
     * them by those indices.
     */
    Array<Label> garageLabels = null;
    /**
     * Stat labels that refreshGarage fills with acceleration, max speed, grip and control.
     */
    Array<Label> statLabels = null;
    Array<Label> bonusLabels = null;
    Group garageGroup = null;
    /**
     * Milliseconds the player has stood still. It is -1 until the first input, is reset on motion
     * and grows by the frame delta; above 1100 ms it may reveal rollButton.
     */
    long idleTimeMs = -1L;
    /**
     * Track number. Track 6 gives every car the underwater drive effect.
     */
    long trackId = 1L;
    /**
     * Intro timer. It is -1 when off; a positive value counts the seconds of black screen held
     * while an interstitial ad shows. startGame starts it and updateIntro ends it.
     */
    float introElapsed = -1.0f;
    public RewardManager rewardManager = null;
    GameServices gameServices;
    public NotificationScheduler notifications;

    /**
     * Keeps the platform services and the notification scheduler. All other setup waits for
     * create.
     */
    public RaceScreen(GameServices gameServices, NotificationScheduler notifications) {
        this.gameServices = gameServices;
        this.notifications = notifications;
    }

    /**
     * Rebuilds the player's vehicle from the saved currentVehicle (default 1) at (25, 30) meters,
     * with no opponents. Any existing player car is replaced.
     */
    static void spawnCurrentVehicle(RaceScreen screen) {
        screen.spawnVehicles(Vehicles.create(screen.preferences.getInteger("currentVehicle", 1)), 25.0f, 30.0f, false);
    }

    /**
     * Routes the BACK key by the current screen tag. main exits the app, the race returns to
     * multiplayer or menu_play, garage and boutique screens go to main, and level_select,
     * multiplayer and menu_play step back to the previous menu. Tags not listed do nothing.
     */
    final void handleBack() {
        if (Constants.tag.equals("main")) {
            Gdx.app.exit();
        } else if (Constants.tag.equals("game")) {
            if (GameConfig.multiplayer) {
                // Leaving an unfinished multiplayer race costs the player. The streak and trophies
                // change as for last place, but UserFru rises by 0.05 instead of 0.03.
                if (playerCar != null && !playerCar.finished) {
                    int trophies = preferences.getInteger("TROPHIES", 350);
                    int winstreak = preferences.getInteger("Winstreak", 0);
                    // A losing streak grows by one more negative step and any other streak becomes
                    // -1. For example, -2 becomes -3 and 4 becomes -1.
                    int newWinstreak = winstreak < 0 ? winstreak - 1 : -1;
                    preferences.putInteger("Winstreak", newWinstreak);
                    // Trophies drop by 20 and are floored at zero, so 10 trophies become 0, not
                    // -10.
                    trophies -= 20;
                    if (trophies < 0) {
                        trophies = 0;
                    }
                    preferences.putInteger("TROPHIES", trophies);
                    float fru = preferences.getFloat("UserFru", 0.5F) + 0.05F;
                    preferences.putFloat("UserFru", fru);
                    preferences.flush();
                }
                switchScreen("multiplayer");
            } else {
                switchScreen("menu_play");
            }
        } else if (Constants.tag.equals("garage")) {
            switchScreen("main");
        } else if (Constants.tag.contains("boutique")) {
            switchScreen("main");
        } else if (Constants.tag.equals("level_select")) {
            switchScreen("menu_play");
        } else if (Constants.tag.equals("multiplayer")) {
            switchScreen("menu_play");
        } else if (Constants.tag.equals("menu_play")) {
            switchScreen("main");
        }
    }

    /**
     * Builds the coin and diamond labels from the saved balances (defaults 500 and 10) near the
     * top of the virtual screen, with a 3x font. They are not added to the stage here, and
     * refreshCurrencyLabels keeps their text current.
     */
    final void createCurrencyLabels() {
        coinsLabel = new Label(Integer.toString(this.preferences.getInteger("coins", 500)), this.whiteLabelStyle);
        coinsLabel.setBounds(870.0f, 1060.0f, 1000.0f, 100.0f);
        coinsLabel.setFontScale(3.0f, 3.0f);
        diamondsLabel = new Label(Integer.toString(this.preferences.getInteger("diamonds", 10)), this.whiteLabelStyle);
        diamondsLabel.setBounds(870.0f, 1010.0f, 1000.0f, 100.0f);
        diamondsLabel.setFontScale(3.0f, 3.0f);
    }

    /**
     * While the intro timer runs, holds a black screen with the root at the origin. Once 1.5 s
     * have passed and neither a rewarded nor an interstitial ad is showing, it ends the timer and
     * shows pending messages. With no timer running, pending messages are checked every frame.
     */
    private void updateIntro() {
        if (introElapsed > 0.0f) {
            if (!gameServices.isShowingRewardedAd() && !gameServices.isShowingInterstitial() && introElapsed > 1.5) {
                introElapsed = -1.0f;
                handleMessageRequest();
            } else {
                Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                if (stage != null && camera != null) {
                    stage.getRoot().setPosition(0.0f, 0.0f);
                    // The camera centre in meters is the virtual centre (960, 720) minus the root
                    // offset, divided by 32 pixels per meter. With the root at the origin that
                    // gives (30, 22.5).
                    camera.position.set((960.0f - stage.getRoot().getX()) / 32.0f, (720.0f - stage.getRoot().getY()) / 32.0f, 0.0f);
                    camera.update();
                }
                float elapsed = introElapsed;
                // The timer advances by the raw frame delta, without the 0.02 s cap that stage
                // actions use.
                introElapsed = Gdx.graphics.getDeltaTime() + elapsed;
            }
        } else {
            handleMessageRequest();
        }
    }

    /**
     * Gives each of the three AI cars a chance to emote. playRandomEmote fires with 20%
     * probability per call, and spawnEmote limits each car to one emote every 2.5 s.
     */
    final void triggerEmotes() {
        int i = 0;
        while (i < 3) {
            playRandomEmote(i);
            ++i;
        }
    }

    /**
     * Refreshes the garage text for the saved current vehicle, and does nothing without
     * garageLabels or garageGroup. A vehicle that is neither owned nor on a rewarded trial shows
     * only its price and hides the upgrade panel. Otherwise it fills in upgrade levels and costs,
     * the boost count and price, and a trial note.
     */
    final void refreshGarage() {
        if (garageLabels == null) {
            return;
        }
        if (garageGroup == null) {
            return;
        }

        if (this.statLabels != null) {
            // The stats are rebuilt with the player's saved upgrades applied, so the numbers shown
            // match what the race will use.
            CarStats stats = Vehicles.create(preferences.getInteger("currentVehicle", 1));
            stats.applyUpgrades(preferences);
            NumberFormat formatter = new DecimalFormat("0.00");
            // Displayed values are scaled from the raw stats: frontTorque/100, topSpeed×3,
            // tireGrip×70 and suspensionFactor×2+50, each formatted to two decimals. For example,
            // a topSpeed of 20 shows 60.00.
            this.statLabels.get(0).setText("Acceleration : " + formatter.format(stats.frontTorque / 100.0f));
            this.statLabels.get(1).setText("Max speed    : " + formatter.format(stats.topSpeed * 3.0f));
            this.statLabels.get(2).setText("Grip : " + formatter.format(stats.tireGrip * 70.0f));
            this.statLabels.get(3).setText("Control : " + formatter.format(stats.suspensionFactor * 2.0f + 50.0f));
        }

        garageGroup.setVisible(false);
        int currentVehicle = preferences.getInteger("currentVehicle", 1);
        String vehicleKey = "Vehicle_" + currentVehicle;
        // Vehicle 1 counts as owned when no ownership flag has been saved. Every other vehicle
        // needs Vehicle_<n>_owned.
        boolean isOwned = preferences.getBoolean(vehicleKey + "_owned", currentVehicle == 1);
        boolean isRewarded = preferences.getBoolean("rewardedMT" + currentVehicle, false);

        if (!isOwned && !isRewarded) {
            // The price is 750 coins per vehicle number, so vehicle 4 shows 3000. Every other
            // label is blanked.
            this.garageLabels.get(0).setText(currentVehicle * 750);
            int i = 1;
            while (i < this.garageLabels.size) {
                this.garageLabels.get(i).setText("");
                ++i;
            }
            return;
        }

        garageGroup.setVisible(true);
        Array<String> keys = new Array<>();
        keys.add("_motor");
        keys.add("_tires");
        keys.add("_suspension");
        keys.add("_4x4");
        // A rewarded trial shows the price, but the ownership check that follows clears it, so an
        // owned vehicle never shows one.
        if (isRewarded) {
            (this.garageLabels.get(0)).setText(currentVehicle * 750);
        }
        if (isOwned) {
            (this.garageLabels.get(0)).setText("");
        }

        int i = 1;
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String keySuffix = iterator.next();
            int currentValue = preferences.getInteger(vehicleKey + keySuffix, 1);
            // The next upgrade costs (level+1)×level×50/2. Level 1 costs 50, level 3 costs 300 and
            // level 19 costs 9500.
            int upgradeCost = (currentValue + 1) * (currentValue * 50) / 2;
            // Each upgrade uses two labels: i shows the level out of 20 and i+1 the next cost,
            // then i advances by two. After the four keys, i is 9.
            int n = i + 1;
            (this.garageLabels.get(i)).setText(Integer.toString(currentValue) + "/20");
            // Level 20 and above is capped, so the cost label reads MAX.
            if (currentValue >= 20) {
                i = n + 1;
                (this.garageLabels.get(n)).setText("MAX");
            } else {
                i = n + 1;
                (this.garageLabels.get(n)).setText(Integer.toString(upgradeCost));
            }
        }

        // Labels 9 and 10 hold the boost count (default 30) and the fixed boost price of 150.
        // Label 11 then shows the trial note.
        int nbBoosts = preferences.getInteger("_nbBoosts", 30);
        int labelIndex = i + 1;
        (this.garageLabels.get(i)).setText(nbBoosts);
        i = labelIndex + 1;
        (this.garageLabels.get(labelIndex)).setText("150");

        // The trial note shows only for a vehicle that is on a trial and not owned.
        if (isRewarded && !isOwned) {
            (this.garageLabels.get(i)).setText("Trial unlocked for 1 hour !");
        } else {
            (this.garageLabels.get(i)).setText("");
        }
    }

    /**
     * Builds all long-lived objects once. These are collections sized for three AI cars, label
     * styles, rank labels, preferences, the reward manager, camera, viewport, physics world and
     * stage. It ends by showing the loading screen with a progress bar; the fallback branch of
     * render finishes loading and switches to main.
     */
    @Override
    public void create() {
        this.random = new Random();
        this.loadingBar = null;
        this.assets = new AssetManager();
        this.effects = new Array<>();
        this.aiFrontWheels = new Array<>(true, 3);
        this.aiRearWheels = new Array<>(true, 3);
        this.aiCars = new Array<>(true, 3);
        this.vehicleConfigs = new ArrayList<>();
        this.emotePeriods = new Array<>();
        this.boostPeriods = new Array<>();
        this.rankLabels = new Array<>(true, 4);
        this.contactList = new ArrayList<>();
        this.aiContactLists = new Array<>();
        // Three slots, one per AI opponent, so aiContactLists, emotePeriods and boostPeriods can
        // be indexed by car number minus one from the start.
        int i = 0;
        while (i < 3) {
            this.aiContactLists.add(new ArrayList());
            this.emotePeriods.add(0);
            this.boostPeriods.add(0);
            ++i;
        }
        this.batch = new SpriteBatch();
        inputListener = new GameInputListener(this);
        new ScreenInit();
        bodiesToDestroy = new Array<>();
        jointsToDestroy = new Array<>();
        this.screenWidth = Gdx.graphics.getWidth();
        this.screenHeight = Gdx.graphics.getHeight();
        this.assets = new AssetManager();
        // Catching Android's BACK key stops the system from closing the app, so
        // handleBack can route it.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        this.scrollingSprites = new Array<>();
        this.idleTimeMs = -1;
        // The game starts in distance mode, single player, at level 0. startGame overwrites these
        // when a race is chosen.
        GameConfig.distanceMode = true;
        GameConfig.multiplayer = false;
        GameConfig.lastLevel = 0;
        this.whiteLabelStyle = new Label.LabelStyle();
        this.whiteLabelStyle.font = new BitmapFont();
        // Linear filtering keeps the default bitmap font smooth when it is drawn at 3x scale or
        // more.
        this.whiteLabelStyle.font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.whiteLabelStyle.fontColor = Color.WHITE;
        this.blackLabelStyle = new Label.LabelStyle();
        this.blackLabelStyle.font = new BitmapFont();
        this.blackLabelStyle.font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.blackLabelStyle.fontColor = Color.BLACK;
        this.coinsLabel = null;
        this.diamondsLabel = null;
        int labelIndex = 0;
        while (labelIndex < 3) {
            this.rankLabels.add(new Label("", this.whiteLabelStyle));
            ++labelIndex;
        }
        // Rank label 3 belongs to the player and reads YOU. Labels 0..2 get AI names when
        // opponents spawn.
        this.rankLabels.add(new Label("YOU", this.whiteLabelStyle));
        int scale = 0;
        while (scale < 4) {
            (this.rankLabels.get(scale)).setFontScale(3.0f, 3.0f);
            (this.rankLabels.get(scale)).setWidth(300.0f);
            (this.rankLabels.get(scale)).setHeight(50.0f);
            ++scale;
        }

        this.preferences = Gdx.app.getPreferences("preferences");
        long lastLoginTime = this.preferences.getLong("LastDayPlayed", System.currentTimeMillis());
        // More than 4 hours (14,400,000 ms) since the last launch collapses the win streak to its
        // sign and resets UserFru to 0.5. A streak of 4 becomes 1, -3 becomes -1 and 0 stays 0. On
        // a first launch the default is the current time, so nothing resets.
        if (System.currentTimeMillis() - lastLoginTime > 14400000L) {
            int winStreak = this.preferences.getInteger("Winstreak", 0);
            winStreak = winStreak < 0 ? -1 : (winStreak > 0 ? 1 : 0);
            this.preferences.putInteger("Winstreak", winStreak);
            this.preferences.putFloat("UserFru", 0.5f);
        }

        // Stamped on every launch, so the next launch measures its gap from here.
        this.preferences.putLong("LastDayPlayed", System.currentTimeMillis());
        this.preferences.flush();

        this.rewardManager = new RewardManager(this.preferences, this.assets, this.gameServices);
        this.rewardManager.refresh();

        // Stored best results are resubmitted to the services at start: board 0 gets the score and
        // board 1 the best distance.
        if (this.preferences.contains("score")) {
            this.score = this.preferences.getInteger("score");
            this.gameServices.submitScore(0, this.score);
        }

        if (this.preferences.contains("_currentBestDistance")) {
            this.gameServices.submitScore(1, this.preferences.getInteger("_currentBestDistance"));
        }

        // 60 by 45 meters equals the 1920 by 1440 virtual screen at 32 pixels per meter.
        this.camera = new OrthographicCamera(60.0f, 45.0f);

        // FillViewport scales the virtual screen to cover the whole window and crops the overflow,
        // so its gutters are zero or negative. updateCameraBounds allows for that.
        this.viewport = new FillViewport(1920.0f, 1440.0f);

        // Gravity is -10 m/s² on y and bodies may sleep. Contacts are reported to ContactHandler,
        // which is given this screen.
        world = new World(new Vector2(0.0f, -10.0f), true);
        world.setContactListener(new ContactHandler(this));

        stage = new Stage(this.viewport, this.batch);
        // The stage receives all input. Game actions go through the shared inputListener, which is
        // attached to individual actors.
        Gdx.input.setInputProcessor(stage);

        // Queues the assets without blocking. The fallback branch of render polls assets.update()
        // until they are done.
        ButtonFactory.loadAll(false, this.assets);

        // The first loading screen uses the progress bar and no ad image.
        this.showLoadingScreen(true, false);
        this.raceController = new HudOverlay(this.preferences, this.assets);

        this.debugLabel = new Label("", this.whiteLabelStyle);
        this.debugLabel.setText("DEBUG");
        this.debugLabel.setBounds(870.0f, 895.0f, 1000.0f, 100.0f);
        this.debugLabel.setFontScale(8.0f, 8.0f);
        // Created once and reused by every switchScreen. resetRace cancels it before each
        // reschedule.
        this.sceneLoadTask = new SceneLoadTask(this);
    }

    /**
     * Tears down the current scene through resetRace, then releases the batch, stage, assets, HUD
     * particle effects, debug renderer and world. The three AI boost effects are disposed by
     * index, so the HUD must hold at least three.
     */
    @Override
    public void dispose() {
        this.resetRace("");
        this.batch.dispose();
        stage.dispose();
        this.assets.clear();
        HudOverlay hudOverlay = this.raceController;
        for (int i = 0; i < 3; i++) {
            hudOverlay.boostEffects.get(i).dispose();
        }
        hudOverlay.boostEffect.dispose();
        hudOverlay.effect.dispose();
        hudOverlay.bigEffect.dispose();
        hudOverlay.underwaterEffect.dispose();
        if (this.debugRenderer != null) {
            this.debugRenderer.dispose();
        }
        if (world != null) {
            world.dispose();
        }
        System.gc();
    }

    /**
     * When the app pauses, schedules a notification. For any loaded screen it also pauses the
     * music and stops both engine sounds, which resume restarts.
     */
    @Override
    public void pause() {
        notifications.schedule(0, 60L);

        // resetRace leaves the tag empty during a screen change, and it is also empty before
        // loading finishes.
        if (!Constants.tag.isEmpty()) {
            if (this.music != null) {
                this.music.pause();
            }
            musicActive = false;
            setEngineLoop(false);
            setEngineSound(false);
        }
    }

    /**
     * Per-frame loop. It fades music in, clears the screen, runs the branch for the current screen
     * tag and finally drains the destruction queues. The race branch handles countdown, AI, player
     * input, camera follow, HUD layout, emotes, physics and idle detection. Menus auto-drive a
     * demo car, garage and shop only step physics and scroll, and the fallback branch shows
     * loading progress.
     */
    @Override
    public void render() {
        if (!Constants.tag.isEmpty() && !preferences.getBoolean("mute", false) && musicActive) {
            // Music volume rises by 0.001 per frame up to 0.2, so a fade from zero takes about 200
            // frames. The shared GameConfig value keeps the level across screens.
            if (GameConfig.musicVolume < 0.2f) {
                GameConfig.musicVolume += 0.001f;
                if (this.music != null) {
                    this.music.setVolume(GameConfig.musicVolume);
                }
            }
        }

        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if (Constants.tag.equals("game")) {
            // While the intro plays, the camera does not follow the player; updateIntro pins the
            // root at the origin instead.
            boolean introPlaying = introElapsed > 0f;

            if (backgroundColorHex != null) {
                Color color = Color.valueOf(backgroundColorHex);
                Gdx.gl.glClearColor(color.r, color.g, color.b, 1);
            }

            if (!paused) {
                // While the multiplayer countdown runs, the else branch is skipped, so neither the
                // AI nor the player can drive until countdownHidden is set.
                if (!this.countdownHidden && GameConfig.multiplayer) {
                    try {
                        // The countdown clock starts on the first frame countdownThree is visible.
                        // handleMessageRequest makes it visible once the intro is over.
                        if (!this.countdownStarted) {
                            if (this.countdownThree.isVisible()) {
                                this.countdownStarted = true;
                                this.countdownStartMs = System.currentTimeMillis();
                            }
                        } else {
                            // Checked from longest to shortest. After 3 s all digits and the rank
                            // labels hide; after 2 s only countdownOne shows; after 1 s only
                            // countdownTwo shows. Exceptions, such as a digit actor not built yet,
                            // are swallowed so the frame continues.
                            if (System.currentTimeMillis() - this.countdownStartMs > 3000L) {
                                this.countdownThree.setVisible(false);
                                this.countdownTwo.setVisible(false);
                                this.countdownOne.setVisible(false);
                                this.countdownHidden = true;
                                for (int i = 0; i < 4; ++i) {
                                    this.rankLabels.get(i).setVisible(false);
                                }
                            } else if (System.currentTimeMillis() - this.countdownStartMs > 2000L) {
                                this.countdownThree.setVisible(false);
                                this.countdownTwo.setVisible(false);
                                this.countdownOne.setVisible(true);
                            } else if (System.currentTimeMillis() - this.countdownStartMs > 1000L) {
                                this.countdownThree.setVisible(false);
                                this.countdownTwo.setVisible(true);
                                this.countdownOne.setVisible(false);
                            }
                            // Each countdown frame gives the first AI car about a 1% chance to try
                            // an emote.
                            if (Math.random() < 0.01f) {
                                this.playRandomEmote(0);
                            }
                        }
                    } catch (Exception exception) {
                    }
                } else {
                    // Each AI car is driven separately, so a failure in one stops neither the
                    // others nor the frame.
                    for (int i = 0; i < this.aiCars.size; ++i) {
                        try {
                            this.updateAiCar(
                                    this.aiCars.get(i),
                                    this.aiFrontWheels.get(i),
                                    this.aiRearWheels.get(i),
                                    i + 1,
                                    this.aiContactLists.get(i),
                                    this.vehicleConfigs.get(i)
                            );
                        } catch (Exception exception) {
                        }
                    }

                    // With no input, the player's wheels lose 10% of their spin per frame.
                    if (!this.raceController.backHeld && !this.raceController.forwardHeld && !this.raceController.boosting) {
                        dampenWheels(this.playerFrontWheel, this.playerRearWheel);
                    } else if (playerCar != null) {
                        // -1 means the player has not given input yet. The first frame with
                        // backHeld, forwardHeld or boosting set sets it to 0 and starts the idle
                        // timer.
                        if (this.idleTimeMs == -1) {
                            this.idleTimeMs = 0;
                        }
                        // When backHeld is set the player is driven toward negative x; when
                        // forwardHeld is set, toward positive x. If both are set, backHeld wins.
                        if (this.raceController.backHeld) {
                            this.accelerateBackward(this.playerCar, this.playerFrontWheel, this.playerRearWheel, this.contactList, 1, 1, Vehicles.current);
                        } else if (this.raceController.forwardHeld) {
                            this.accelerateForward(this.playerCar, this.playerFrontWheel, this.playerRearWheel, this.contactList, 1, 1, Vehicles.current);
                        }
                        if (this.raceController.boosting) {
                            this.pushCars(this.playerCar, this.playerFrontWheel, this.playerRearWheel);
                            this.raceController.boosting = false;
                        }
                    }
                }

                // Follow camera. The root shifts so the player's car sits 560 pixels from the left
                // and at mid-height, clamped to the track bounds. For a car at x 3000 within
                // bounds, root x is -2440 and camera x becomes (960+2440)/32 = 106.25 meters.
                if (stage != null && this.playerCar != null && !introPlaying) {
                    stage.getRoot().setX(MathUtils.clamp((float) (560.0f - this.playerCar.getX()), this.minCameraX, this.maxCameraX));
                    stage.getRoot().setY(MathUtils.clamp((float) (720.0f - this.playerCar.getY()), this.minCameraY * 8f, this.maxCameraY));
                    this.camera.position.set((960.0f - stage.getRoot().getX()) / 32.0f, (720.0f - stage.getRoot().getY()) / 32.0f, 0.0f);
                    this.camera.update();
                }
                // The background is counter-shifted by the root so it stays on screen. Vertically
                // it follows 30% of the car's height offset but never rises above 0.
                if (this.scrollingBackground != null) {
                    this.scrollingBackground.setX(-stage.getRoot().getX());
                    this.scrollingBackground.setY(Math.min((float) 0.0f, (float) (0.3f * (720.0f - this.playerCar.getY()))));
                    int i = 0;
                    while (i < this.scrollingSprites.size) {
                        (this.scrollingSprites.get(i)).moveBy((float) (this.scrollingSprites.get(i)).scrollSpeed, (float) 0.0f);
                        // A sprite wraps only once it is fully off the left edge. It restarts at x
                        // 1920 with a new speed between -0.2 and -1.1 pixels per frame.
                        if ((float) (this.scrollingSprites.get(i)).getX() < (float) (-(this.scrollingSprites.get(i)).getWidth())) {
                            (this.scrollingSprites.get(i)).setX((float) 1920.0f);
                            (this.scrollingSprites.get(i)).scrollSpeed = (float) (-0.2f - Math.random() * 0.9f);
                        }
                        ++i;
                    }
                }
                if (this.skyGroup != null) {
                    this.skyGroup.setX(-stage.getRoot().getX());
                }
                // The parallax position scales with scroll progress: cameraRatio goes from 0 at
                // the start to 1 at minCameraX. With trackOffset 8100 and halfway through, the
                // group sits at 1000×0.5 = 500.
                if (this.parallaxGroup != null) {
                    float cameraRatio = stage.getRoot().getX() / this.minCameraX;
                    this.parallaxGroup.setX((this.trackOffset - 7100.0f) * cameraRatio);
                }
                // The pause and results groups are counter-shifted so they stay fixed on screen
                // while the world scrolls.
                if (this.pauseGroup != null) {
                    this.pauseGroup.setPosition(-stage.getRoot().getX(), -stage.getRoot().getY());
                }
                if (this.medalsGroup != null) {
                    this.medalsGroup.setPosition(-stage.getRoot().getX(), -stage.getRoot().getY());
                }
                // Screen y grows downward, so (0, height) is the bottom-left. The corners are
                // converted to stage space and then made relative to the root before the HUD uses
                // them.
                this.stageBottomLeft = stage.screenToStageCoordinates(new Vector2((float) 0.0f, (float) Gdx.graphics.getHeight()));
                Vector2 stageBottomRight = stage.screenToStageCoordinates(new Vector2((float) Gdx.graphics.getWidth(), (float) Gdx.graphics.getHeight()));
                Vector2 stageTopRight = stage.screenToStageCoordinates(new Vector2((float) Gdx.graphics.getWidth(), (float) 0.0f));
                if (this.playerCar != null) {
                    // The HUD gets the player's x, the screen corners relative to the root (the
                    // top-right inset by 20 pixels) and the car's velocity.
                    this.raceController.refresh((float) this.playerCar.getX(), (float) (this.stageBottomLeft.x - stage.getRoot().getX()), (float) (this.stageBottomLeft.y - stage.getRoot().getY()), (float) (stageBottomRight.x - stage.getRoot().getX()), (float) (stageBottomRight.y - stage.getRoot().getY()), (float) (stageTopRight.x - 20 - stage.getRoot().getX()), (float) (stageTopRight.y - 20 - stage.getRoot().getY()), this.playerCar.body.getLinearVelocity());
                }
                if (this.pauseButton != null && this.restartButton != null && this.skipButton != null && this.rollButton != null) {
                    // The pause button sits 20 px from the top-right corner. The restart, skip
                    // and roll buttons chain leftward from it with 20 px gaps.
                    this.pauseButton.setPosition(stageTopRight.x - this.pauseButton.getWidth() - 20.0f - stage.getRoot().getX(), stageTopRight.y - this.pauseButton.getHeight() - 20.0f - stage.getRoot().getY());
                    if (!GameConfig.multiplayer) {
                        this.restartButton.setPosition(this.pauseButton.getX() - this.restartButton.getWidth() - 20.0f, this.pauseButton.getY());
                        this.skipButton.setPosition(this.restartButton.getX() - this.skipButton.getWidth() - 20.0f, this.pauseButton.getY());
                        this.rollButton.setPosition(this.skipButton.getX() - this.rollButton.getWidth() - 20.0f, this.pauseButton.getY());
                    } else {
                        // In multiplayer only rollButton is placed next to the pause button. The
                        // three bonus buttons chain leftward from it, and each bonus label sits 35
                        // px below its button.
                        this.rollButton.setPosition(this.pauseButton.getX() - this.restartButton.getWidth() - 20.0f, this.pauseButton.getY());
                        if (this.bonusButton1 != null && this.bonusButton2 != null && this.bonusButton3 != null) {
                            float newY = stageTopRight.y - this.bonusButton3.getHeight() - 20.0f - stage.getRoot().getY();
                            this.bonusButton3.setPosition(this.rollButton.getX() - this.bonusButton3.getWidth() - 20.0f, newY);
                            this.bonusButton2.setPosition(this.bonusButton3.getX() - this.bonusButton2.getWidth() - 20.0f, newY);
                            this.bonusButton1.setPosition(this.bonusButton2.getX() - this.bonusButton1.getWidth() - 20.0f, newY);
                            if (this.bonusLabels != null && this.bonusLabels.size == 3) {
                                this.bonusLabels.get(0).setPosition(this.bonusButton1.getX(), this.bonusButton1.getY() - 35.0f);
                                this.bonusLabels.get(1).setPosition(this.bonusButton2.getX(), this.bonusButton2.getY() - 35.0f);
                                this.bonusLabels.get(2).setPosition(this.bonusButton3.getX(), this.bonusButton3.getY() - 35.0f);
                            }
                        }
                    }
                }
                if ((GameConfig.multiplayer) && this.emoteTongueButton != null && this.emoteHurtButton != null && this.emoteHappyButton != null && this.emoteAngryButton != null && this.emoteMenuButton != null) {
                    // The emote buttons start 5 px from the left edge and 15 px below the top.
                    // Each is placed directly after the previous one's width.
                    this.emoteMenuButton.setPosition(5.0f - stage.getRoot().getX(), stageTopRight.y - this.emoteMenuButton.getHeight() - 15.0f - stage.getRoot().getY());
                    this.emoteHappyButton.setPosition(5.0f - stage.getRoot().getX(), stageTopRight.y - this.emoteMenuButton.getHeight() - 15.0f - stage.getRoot().getY());
                    this.emoteTongueButton.setPosition(this.emoteHappyButton.getX() + this.emoteHappyButton.getWidth(), stageTopRight.y - this.emoteMenuButton.getHeight() - 15.0f - stage.getRoot().getY());
                    this.emoteAngryButton.setPosition(this.emoteTongueButton.getX() + this.emoteTongueButton.getWidth(), stageTopRight.y - this.emoteMenuButton.getHeight() - 15.0f - stage.getRoot().getY());
                    this.emoteHurtButton.setPosition(this.emoteAngryButton.getX() + this.emoteAngryButton.getWidth(), stageTopRight.y - this.emoteMenuButton.getHeight() - 15.0f - stage.getRoot().getY());
                }
                // Emotes are updated and dropped once finished. The index steps back after a
                // removal so the next entry is not skipped.
                if (GameConfig.multiplayer) {
                    int i = 0;
                    while (i < this.effects.size) {
                        (this.effects.get(i)).update();
                        if ((this.effects.get(i)).finished) {
                            this.effects.removeIndex(i--);
                        }
                        ++i;
                    }

                    // During the countdown the rank labels stack down beside the emote menu
                    // button, each one its height plus 5 pixels below the previous. With 50-pixel
                    // labels, the first sits 70 pixels below the top edge and the rest follow 55
                    // apart.
                    if (!this.countdownHidden && this.emoteMenuButton != null) {
                        float rankY = stageTopRight.y - 15.0f - stage.getRoot().getY();
                        for (int i1 = 0; i1 <= 3; ++i1) {
                            (this.rankLabels.get(i1)).setPosition(15.0f - stage.getRoot().getX() + this.emoteMenuButton.getWidth(), rankY -= (this.rankLabels.get(i1)).getHeight() + 5.0f);
                        }
                    }
                }
                // Physics steps a fixed 1/30 s with 8 velocity and 3 position iterations, while
                // actors advance by the real delta capped at 0.02 s.
                world.step(1.0f / 30.0f, 8, 3);
                float dt = Math.min(Gdx.graphics.getDeltaTime(), 0.02f);
                stage.act(dt);
                // Idle tracking starts only after the first input, when idleTimeMs has left -1.
                if (this.playerCar != null && this.idleTimeMs != -1) {
                    // Speed squared above 10 (about 3.2 m/s) resets the idle timer and hides
                    // rollButton.
                    if (this.playerCar.body.getLinearVelocity().len2() > 10.0f) {
                        this.idleTimeMs = 0L;
                        this.rollButton.setVisible(false);
                    } else {
                        // The idle time grows by the capped frame delta in ms. After 1.1 s of
                        // standing still, rollButton is shown unless the game is in distance mode
                        // or the player has finished.
                        this.idleTimeMs = (long) ((float) (dt * 1000.0f) + (float) this.idleTimeMs);
                        if (this.idleTimeMs > 1100L && this.rollButton != null) {
                            this.rollButton.setVisible(!GameConfig.distanceMode && !this.playerCar.finished);
                        }
                    }
                }
            }

            this.updateIntro();
            stage.draw();

        } else if (Constants.tag.equals("main") || Constants.tag.equals("menu_play")) {
            // Menu demo: a car drives right on its own. It gets torque while below 15 m/s and its
            // speed is clamped at 15. Past x 68.75 meters (2200 pixels) it is rebuilt at (-5, 24)
            // meters, so the demo loops.
            if (this.playerCar != null && this.playerCar.active) {
                if (this.playerCar.body.getLinearVelocity().x < 15.0f) {
                    this.playerFrontWheel.body.applyTorque(-5000.0f, true);
                    this.playerRearWheel.body.applyTorque(-3200.0f, true);
                } else {
                    this.playerCar.body.setLinearVelocity(15.0f, this.playerCar.body.getLinearVelocity().y);
                }
                if (this.playerCar.body.getPosition().x > 68.75f) {
                    this.playerCar.active = false;
                    this.spawnVehicles(Vehicles.current, -5.0f, 24.0f, false);
                }
            }
            world.step(1.0f / 30.0f, 8, 3);
            // The root centres the track: x is 960 minus half of trackOffset, and y is half of the
            // height left over by trackHeight. For example, trackOffset 3000 and trackHeight 1000
            // give (-540, 220).
            stage.getRoot().setPosition(0.5f * 1920.0f - (float) this.trackOffset * 0.5f, (1440.0f - (float) this.trackHeight) * 0.5f);
            this.camera.position.set((960.0f - stage.getRoot().getX()) / 32.0f, (720.0f - stage.getRoot().getY()) / 32.0f, 0.0f);
            this.camera.update();
            if (this.scrollingBackground != null) {
                this.scrollingBackground.setX(-stage.getRoot().getX());
                int i = 0;
                while (i < this.scrollingSprites.size) {
                    (this.scrollingSprites.get(i)).moveBy((float) (this.scrollingSprites.get(i)).scrollSpeed, (float) 0.0f);
                    if ((float) (this.scrollingSprites.get(i)).getX() < (float) (-(this.scrollingSprites.get(i)).getWidth())) {
                        (this.scrollingSprites.get(i)).setX((float) 1920.0f);
                        (this.scrollingSprites.get(i)).scrollSpeed = (float) (-0.2f - Math.random() * 0.9f);
                    }
                    ++i;
                }
            }
            stage.act(Math.min(Gdx.graphics.getDeltaTime(), 0.02f));
            stage.draw();

        } else if (Constants.tag.equals("garage")) {
            // The garage uses the same fixed framing and background drift as the menu, without the
            // demo drive.
            world.step(1.0f / 30.0f, 8, 3);
            stage.getRoot().setPosition(0.5f * 1920.0f - (float) this.trackOffset * 0.5f, (1440.0f - (float) this.trackHeight) * 0.5f);
            this.camera.position.set((960.0f - stage.getRoot().getX()) / 32.0f, (720.0f - stage.getRoot().getY()) / 32.0f, 0.0f);
            this.camera.update();
            if (this.scrollingBackground != null) {
                this.scrollingBackground.setX(-stage.getRoot().getX());
                int i = 0;
                while (i < this.scrollingSprites.size) {
                    (this.scrollingSprites.get(i)).moveBy((float) (this.scrollingSprites.get(i)).scrollSpeed, (float) 0.0f);
                    if ((float) (this.scrollingSprites.get(i)).getX() < (float) (-(this.scrollingSprites.get(i)).getWidth())) {
                        (this.scrollingSprites.get(i)).setX((float) 1920.0f);
                        (this.scrollingSprites.get(i)).scrollSpeed = (float) (-0.2f - Math.random() * 0.9f);
                    }
                    ++i;
                }
            }
            stage.act(Math.min(Gdx.graphics.getDeltaTime(), 0.02f));
            stage.draw();

        } else if (Constants.tag.contains("boutique") || Constants.tag.equals("level_select") || Constants.tag.equals("multiplayer_select")) {
            // The shop, level select and multiplayer select screens step physics and centre the
            // root, but do not move the camera or scroll a background.
            world.step(1.0f / 30.0f, 8, 3);
            if (stage != null) {
                stage.getRoot().setPosition(0.5f * 1920.0f - trackOffset * 0.5f, (1440.0f - trackHeight) * 0.5f);
            }
            stage.act(Math.min(Gdx.graphics.getDeltaTime(), 0.02f));
            stage.draw();

        } else {
            // Fallback branch, used while loading. The root sits at the origin, the intro is
            // handled, and the bar shows asset progress from 0 to 1. On the first frame that
            // assets.update() reports done, the shared assets are fetched and the screen switches
            // to main; assetsLoaded stops this from repeating.
            stage.getRoot().setPosition(0.0f, 0.0f);
            this.camera.position.set((960.0f - stage.getRoot().getX()) / 32.0f, (720.0f - stage.getRoot().getY()) / 32.0f, 0.0f);
            this.camera.update();
            this.updateIntro();
            stage.act(Math.min(Gdx.graphics.getDeltaTime(), 0.02f));
            stage.draw();

            if (loadingBar != null) {
                loadingBar.setValue(assets.getProgress());
            }

            if (!assetsLoaded && assets.update()) {
                loadAssets();
                switchScreen("main");
            }
        }

        // Queued joints go first, then bodies, and both queues are emptied. If the world is
        // locked, the queues wait for the next frame.
        if (!world.isLocked()) {
            for (int i = 0; i < jointsToDestroy.size; i++) {
                world.destroyJoint(jointsToDestroy.get(i));
            }
            for (int i = 0; i < bodiesToDestroy.size; i++) {
                world.destroyBody(bodiesToDestroy.get(i));
            }
            jointsToDestroy.clear();
            bodiesToDestroy.clear();
        }
    }

    /**
     * Updates the viewport, then recomputes screenScale and the camera clamp bounds. The stored
     * window size changes only when not fullscreen.
     */
    @Override
    public void resize(int width, int height) {
        this.viewport.update(width, height);
        // For example, a 2400 by 1440 window under the fill viewport gives 1.25 on both axes.
        screenScale = Math.max((float) this.viewport.getScreenWidth() / 1920.0f, (float) this.viewport.getScreenHeight() / 1440.0f);
        if (!Gdx.graphics.isFullscreen()) {
            this.screenWidth = width;
            this.screenHeight = height;
        }
        this.updateCameraBounds();
    }

    /**
     * Restores a loaded screen when the app returns. Music is allowed again, the assets are
     * requeued and loaded synchronously if not yet done, the shared assets are fetched again and
     * the drive loop restarts.
     */
    @Override
    public void resume() {
        if (!Constants.tag.isEmpty()) {
            this.musicActive = true;
            this.assetsLoaded = false;
            ButtonFactory.loadAll(false, this.assets);
            // finishLoading blocks until every queued asset is ready, so loadAssets can fetch them
            // right after.
            if (!this.assets.update()) {
                this.assets.finishLoading();
            }
            this.loadAssets();
            this.setEngineLoop(true);
        }
    }

    /**
     * Package-level static entry point that forwards to a private method, so other classes of the
     * package can trigger it with the screen instance.
     */
    static void triggerBonusDrop(RaceScreen screen, CarActor car, CarActor wheel) {
        screen.spawnBonuses(car, wheel);
    }

    /**
     * Builds the twelve garage labels and five stat labels on the given stage, then fills them
     * through refreshGarage. The labels are touch-disabled so taps reach the buttons beneath. Any
     * previous arrays are emptied and replaced.
     */
    static void createGarageLabels(RaceScreen screen, Stage stage) {
        if (screen.garageLabels != null) {
            screen.garageLabels.clear();
        }
        screen.garageLabels = new Array<>();
        // Label 0 holds the vehicle price, centred over the purchase area.
        Label priceLabel = new Label("", screen.whiteLabelStyle);
        priceLabel.setTouchable(Touchable.disabled);
        priceLabel.setAlignment(Align.center);
        priceLabel.setBounds(975.0f, 658.0f, 500.0f, 100.0f);
        priceLabel.setFontScale(4.0f, 4.0f);
        screen.garageLabels.add(priceLabel);
        stage.addActor(priceLabel);
        // Two labels (level and cost) per upgrade button, laid out in columns
        int labelIndex = 1;
        while (labelIndex <= 10) {
            Label upgradeLabel = new Label("", screen.whiteLabelStyle);
            upgradeLabel.setTouchable(Touchable.disabled);
            upgradeLabel.setAlignment(Align.center);
            // Ten labels in five columns 305 pixels apart, two per column. The column is taken
            // before the increment and the row after it: labelIndex 1 lands at (0, 505), 2 at (40,
            // 270) and 3 at (305, 505). Odd array indices therefore get the upper row (level) and
            // even ones the lower row (cost).
            int columnX = (labelIndex - 1) / 2 * 305;
            labelIndex++;
            int row = labelIndex % 2;
            upgradeLabel.setBounds(row * 40 + columnX, 1440.0f - row * 235 - 935.0f, 290.0f, 100.0f);
            upgradeLabel.setFontScale(4.0f, 4.0f);
            screen.garageLabels.add(upgradeLabel);
            stage.addActor(upgradeLabel);
        }
        // Label 11 holds the trial note; refreshGarage replaces its text.
        Label trialLabel = new Label("Trial unlocked for 1 hour", screen.whiteLabelStyle);
        trialLabel.setTouchable(Touchable.disabled);
        trialLabel.setAlignment(Align.center);
        trialLabel.setBounds(575.0f, 940.0f, 300.0f, 100.0f);
        trialLabel.setFontScale(3.0f, 3.0f);
        screen.garageLabels.add(trialLabel);
        stage.addActor(trialLabel);
        if (screen.statLabels != null) {
            screen.statLabels.clear();
        }
        // Two stat labels on the left at y 940 and 880 and three on the right at y 940, 880 and
        // 820, each row 60 pixels apart.
        screen.statLabels = new Array<>(true, 4);
        for (int i = 1; i <= 2; i++) {
            Label statLabel = new Label("", screen.whiteLabelStyle);
            statLabel.setTouchable(Touchable.disabled);
            statLabel.setAlignment(Align.left);
            statLabel.setBounds(132.0f, 1000 - i * 60, 290.0f, 100.0f);
            statLabel.setFontScale(3.0f, 3.0f);
            screen.statLabels.add(statLabel);
            stage.addActor(statLabel);
        }
        for (int i = 2; i <= 4; i++) {
            Label statLabel = new Label("", screen.whiteLabelStyle);
            statLabel.setTouchable(Touchable.disabled);
            statLabel.setAlignment(Align.left);
            statLabel.setBounds(1350.0f, 1000 - (i - 1) * 60, 290.0f, 100.0f);
            statLabel.setFontScale(3.0f, 3.0f);
            screen.statLabels.add(statLabel);
            stage.addActor(statLabel);
        }
        // Filling the labels last means they show current values on the first frame.
        screen.refreshGarage();
    }

    static void addShopLabels(RaceScreen screen, Stage stage) {
        screen.createShopLabels(stage);
    }

    /**
     * Finishes loading the button assets, starts the main track and fetches the engine and spring
     * sounds and the digit atlas used for results. The assets must already be loaded, because
     * AssetManager.get throws otherwise.
     */
    void loadAssets() {
        assetsLoaded = true;
        ButtonFactory.finishLoading(assets);
        // music must be set before playMusic, which only swaps the track when one is already
        // assigned.
        music = (Music) assets.get("sndBg_main0.ogg", Music.class);
        playMusic();
        driveSound = (Sound) assets.get("sndDrive.ogg", Sound.class);
        motorSound = (Sound) assets.get("sndMotor.ogg", Sound.class);
        springSound = (Sound) assets.get("sndSpring.ogg", Sound.class);
        numberAtlas = (TextureAtlas) assets.get("number.atlas", TextureAtlas.class);
    }

    /**
     * Clamp range for the stage root. x runs from 1920 - trackOffset (the far end) to 0 and y from
     * -3060 to 0, each widened by the viewport gutter in stage pixels. With trackOffset 7100 and
     * no gutter, x runs from -5180 to 0.
     */
    void updateCameraBounds() {
        float width = 1920.0f - trackOffset;
        minCameraX = viewport.getLeftGutterWidth() / screenScale + width;
        maxCameraX = -viewport.getLeftGutterWidth() / screenScale;
        minCameraY = viewport.getTopGutterHeight() / screenScale + -3060.0f;
        maxCameraY = -viewport.getTopGutterHeight() / screenScale;
    }

    /**
     * Updates whichever currency labels exist from the saved balances.
     */
    public void refreshCurrencyLabels() {
        if (coinsLabel != null) {
            coinsLabel.setText(Integer.toString(preferences.getInteger("coins", 500)));
        }
        if (diamondsLabel != null) {
            diamondsLabel.setText(Integer.toString(preferences.getInteger("diamonds", 10)));
        }
    }

    /**
     * Ends rewarded trials older than one hour (3,600,000 ms) for vehicles 2..15, then refreshes
     * rewards and the garage. A missing purchase time reads as 0, so that trial ends too.
     */
    public void expireRewardedTrials() {
        for (int i = 2; i <= 15; i++) {
            long now = System.currentTimeMillis();
            String rewardKey = "rewardedMT" + i;
            String timeKey = rewardKey + "_purchaseTime";
            if (now - preferences.getLong(timeKey, 0L) > 3600000L) {
                preferences.putBoolean(rewardKey, false);
            }
        }
        preferences.flush();
        rewardManager.refresh();
        refreshGarage();
    }

    static void updateBonusCounts(RaceScreen screen, int usedBonus) {
        screen.refreshBonusLabels(usedBonus);
    }

    /**
     * Shows each bonus count from Bonus1..Bonus3 (default 4). A nonzero usedBonus, counted from 1,
     * hides that bonus's label, and 0 hides none.
     */
    private void refreshBonusLabels(int usedBonus) {
        if (bonusLabels == null) {
            return;
        }
        for (int i = 1; i <= 3; i++) {
            bonusLabels.get(i - 1).setText(Integer.toString(preferences.getInteger("Bonus" + i, 4)));
        }
        if (usedBonus != 0) {
            bonusLabels.get(usedBonus - 1).setVisible(false);
        }
    }

    static void triggerBonusEffect(RaceScreen screen, CarActor car) {
        screen.showBonusEffect(car);
    }

    static void triggerBoost(RaceScreen screen, CarStats stats) {
        screen.applyBoost(stats);
    }

    static void setPauseState(RaceScreen screen, String command) {
        screen.handlePauseCommand(command);
    }

    /**
     * Stores the sign-in state and swaps the sign button image to offer the opposite action.
     */
    public void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
        if (signButton != null) {
            signButton.region = new TextureRegion((Texture) assets.get(signedIn ? "btnSignOut.png" : "btnSignIn.png", Texture.class));
        }
    }

    static void startGameMode(RaceScreen screen, int mode, boolean showAd) {
        screen.startGame(mode, showAd);
    }

    static void triggerEmote(RaceScreen screen, String emoteName, CarActor car, double scale) {
        screen.spawnEmote(emoteName, car, scale);
    }

    /**
     * Adds a full-screen loading image to the stage, and optionally a white progress bar below it.
     * With useAd it is a locale ad over a black backdrop, otherwise loading.png. The backdrop
     * texture is kept so the next call can dispose it.
     */
    private void showLoadingScreen(boolean useLoadingBar, boolean useAd) {
        Texture texture;
        CarActor carActor;
        // The previous loading screen left the stage when it was cleared, so its backdrop goes.
        if (this.loadingBackdrop != null) {
            this.loadingBackdrop.dispose();
            this.loadingBackdrop = null;
        }
        if (useAd) {
            // The ad image lookup falls back from the full locale, such as ad_fr_FR.png, to the
            // language, ad_fr.png, and then to ad_en.png.
            String adFile = "ad_" + Locale.getDefault().toString() + ".png";

            if (!assets.contains(adFile)) {
                adFile = "ad_" + Locale.getDefault().getLanguage() + ".png";

                if (!assets.contains(adFile))
                    adFile = "ad_en.png";
            }

            assets.finishLoadingAsset(adFile);
            texture = (Texture) assets.get(adFile, Texture.class);
            float screenHeight = Gdx.graphics.getHeight();
            float screenWidth = Gdx.graphics.getWidth();
            // Screens wider than 16:9 scale by width and others by height. A 2400 by 1080 screen
            // is wider, so scale 1.25 gives a 2400 by 1350 ad. adScale is then max(1350/1080,
            // 2400/2400, 1) = 1.25, and the image is drawn at 0.8.
            float scale = screenHeight / screenWidth < 0.5625f ? screenWidth / 1920.0f : screenHeight / 1080.0f;
            float adWidth = scale * 1920.0f;
            float adHeight = scale * 1080.0f;
            int screenWidth2 = Gdx.graphics.getWidth();
            float adScale = Math.max(Math.max((float) adHeight / (float) Gdx.graphics.getHeight(), (float) adWidth / (float) screenWidth2), 1.0f);
            Sprite adSprite = new Sprite(texture);
            carActor = new CarActor("", (1920.0f - (float) texture.getWidth()) / 2.0f, (1440.0f - (float) texture.getHeight()) / 2.0f, adSprite);
            float faceWidth = (float) adSprite.getWidth();
            float faceHeight = (float) adSprite.getRegionHeight();
            carActor.setScale(1.0f / adScale);
            // A black 1920 by 1440 backdrop sits behind the ad. The pixmap is freed once it has
            // been copied into the texture.
            Pixmap blackPixmap = new Pixmap(1920, 1440, Pixmap.Format.RGBA8888);
            blackPixmap.setColor(Color.BLACK);
            blackPixmap.fill();
            this.loadingBackdrop = new Texture(blackPixmap);
            blackPixmap.dispose();
            TextureRegionDrawable blackDrawable = new TextureRegionDrawable(new TextureRegion(this.loadingBackdrop));
            Image blackImg = new Image(blackDrawable);
            blackImg.setPosition((1920.0f - blackImg.getWidth()) / 2.0f, (1440.0f - blackImg.getHeight()) / 2.0f);
            stage.addActor(blackImg);
        } else {
            texture = (Texture) this.assets.get("loading.png", Texture.class);
            carActor = new CarActor("", (1920.0f - (float) texture.getWidth()) / 2.0f, (1440.0f - (float) texture.getHeight()) / 2.0f, new TextureRegion(texture));
        }
        stage.addActor(carActor);
        this.loadingBar = null;
        // The progress bar runs from 0 to 1 in steps of 0.01 and is drawn as a white strip as wide
        // as the image, placed just under it. render feeds it the asset progress.
        if (useLoadingBar) {
            Pixmap pixmap = new Pixmap(1000, 20, Pixmap.Format.RGBA8888);
            pixmap.setColor(Color.WHITE);
            pixmap.fill();
            TextureRegionDrawable drawable = new TextureRegionDrawable(new TextureRegion(new Texture(pixmap)));
            pixmap.dispose();
            this.loadingBar = new ProgressBar(0.0f, 1.0f, 0.01f, false, new ProgressBar.ProgressBarStyle());
            this.loadingBar.getStyle().knobBefore = drawable;
            this.loadingBar.setWidth((float) carActor.getWidth());
            this.loadingBar.setX((1920.0f - (float) texture.getWidth()) / 2.0f);
            this.loadingBar.setY((1440.0f - (float) texture.getHeight()) / 2.0f - (float) this.loadingBar.getHeight());
            stage.addActor(this.loadingBar);
        }
    }

    /**
     * The flags set in startGame decide the outcome. distanceMode (mode 0) goes straight to the
     * next level. Otherwise multiplayer selects the multiplayer result path over the single-level
     * one.
     */
    void finishRace() {
        // Distance mode advances lastLevel and reloads the race screen, skipping all the result
        // handling below.
        if (GameConfig.distanceMode) {
            int i1 = GameConfig.lastLevel;
            GameConfig.lastLevel = i1 + 1;
            this.switchScreen("game");
            return;
        }
        // Every medal and rank badge starts hidden, and missing actors are ignored.
        try {
            (this.medalsGroup.findActor("medal1")).setVisible(false);
            (this.medalsGroup.findActor("medal2")).setVisible(false);
            (this.medalsGroup.findActor("medal3")).setVisible(false);
            (this.medalsGroup.findActor("rankBronze")).setVisible(false);
            (this.medalsGroup.findActor("rankSilver")).setVisible(false);
            (this.medalsGroup.findActor("rankGold")).setVisible(false);
            (this.medalsGroup.findActor("rankPlatinium")).setVisible(false);
            (this.medalsGroup.findActor("rankDiamond")).setVisible(false);
            (this.medalsGroup.findActor("rankLegend")).setVisible(false);
            (this.medalsGroup.findActor("yourRank")).setVisible(false);
        } catch (Exception exception) {
        }

        if (!GameConfig.multiplayer) {
            // Coins collected this run are reported and then reset to zero, so each coin is
            // counted once.
            int collectedCoins = this.preferences.getInteger("collected_coins", 0);
            this.gameServices.incrementAchievement("YOUR_ACHIEVEMENT_ID_1", collectedCoins);
            this.gameServices.logCoinsEarned(collectedCoins, "game");
            this.preferences.putInteger("collected_coins", 0);

            // score counts finished levels, and the same count is sent as progress to five
            // achievements.
            this.score++;
            this.gameServices.setAchievementSteps(GameConfig.getAchievementId(4005), this.score);
            this.gameServices.setAchievementSteps(GameConfig.getAchievementId(4010), this.score);
            this.gameServices.setAchievementSteps(GameConfig.getAchievementId(4020), this.score);
            this.gameServices.setAchievementSteps(GameConfig.getAchievementId(4050), this.score);
            this.gameServices.setAchievementSteps(GameConfig.getAchievementId(4100), this.score);
            if (this.trySaveScore(this.score)) {
                this.gameServices.submitScore(0, this.score);
            }

        } else {
            // Marking the player finished lets updateAiCar count the player when ranking AI cars.
            this.playerCar.finished = true;
            int trophies = this.preferences.getInteger("TROPHIES", 350);
            // The ranking is 1 plus the number of AI cars further right than the player, and a
            // missing AI car ends the count. For example, two cars ahead give rank 3.
            int ranking = 1;

            if (this.playerCar != null) {
                float playerX = this.playerCar.body.getPosition().x;
                int j = 0;
                while (j < 3) {
                    try {
                        if (this.aiCars.get(j).body.getPosition().x > playerX) {
                            ranking++;
                        }
                    } catch (Exception exception) {
                        break;
                    }
                    ++j;
                }
                // Win: the streak becomes 1 or grows by one. UserFru drops by 0.04 from its stored
                // value, or from 0.5 once the streak is 2 or more, and 30 trophies are added. For
                // example, streak 3 becomes 4 and UserFru becomes 0.46.
                if (ranking == 1) {
                    int wins = this.preferences.getInteger("Winstreak", 0);
                    wins = wins >= 0 ? wins + 1 : 1;
                    this.preferences.putInteger("Winstreak", wins);
                    float fru = this.preferences.getFloat("UserFru", 0.5f);
                    fru = (wins >= 2 ? 0.5f : fru) - 0.04f;
                    this.preferences.putFloat("UserFru", fru);
                    trophies += 30;

                } else if (ranking == 2) {
                    // Second place: a losing streak is cleared to 0 and a streak of 5 or more
                    // drops by 2, so 6 becomes 4. UserFru drops by 0.02 and 15 trophies are added.
                    int wins = this.preferences.getInteger("Winstreak", 0);
                    wins = wins < 0 ? 0 : wins;
                    wins = wins < 5 ? wins : wins - 2;
                    this.preferences.putInteger("Winstreak", wins);
                    float fru = this.preferences.getFloat("UserFru", 0.5f) - 0.02f;
                    this.preferences.putFloat("UserFru", fru);
                    trophies += 15;

                } else if (ranking == 3) {
                    // Third place: a winning streak resets to 0 while a losing one stays. UserFru
                    // rises by 0.01 and 10 trophies are lost.
                    int wins = this.preferences.getInteger("Winstreak", 0);
                    wins = wins > 0 ? 0 : wins;
                    this.preferences.putInteger("Winstreak", wins);
                    float fru = this.preferences.getFloat("UserFru", 0.5f) + 0.01f;
                    this.preferences.putFloat("UserFru", fru);
                    trophies -= 10;

                } else {
                    // Last place: a losing streak deepens by one and anything else becomes -1.
                    // UserFru rises by 0.03 and 20 trophies are lost.
                    int wins = this.preferences.getInteger("Winstreak", 0);
                    wins = wins < 0 ? wins - 1 : -1;
                    this.preferences.putInteger("Winstreak", wins);
                    float fru = this.preferences.getFloat("UserFru", 0.5f) + 0.03f;
                    this.preferences.putFloat("UserFru", fru);
                    trophies -= 20;
                }
            }
            // Trophies never go below zero.
            if (trophies < 0) {
                trophies = 0;
            }
            this.preferences.putInteger("TROPHIES", trophies);
            this.preferences.flush();
            // Only the highest tier reached is unlocked here, in steps of 500 trophies from 500 to
            // 2500.
            if (trophies >= 2500) {
                this.gameServices.unlockAchievement(GameConfig.getAchievementId(200005));
            } else if (trophies >= 2000) {
                this.gameServices.unlockAchievement(GameConfig.getAchievementId(200004));
            } else if (trophies >= 1500) {
                this.gameServices.unlockAchievement(GameConfig.getAchievementId(200003));
            } else if (trophies >= 1000) {
                this.gameServices.unlockAchievement(GameConfig.getAchievementId(200002));
            } else if (trophies >= 500) {
                this.gameServices.unlockAchievement(GameConfig.getAchievementId(200001));
            }
            try {
                this.gameServices.submitScore(2, trophies);
                // Medals exist only for ranks 1 to 3, so rank 4 shows none.
                if (ranking <= 3) {
                    (this.medalsGroup.findActor("medal" + Integer.toString(ranking))).setVisible(true);
                }
                (this.medalsGroup.findActor("labelCompleted")).setVisible(false);
                // The player's label becomes, for example, "2. YOU" and moves to the left edge at
                // y 700 minus the rank times its height. This lines it up with the AI labels that
                // updateAiCar places the same way.
                this.rankLabels.get(3).setText(Integer.toString(ranking) + ". " + (this.rankLabels.get(3)).getText());
                (this.rankLabels.get(3)).setVisible(true);
                (this.rankLabels.get(3)).setPosition(15.0f - stage.getRoot().getX(), 700.0f - (float) ranking * (this.rankLabels.get(3)).getHeight());
                int j = 0;
                while (j < 3) {
                    // Only AI cars that have finished show their rank labels.
                    if ((this.aiCars.get(j)).finished) {
                        (this.rankLabels.get(j)).setVisible(true);
                    }
                    ++j;
                }
                (this.medalsGroup.findActor("yourRank")).setVisible(true);
                (this.medalsGroup.findActor("rankBronze")).setVisible(trophies < 500);
                (this.medalsGroup.findActor("rankSilver")).setVisible(trophies >= 500 && trophies < 1000);
                (this.medalsGroup.findActor("rankGold")).setVisible(trophies >= 1000 && trophies < 1500);
                (this.medalsGroup.findActor("rankPlatinium")).setVisible(trophies >= 1500 && trophies < 2000);
                (this.medalsGroup.findActor("rankDiamond")).setVisible(trophies >= 2000 && trophies < 2500);
                (this.medalsGroup.findActor("rankLegend")).setVisible(trophies >= 2500);
            } catch (Exception exception) {
            }
        }

        // Race controls are disabled: the three buttons fade out over 0.2 s and lose the shared
        // listener, and the HUD controls stop taking input.
        pauseButton.active = false;
        pauseButton.removeListener(inputListener);
        pauseButton.addAction(Actions.alpha(0, 0.2f));

        restartButton.active = false;
        restartButton.removeListener(inputListener);
        restartButton.addAction(Actions.alpha(0, 0.2f));

        skipButton.active = false;
        skipButton.removeListener(inputListener);
        skipButton.addAction(Actions.alpha(0, 0.2f));

        this.raceController.leftControl.removeListener(inputListener);
        this.raceController.rightControl.removeListener(inputListener);
        this.raceController.boostControl.removeListener(inputListener);
        this.playerCar.active = false;

        HudOverlay hudOverlay = this.raceController;

        hudOverlay.backHeld = false;
        // forwardHeld stays true after the controls are disabled, so render keeps driving the
        // player forward past the finish.
        hudOverlay.forwardHeld = true;
        hudOverlay.boosting = false;
        hudOverlay.boostEffect.active = false;

        for (int index = 0; index < 3; index++) {
            hudOverlay.boostEffects.get(index).active = false;
        }

        hudOverlay.leftControl.active = false;
        hudOverlay.rightControl.active = false;
        hudOverlay.boostControl.active = false;

        this.setEngineLoop(false);
        this.setEngineSound(false);
        // The completion jingle respects the mute setting and the paused-app flag.
        if (!this.preferences.getBoolean("mute", false) && this.musicActive) {
            ((Sound) this.assets.get("sndCompleted.ogg", Sound.class)).play(0.9f);
        }

        Group resultsGroup = this.medalsGroup;
        resultsGroup.setTouchable(Touchable.disabled);
        String scoreText;
        // Multiplayer shows the trophy total, and single-level mode shows the count of completed
        // levels.
        if (GameConfig.multiplayer) {
            scoreText = String.valueOf(preferences.getInteger("TROPHIES", 350));
        } else {
            scoreText = String.valueOf(this.score);
        }

        Array<CarActor> scoreDigits = new Array<>();
        int digitSpriteTotalWidth = 0;
        int digitIndex = 0;
        while (digitIndex < scoreText.length()) {
            // Each character is looked up as the region of the same name in the digit atlas. All
            // digits start at y 700 and are added to the results group.
            CarActor digitSprite = new CarActor("", 0.0f, 700.0f, this.numberAtlas.findRegion(scoreText.substring(digitIndex, digitIndex + 1)));
            scoreDigits.add(digitSprite);
            resultsGroup.addActor(digitSprite);

            digitSpriteTotalWidth = (int) (digitSprite.getWidth() + digitSpriteTotalWidth);
            digitIndex++;
        }

        // Center the digits horizontally
        float digitX = (1920.0f - (float) digitSpriteTotalWidth) / 2.0f;
        for (digitIndex = 0; digitIndex < scoreDigits.size; digitIndex++) {
            scoreDigits.get(digitIndex).setX(digitX);
            digitX += scoreDigits.get(digitIndex).getWidth();
        }

        resultsGroup.setVisible(true);
        // Child 0 fades to half opacity over 1 s. Every other child starts at scale 0 and pops in
        // with an elastic ease, each 0.2 s after the previous. The digits were added last, so the
        // final digit carries FinishRaceAction, which runs after its pop-in.
        Array<Actor> resultsChildren = resultsGroup.getChildren();
        (resultsChildren.get(0)).addAction(Actions.sequence(
                Actions.alpha(0, 0),
                Actions.delay(0),
                Actions.alpha(0.5f, 1)
        ));

        for (digitIndex = 1; digitIndex < resultsChildren.size; digitIndex++) {
            // The btnAd child is visible only when a rewarded ad can be shown.
            if (resultsChildren.get(digitIndex).getName().equals("btnAd")) {
                resultsChildren.get(digitIndex).setVisible(gameServices.isRewardedAdAvailable());
            }
            resultsChildren.get(digitIndex).setScale((float) 0, (float) 0);
            if (digitIndex != resultsChildren.size - 1) {
                (resultsChildren.get(digitIndex)).addAction(Actions.sequence(
                        Actions.delay((float) (digitIndex - 1) * 0.2f + 0),
                        Actions.scaleBy(1, 1, 1, Interpolation.elasticOut)
                ));
            } else {
                (resultsChildren.get(digitIndex)).addAction(Actions.sequence(
                        Actions.delay((float) (digitIndex - 1) * 0.2f + 0),
                        Actions.scaleBy(1, 1, 1, Interpolation.elasticOut),
                        new FinishRaceAction(this)
                ));
            }
        }
    }

    void switchScreen(String screen) {
        // resetRace cancels any pending sceneLoadTask before it is scheduled again, so only the
        // latest screen request is loaded.
        this.resetRace(screen);
        this.pendingScreen = screen;
        // The delay is the frame delta capped at 0.02 s, the same cap used for stage actions.
        Timer.schedule(this.sceneLoadTask, Math.min(Gdx.graphics.getDeltaTime(), 0.02f));
    }

    /**
     * Multiplies each wheel's spin by 0.9, so an unpowered wheel at 10 rad/s slows to 9 and then
     * 8.1. Null wheels are skipped.
     */
    private void dampenWheels(CarActor frontWheel, CarActor rearWheel) {
        if (frontWheel != null) {
            frontWheel.body.setAngularVelocity(frontWheel.body.getAngularVelocity() * 0.9f);
        }
        if (rearWheel != null) {
            rearWheel.body.setAngularVelocity(rearWheel.body.getAngularVelocity() * 0.9f);
        }
    }

    /**
     * Drives toward +x. Below topSpeed×speedMultiplier, negative (clockwise) torque rolls both
     * wheels forward; at or above it the horizontal speed is clamped and the vertical speed kept.
     * With an empty contact list, the body's spin is set to 40/mass + suspensionFactor,
     * counter-clockwise in Box2D.
     */
    private void accelerateForward(CarActor car, CarActor frontWheel, CarActor rearWheel, List collisions,
            float speedMultiplier, float torqueMultiplier, CarStats stats) {
        if (car.body.getLinearVelocity().x < stats.topSpeed * speedMultiplier) {
            frontWheel.body.applyTorque(-stats.frontTorque * torqueMultiplier, true);
            rearWheel.body.applyTorque(-stats.rearTorque * torqueMultiplier, true);
        } else {
            car.body.setLinearVelocity(stats.topSpeed * speedMultiplier, car.body.getLinearVelocity().y);
        }
        if (collisions.isEmpty()) {
            car.body.setAngularVelocity(40.0f / car.body.getMass() + stats.suspensionFactor);
        }
    }

    /**
     * Adds a price label, fetched from the platform services, for each of six diamond packs. They
     * sit in three columns 355 pixels apart and two rows 353 apart, so pack 0 is at (180, 695) and
     * pack 4 at (535, 342).
     */
    private void createShopLabels(Stage stage) {
        Array<String> productIds = new Array<>();
        productIds.add("btndiamonds150");
        productIds.add("btndiamonds500");
        productIds.add("btndiamonds2000");
        productIds.add("btndiamonds3500");
        productIds.add("btndiamonds9000");
        productIds.add("btndiamonds15000");
        Iterator<String> productIterator = productIds.iterator();
        int i = 0;
        while (productIterator.hasNext()) {
            Label label = new Label(gameServices.getPrice(productIterator.next()), whiteLabelStyle);
            label.setTouchable(Touchable.disabled);
            label.setAlignment(Align.center);
            label.setBounds((float) (i % 3 * 355 + 180), 695.0f - i / 3 * 353, 500.0f, 100.0f);
            label.setFontScale(3.0f, 3.0f);
            stage.addActor(label);
            ++i;
        }
    }

    /**
     * Builds a bonus2 actor from the level definition file and places it left of the car and
     * slightly below it.
     */
    private void showBonusEffect(CarActor car) {
        CarActor bonusEffect = (CarActor) ButtonFactory.createActors("bonus2", new JsonReader().parse(Gdx.files.internal("level.hmp")), stage.getRoot(), 0.0f, this.assets).first();
        bonusEffect.setPosition(car.getX() - bonusEffect.getWidth() * 3.0f / 4.0f, car.getY() - bonusEffect.getHeight() / 4.0f);
        // The effect fades to full opacity over 2 s, stays for 3 s and fades out over 2 s.
        bonusEffect.addAction(Actions.sequence(
                Actions.alpha(1.0f, 2.0f),
                Actions.delay(3.0f),
                Actions.alpha(0.0f, 2.0f)
        ));
    }

    /**
     * Shows at most one queued message. The code stored in ShowMessageRequest is dispatched and
     * reset to -1 so it is not shown again; codes other than the three handled are cleared without
     * showing anything. In a multiplayer race whose countdown has not started, it also shows
     * countdownThree, which starts the countdown in render.
     */
    public void handleMessageRequest() {
        int message = preferences.getInteger("ShowMessageRequest", -1);
        if (message != -1) {
            if (message == 805) {
                gameServices.showMessage(805, 0);
                if (assets != null && assets.contains("sndBoostCatch.ogg") && assets.isLoaded("sndBoostCatch.ogg")) {
                    ((Sound) assets.get("sndBoostCatch.ogg", Sound.class)).play(0.2f);
                }
            }
            if (message == 807) {
                gameServices.showDialog(807);
            }
            if (message == 801) {
                gameServices.showMessage(801, preferences.getInteger("missing"));
            }
            preferences.putInteger("ShowMessageRequest", -1);
            preferences.flush();
        }
        if (GameConfig.multiplayer && !countdownHidden && !countdownStarted) {
            try {
                countdownThree.setVisible(true);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Creates three faint bonus-count labels at 30% opacity, each the size of bonusButton1, and
     * fills them. render places each one 35 pixels under its button.
     */
    static void createBonusLabels(RaceScreen screen, Stage stage) {
        if (screen.bonusLabels != null) {
            screen.bonusLabels.clear();
        }
        if (screen.bonusButton1 != null) {
            // The labels are sized from bonusButton1, so they are created only when that button
            // exists.
            screen.bonusLabels = new Array<>(true, 3);
            for (int i = 1; i <= 3; i++) {
                Label label = new Label("", screen.blackLabelStyle);
                label.setTouchable(Touchable.disabled);
                label.setAlignment(Align.center);
                label.setBounds(0.0f, 0.0f, screen.bonusButton1.getWidth(), screen.bonusButton1.getHeight());
                label.setFontScale(2.0f, 2.0f);
                label.setColor(1.0f, 1.0f, 1.0f, 0.3f);
                screen.bonusLabels.add(label);
                stage.addActor(label);
            }
            screen.refreshBonusLabels(0);
        }
    }

    /**
     * Only while the player is still racing, and with 20% probability, shows one of four emotes at
     * random over the AI car at index. The emote gets a random scale from 0.5 up to 1.5.
     */
    private void playRandomEmote(int index) {
        if (playerCar != null && !playerCar.finished && Math.random() < 0.2f) {
            int type = random.nextInt(4);
            if (type == 0) {
                spawnEmote("btnemoteHappy", aiCars.get(index), Math.random() + 0.5);
            } else if (type == 1) {
                spawnEmote("btnemoteAngry", aiCars.get(index), Math.random() + 0.5);
            } else if (type == 2) {
                spawnEmote("btnemoteHurt", aiCars.get(index), Math.random() + 0.5);
            } else if (type == 3) {
                spawnEmote("btnemoteTongue", aiCars.get(index), Math.random() + 0.5);
            }
        }
    }

    /**
     * Always stops the motor sound first. It restarts it at 0.4 volume only when asked and the
     * game is unmuted, in focus and unpaused, with the player's car active.
     */
    void setEngineSound(boolean active) {
        if (this.motorSound == null)
            return;
        this.motorSound.stop();
        if (active && !this.preferences.getBoolean("mute", false) && this.musicActive && this.playerCar.active && !this.paused) {
            this.motorSound.play(0.4f);
        }
    }

    /**
     * Leaves the current screen. It saves and submits the best distance, empties the tag, cancels
     * pending loads, drops every screen reference and car, stops sounds, queues all joints and
     * bodies for destruction and clears the stage. It then shows the loading screen, with an ad
     * image when the next screen is game.
     */
    void resetRace(String screen) {
        this.raceController.saveBestDistance();

        int bestDistance = this.preferences.getInteger("_currentBestDistance", 0);
        // The best distance is reported as progress for four distance achievements and to board 1.
        this.gameServices.setAchievementSteps(GameConfig.getAchievementId(101000), bestDistance);
        this.gameServices.setAchievementSteps(GameConfig.getAchievementId(102000), bestDistance);
        this.gameServices.setAchievementSteps(GameConfig.getAchievementId(105000), bestDistance);
        this.gameServices.setAchievementSteps(GameConfig.getAchievementId(110000), bestDistance);
        this.gameServices.submitScore(1, bestDistance);
        // The empty tag marks the transition, so render's screen branches stay inactive until a
        // new tag is set.
        Constants.tag = "";
        this.sceneLoadTask.cancel();
        this.raceController.reset();

        // Every screen-owned actor reference is dropped because stage.clear below removes those
        // actors.
        this.signButton = null;
        this.soundButton = null;
        this.pauseButton = null;
        this.restartButton = null;
        this.skipButton = null;
        this.rollButton = null;
        this.emoteMenuButton = null;
        this.emoteAngryButton = null;
        this.emoteHappyButton = null;
        this.emoteHurtButton = null;
        this.emoteTongueButton = null;
        this.countdownOne = null;
        this.countdownTwo = null;
        this.countdownThree = null;
        this.bonusButton1 = null;
        this.bonusButton2 = null;
        this.bonusButton3 = null;
        this.pauseGroup = null;
        this.medalsGroup = null;
        this.parallaxGroup = null;
        this.skyGroup = null;
        this.scrollingBackground = null;
        this.garageGroup = null;
        this.garageLabels = null;
        this.coinsLabel = null;
        this.diamondsLabel = null;
        this.backgroundColorHex = null;
        this.paused = false;
        this.playerCar = null;
        this.playerRearWheel = null;
        this.playerFrontWheel = null;
        // The AI arrays are emptied without queueing their bodies, since the whole world is queued
        // just below.
        this.aiCars.clear();
        this.aiFrontWheels.clear();
        this.aiRearWheels.clear();
        this.scrollingSprites.clear();
        this.effects.clear();
        if (this.driveSound != null) {
            this.driveSound.stop();
        }
        if (this.motorSound != null) {
            this.motorSound.stop();
        }
        if (this.springSound != null) {
            this.springSound.stop();
        }

        world.clearForces();
        // getJoints and getBodies fill the queues with every joint and body in the world. The
        // drain below, or the next frame, then removes the whole scene.
        world.getJoints(jointsToDestroy);
        world.getBodies(bodiesToDestroy);
        // This also removes the rank labels; spawnVehicles adds them back.
        stage.clear();
        if (!Constants.tag.isEmpty() && !this.preferences.getBoolean("mute", false) && musicActive) {
            if (GameConfig.musicVolume < 0.2f) {
                GameConfig.musicVolume += 0.001f;
                if (this.music != null) {
                    this.music.setVolume(GameConfig.musicVolume);
                }
            }
        }
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (Constants.tag.equals("game")) {
            boolean introPlaying = this.introElapsed > 0.0f;
            if (this.backgroundColorHex != null) {
                Color color = Color.valueOf(this.backgroundColorHex);
                Gdx.gl.glClearColor(color.r, color.g, color.b, 1.0f);
            }
            if (!this.paused) {
                if (!this.countdownHidden && GameConfig.multiplayer) {
                    try {
                        if (!this.countdownStarted) {
                            if (this.countdownThree.isVisible()) {
                                this.countdownStarted = true;
                                this.countdownStartMs = System.currentTimeMillis();
                            }
                        } else {
                            if (System.currentTimeMillis() - this.countdownStartMs > 3000L) {
                                this.countdownThree.setVisible(false);
                                this.countdownTwo.setVisible(false);
                                this.countdownOne.setVisible(false);
                                this.countdownHidden = true;
                                for (int i = 0; i < 4; ++i) {
                                    this.rankLabels.get(i).setVisible(false);
                                }
                            } else if (System.currentTimeMillis() - this.countdownStartMs > 2000L) {
                                this.countdownThree.setVisible(false);
                                this.countdownTwo.setVisible(false);
                                this.countdownOne.setVisible(true);
                            } else if (System.currentTimeMillis() - this.countdownStartMs > 1000L) {
                                this.countdownThree.setVisible(false);
                                this.countdownTwo.setVisible(true);
                                this.countdownOne.setVisible(false);
                            }
                            if (Math.random() < 0.01f) {
                                this.playRandomEmote(0);
                            }
                        }
                    } catch (Exception exception) {
                    }
                } else {
                    for (int carIndex = 0; carIndex < this.aiCars.size; ++carIndex) {
                        try {
                            this.updateAiCar(this.aiCars.get(carIndex), this.aiFrontWheels.get(carIndex), this.aiRearWheels.get(carIndex), carIndex + 1, this.aiContactLists.get(carIndex), this.vehicleConfigs.get(carIndex));
                        } catch (Exception exception) {
                        }
                    }
                    if (this.raceController.backHeld || this.raceController.forwardHeld || this.raceController.boosting) {
                        if (this.playerCar != null) {
                            if (this.idleTimeMs == -1L) {
                                this.idleTimeMs = 0L;
                            }
                            if (this.raceController.backHeld) {
                                this.accelerateBackward(this.playerCar, this.playerFrontWheel, this.playerRearWheel, this.contactList, 1.0F, 1.0F, Vehicles.current);
                            } else if (this.raceController.forwardHeld) {
                                this.accelerateForward(this.playerCar, this.playerFrontWheel, this.playerRearWheel, this.contactList, 1.0F, 1.0F, Vehicles.current);
                            }
                            if (this.raceController.boosting) {
                                this.pushCars(this.playerCar, this.playerFrontWheel, this.playerRearWheel);
                                this.raceController.boosting = false;
                            }
                        }
                    } else {
                        this.dampenWheels(this.playerFrontWheel, this.playerRearWheel);
                    }
                }
                if (stage != null && this.playerCar != null && !introPlaying) {
                    stage.getRoot().setX(MathUtils.clamp(560.0F - this.playerCar.getX(), this.minCameraX, this.maxCameraX));
                    stage.getRoot().setY(MathUtils.clamp(720.0F - this.playerCar.getY(), this.minCameraY * 8.0F, this.maxCameraY));
                    this.camera.position.set((960.0F - stage.getRoot().getX()) / 32.0F, (720.0F - stage.getRoot().getY()) / 32.0F, 0.0F);
                    this.camera.update();
                }
                if (this.scrollingBackground != null) {
                    this.scrollingBackground.setX(-stage.getRoot().getX());
                    this.scrollingBackground.setY(Math.min(0.0F, (720.0F - this.playerCar.getY()) * 0.3F));
                    for (int spriteIndex = 0; spriteIndex < this.scrollingSprites.size; ++spriteIndex) {
                        this.scrollingSprites.get(spriteIndex).moveBy(this.scrollingSprites.get(spriteIndex).scrollSpeed, 0.0F);
                        if (this.scrollingSprites.get(spriteIndex).getX() < (float) (-this.scrollingSprites.get(spriteIndex).getWidth())) {
                            this.scrollingSprites.get(spriteIndex).setX(1920.0F);
                            this.scrollingSprites.get(spriteIndex).scrollSpeed = (float) (-0.2f - Math.random() * 0.9f);
                        }
                    }
                }
                if (this.skyGroup != null) {
                    this.skyGroup.setX(-stage.getRoot().getX());
                }
                if (this.parallaxGroup != null) {
                    float cameraRatio = stage.getRoot().getX() / this.minCameraX;
                    this.parallaxGroup.setX((this.trackOffset - 7100.0F) * cameraRatio);
                }
                if (this.pauseGroup != null) {
                    this.pauseGroup.setPosition(-stage.getRoot().getX(), -stage.getRoot().getY());
                }
                if (this.medalsGroup != null) {
                    this.medalsGroup.setPosition(-stage.getRoot().getX(), -stage.getRoot().getY());
                }
                this.stageBottomLeft = stage.screenToStageCoordinates(new Vector2(0.0F, (float) Gdx.graphics.getHeight()));
                Vector2 stageBottomRight = stage.screenToStageCoordinates(new Vector2((float) Gdx.graphics.getWidth(), (float) Gdx.graphics.getHeight()));
                Vector2 stageTopRight = stage.screenToStageCoordinates(new Vector2((float) Gdx.graphics.getWidth(), 0.0F));
                if (this.playerCar != null) {
                    this.raceController.refresh(this.playerCar.getX(), this.stageBottomLeft.x - stage.getRoot().getX(), this.stageBottomLeft.y - stage.getRoot().getY(), stageBottomRight.x - stage.getRoot().getX(), stageBottomRight.y - stage.getRoot().getY(), stageTopRight.x - 20.0F - stage.getRoot().getX(), stageTopRight.y - 20.0F - stage.getRoot().getY(), this.playerCar.body.getLinearVelocity());
                }
                if (this.pauseButton != null && this.restartButton != null && this.skipButton != null && this.rollButton != null) {
                    this.pauseButton.setPosition(stageTopRight.x - this.pauseButton.getWidth() - 20.0F - stage.getRoot().getX(), stageTopRight.y - this.pauseButton.getHeight() - 20.0F - stage.getRoot().getY());
                    if (GameConfig.multiplayer) {
                        this.rollButton.setPosition(this.pauseButton.getX() - this.restartButton.getWidth() - 20.0F, this.pauseButton.getY());
                        if (this.bonusButton1 != null && this.bonusButton2 != null && this.bonusButton3 != null) {
                            float newY = stageTopRight.y - this.bonusButton3.getHeight() - 20.0F - stage.getRoot().getY();
                            this.bonusButton3.setPosition(this.rollButton.getX() - this.bonusButton3.getWidth() - 20.0F, newY);
                            this.bonusButton2.setPosition(this.bonusButton3.getX() - this.bonusButton2.getWidth() - 20.0F, newY);
                            this.bonusButton1.setPosition(this.bonusButton2.getX() - this.bonusButton1.getWidth() - 20.0F, newY);
                            if (this.bonusLabels != null && this.bonusLabels.size == 3) {
                                this.bonusLabels.get(0).setPosition(this.bonusButton1.getX(), this.bonusButton1.getY() - 35.0F);
                                this.bonusLabels.get(1).setPosition(this.bonusButton2.getX(), this.bonusButton2.getY() - 35.0F);
                                this.bonusLabels.get(2).setPosition(this.bonusButton3.getX(), this.bonusButton3.getY() - 35.0F);
                            }
                        }
                    } else {
                        this.restartButton.setPosition(this.pauseButton.getX() - this.restartButton.getWidth() - 20.0F, this.pauseButton.getY());
                        this.skipButton.setPosition(this.restartButton.getX() - this.skipButton.getWidth() - 20.0F, this.pauseButton.getY());
                        this.rollButton.setPosition(this.skipButton.getX() - this.rollButton.getWidth() - 20.0F, this.pauseButton.getY());
                    }
                }
                if (GameConfig.multiplayer && this.emoteTongueButton != null && this.emoteHurtButton != null && this.emoteHappyButton != null && this.emoteAngryButton != null && this.emoteMenuButton != null) {
                    this.emoteMenuButton.setPosition(5.0F - stage.getRoot().getX(), stageTopRight.y - this.emoteMenuButton.getHeight() - 15.0F - stage.getRoot().getY());
                    this.emoteHappyButton.setPosition(5.0F - stage.getRoot().getX(), stageTopRight.y - this.emoteMenuButton.getHeight() - 15.0F - stage.getRoot().getY());
                    this.emoteTongueButton.setPosition(this.emoteHappyButton.getX() + this.emoteHappyButton.getWidth(), stageTopRight.y - this.emoteMenuButton.getHeight() - 15.0F - stage.getRoot().getY());
                    this.emoteAngryButton.setPosition(this.emoteTongueButton.getX() + this.emoteTongueButton.getWidth(), stageTopRight.y - this.emoteMenuButton.getHeight() - 15.0F - stage.getRoot().getY());
                    this.emoteHurtButton.setPosition(this.emoteAngryButton.getX() + this.emoteAngryButton.getWidth(), stageTopRight.y - this.emoteMenuButton.getHeight() - 15.0F - stage.getRoot().getY());
                }
                if (GameConfig.multiplayer) {
                    int effectIndex;
                    for (effectIndex = 0; effectIndex < this.effects.size; ++effectIndex) {
                        this.effects.get(effectIndex).update();
                        if (this.effects.get(effectIndex).finished) {
                            this.effects.removeIndex(effectIndex);
                        }
                    }
                    if (!this.countdownHidden && this.emoteMenuButton != null) {
                        float rankY = stageTopRight.y - 15.0F - stage.getRoot().getY();
                        for (effectIndex = 0; effectIndex <= 3; ++effectIndex) {
                            rankY -= this.rankLabels.get(effectIndex).getHeight() + 5.0F;
                            this.rankLabels.get(effectIndex).setPosition(15.0F - stage.getRoot().getX() + this.emoteMenuButton.getWidth(), rankY);
                        }
                    }
                }
                world.step(0.033333335F, 8, 3);
                float dt = Math.min(Gdx.graphics.getDeltaTime(), 0.02F);
                stage.act(dt);
                if (this.playerCar != null && this.idleTimeMs != -1L) {
                    if (this.playerCar.body.getLinearVelocity().len2() > 10.0F) {
                        this.idleTimeMs = 0L;
                        this.rollButton.setVisible(false);
                    } else {
                        this.idleTimeMs = (long) (dt * 1000.0F + this.idleTimeMs);
                        if (this.idleTimeMs > 1100L && this.rollButton != null) {
                            this.rollButton.setVisible(!GameConfig.distanceMode && !this.playerCar.finished);
                        }
                    }
                }
            }
            this.updateIntro();
            stage.draw();
        } else if (Constants.tag.equals("main") || Constants.tag.equals("menu_play")) {
            if (this.playerCar != null && this.playerCar.active) {
                if (this.playerCar.body.getLinearVelocity().x < 15.0F) {
                    this.playerFrontWheel.body.applyTorque(-5000.0F, true);
                    this.playerRearWheel.body.applyTorque(-3200.0F, true);
                } else {
                    this.playerCar.body.setLinearVelocity(15.0F, this.playerCar.body.getLinearVelocity().y);
                }
                if (this.playerCar.body.getPosition().x > 68.75F) {
                    this.playerCar.active = false;
                    this.spawnVehicles(Vehicles.current, -5.0F, 24.0F, false);
                }
            }
            world.step(0.033333335F, 8, 3);
            stage.getRoot().setPosition(0.5F * 1920.0F - this.trackOffset * 0.5F, (1440.0F - this.trackHeight) * 0.5F);
            this.camera.position.set((960.0F - stage.getRoot().getX()) / 32.0F, (720.0F - stage.getRoot().getY()) / 32.0F, 0.0F);
            this.camera.update();
            if (this.scrollingBackground != null) {
                this.scrollingBackground.setX(-stage.getRoot().getX());
                for (int spriteIndex = 0; spriteIndex < this.scrollingSprites.size; ++spriteIndex) {
                    this.scrollingSprites.get(spriteIndex).moveBy(this.scrollingSprites.get(spriteIndex).scrollSpeed, 0.0F);
                    if (this.scrollingSprites.get(spriteIndex).getX() < (float) (-this.scrollingSprites.get(spriteIndex).getWidth())) {
                        this.scrollingSprites.get(spriteIndex).setX(1920.0F);
                        this.scrollingSprites.get(spriteIndex).scrollSpeed = (float) (-0.2f - Math.random() * 0.9f);
                    }
                }
            }
            stage.act(Math.min(Gdx.graphics.getDeltaTime(), 0.02F));
            stage.draw();
        } else if (Constants.tag.equals("garage")) {
            world.step(0.033333335F, 8, 3);
            stage.getRoot().setPosition(0.5F * 1920.0F - this.trackOffset * 0.5F, (1440.0F - this.trackHeight) * 0.5F);
            this.camera.position.set((960.0F - stage.getRoot().getX()) / 32.0F, (720.0F - stage.getRoot().getY()) / 32.0F, 0.0F);
            this.camera.update();
            if (this.scrollingBackground != null) {
                this.scrollingBackground.setX(-stage.getRoot().getX());
                for (int spriteIndex = 0; spriteIndex < this.scrollingSprites.size; ++spriteIndex) {
                    this.scrollingSprites.get(spriteIndex).moveBy(this.scrollingSprites.get(spriteIndex).scrollSpeed, 0.0F);
                    if (this.scrollingSprites.get(spriteIndex).getX() < (float) (-this.scrollingSprites.get(spriteIndex).getWidth())) {
                        this.scrollingSprites.get(spriteIndex).setX(1920.0F);
                        this.scrollingSprites.get(spriteIndex).scrollSpeed = (float) (-0.2f - Math.random() * 0.9f);
                    }
                }
            }
            stage.act(Math.min(Gdx.graphics.getDeltaTime(), 0.02F));
            stage.draw();
        } else if (!Constants.tag.contains("boutique") && !Constants.tag.equals("level_select") && !Constants.tag.equals("multiplayer_select")) {
            stage.getRoot().setPosition(0.0F, 0.0F);
            this.camera.position.set((960.0F - stage.getRoot().getX()) / 32.0F, (720.0F - stage.getRoot().getY()) / 32.0F, 0.0F);
            this.camera.update();
            this.updateIntro();
            stage.act(Math.min(Gdx.graphics.getDeltaTime(), 0.02F));
            stage.draw();
            if (this.loadingBar != null) {
                this.loadingBar.setValue(this.assets.getProgress());
            }
            if (!this.assetsLoaded && this.assets.update()) {
                this.loadAssets();
                this.switchScreen("main");
            }
        } else {
            world.step(0.033333335F, 8, 3);
            if (stage != null) {
                stage.getRoot().setPosition(0.5F * 1920.0F - this.trackOffset * 0.5F, (1440.0F - this.trackHeight) * 0.5F);
            }
            stage.act(Math.min(Gdx.graphics.getDeltaTime(), 0.02F));
            stage.draw();
        }
        // Drains the queues now when the world allows it, joints before bodies, so the next scene
        // starts with an empty world.
        if (!world.isLocked()) {
            for (int jointIndex = 0; jointIndex < jointsToDestroy.size; ++jointIndex) {
                world.destroyJoint(jointsToDestroy.get(jointIndex));
            }
            for (int bodyIndex = 0; bodyIndex < bodiesToDestroy.size; ++bodyIndex) {
                world.destroyBody(bodiesToDestroy.get(bodyIndex));
            }
            jointsToDestroy.clear();
            bodiesToDestroy.clear();
        }
        // Shows the loading image right after clearing. The ad image is used only when the next
        // screen is game.
        this.showLoadingScreen(false, screen.equals("game"));
    }

    /**
     * Any command other than "pause" resumes. Pausing shows pauseGroup, hides the pause button and
     * silences the engines; resuming reverses that.
     */
    private void handlePauseCommand(String command) {
        boolean pause = command.equals("pause");
        boolean resume = command.equals("resume");
        if (resume) {
            pause = false;
        }
        paused = pause;
        if (pauseGroup != null) {
            // pauseGroup is visible only while paused. In multiplayer the restart and skip buttons
            // stay hidden even after resuming.
            pauseGroup.setVisible(pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisible(!pause);
        }
        if (restartButton != null) {
            restartButton.setVisible(!pause && !GameConfig.multiplayer);
        }
        if (skipButton != null) {
            skipButton.setVisible(!pause && !GameConfig.multiplayer);
        }
        setEngineLoop(!pause);
        setEngineSound(!pause);
    }

    /**
     * Boost: an impulse of 700 along the car body's heading is applied to both wheels. The x part
     * is forced positive, so a car tilted past vertical or facing backward is still pushed toward
     * +x. A car tilted 30 degrees gets about (606, 350) on each wheel.
     */
    private void pushCars(CarActor car, CarActor frontWheel, CarActor rearWheel) {
        float angle = car.body.getAngle();
        Vector2 direction = new Vector2(1, 0);
        direction.setAngleRad(angle);
        direction.nor();
        direction.x = Math.abs(direction.x);
        rearWheel.body.applyLinearImpulse(new Vector2(direction.x * 700, direction.y * 700), rearWheel.body.getLocalCenter(), true);
        frontWheel.body.applyLinearImpulse(new Vector2(direction.x * 700, direction.y * 700), frontWheel.body.getLocalCenter(), true);
    }

    /**
     * Mirror of accelerateForward toward -x. It applies positive torque above -topSpeed and clamps
     * the speed at it. An empty contact list sets the spin to -(40/mass) - suspensionFactor, which
     * is clockwise.
     */
    private void accelerateBackward(CarActor car, CarActor frontWheel, CarActor rearWheel, List collisions,
            float speedMultiplier, float torqueMultiplier, CarStats config) {
        if (car.body.getLinearVelocity().x > -config.topSpeed * speedMultiplier) {
            frontWheel.body.applyTorque(config.frontTorque * torqueMultiplier, true);
            rearWheel.body.applyTorque(config.rearTorque * torqueMultiplier, true);
        } else {
            car.body.setLinearVelocity(-config.topSpeed * speedMultiplier, car.body.getLinearVelocity().y);
        }
        if (collisions.isEmpty()) {
            car.body.setAngularVelocity(-40f / car.body.getMass() - config.suspensionFactor);
        }
    }

    static void triggerCarReset(RaceScreen screen, CarActor car, CarActor frontWheel, CarActor rearWheel, CarStats config, List contacts) {
        screen.resetCarPositions(car, frontWheel, rearWheel, config, 0.0f, contacts);
    }

    /**
     * Clears the car's contact list, lifts the car and wheels 50 meters, shifts them by offsetX
     * and sets all three level. It then gives one forward push as accelerateForward would, without
     * the airborne spin. A null car does nothing.
     */
    private void resetCarPositions(CarActor car, CarActor frontWheel, CarActor rearWheel, CarStats config, float offsetX, List contacts) {
        if (car != null) {
            contacts.clear();
            car.body.setTransform(car.body.getPosition().x + offsetX, car.body.getPosition().y + 50.0f, 0.0f);
            frontWheel.body.setTransform(frontWheel.body.getPosition().x + offsetX, frontWheel.body.getPosition().y + 50.0f, 0.0f);
            rearWheel.body.setTransform(rearWheel.body.getPosition().x + offsetX, rearWheel.body.getPosition().y + 50.0f, 0.0f);
            if (car.body.getLinearVelocity().x < config.topSpeed) {
                frontWheel.body.applyTorque(-config.frontTorque, true);
                rearWheel.body.applyTorque(-config.rearTorque, true);
            } else {
                car.body.setLinearVelocity(config.topSpeed, car.body.getLinearVelocity().y);
            }
        }
    }

    /**
     * Drops eight bonus1 pickups in a row behind the wheel, from 3 to 10 meters left of its
     * position. Nothing happens if the car has finished or an argument is null.
     */
    private void spawnBonuses(CarActor car, CarActor wheel) {
        if (car != null && wheel != null) {
            if (car.finished) {
                return;
            }
            JsonValue json = new JsonReader().parse(Gdx.files.internal("level.hmp"));

            Vector2 pos = wheel.body.getPosition();
            pos.x -= 2;
            for (int i = 0; i < 8; i++) {
                CarActor coin = (CarActor) ButtonFactory.createActors("bonus1", json, stage.getRoot(), 0, assets).first();
                pos.x -= 1;
                coin.body.setTransform(pos, 0.0F);
            }
        }
    }

    /**
     * Raises the given stats' top speed by half, so 20 m/s becomes 30. BoostEndAction runs on the
     * stage after a 5 s delay.
     */
    private void applyBoost(CarStats car) {
        car.topSpeed *= 1.5F;
        stage.addAction(Actions.sequence(
                Actions.delay(5.0F),
                new BoostEndAction(this, car)
        ));
    }

    /**
     * One frame of AI for car carNumber, counted from 1. A finished car coasts and posts its rank,
     * and a car far behind is moved up. Otherwise it runs a stall and slip state machine,
     * occasional emotes and boosts, and throttle based on tilt.
     */
    private void updateAiCar(CarActor car, CarActor frontWheel, CarActor rearWheel, int carNumber, List contactPointList, CarStats config) {
        if (car != null && playerCar != null) {
            if (car.finished) {
                dampenWheels(frontWheel, rearWheel);
                if (!car.rankShown) {
                    // The rank at finish is the number of finished racers, counting this car. With
                    // the player and one other AI finished, it is 1 + 2 = 3. rankShown stops the
                    // rank from being posted again.
                    int rank = playerCar.finished ? 1 : 0;
                    for (int i = 0; i < 3; i++) {
                        if (aiCars.get(i).finished) {
                            rank++;
                        }
                    }
                    car.rankShown = true;
                    rankLabels.get(carNumber - 1).setText(Integer.toString(rank) + ". " + rankLabels.get(carNumber - 1).getText());
                    rankLabels.get(carNumber - 1).setPosition(15 - stage.getRoot().getX(),
                            700 - rankLabels.get(carNumber - 1).getHeight() * rank);
                }

                // A finished AI car's label becomes visible only once the player has also
                // finished.
                if (playerCar.finished) {
                    rankLabels.get(carNumber - 1).setX(15 - stage.getRoot().getX());
                    rankLabels.get(carNumber - 1).setVisible(true);
                }
                return;
            }

            // Unprojecting screen x -width gives the world x one screen width left of the view. A
            // car behind that point is moved to a quarter screen left of the view and lifted.
            Vector3 offLeft = new Vector3(-Gdx.graphics.getWidth(), 0, 0);
            camera.unproject(offLeft);

            if (car.isOffScreen(offLeft.x)) {
                Vector3 respawnPoint = new Vector3(-Gdx.graphics.getWidth() / 4, 0, 0);
                camera.unproject(respawnPoint);
                resetCarPositions(car, frontWheel, rearWheel, config, respawnPoint.x - car.body.getPosition().x, aiContactLists.get(carNumber - 1));
                return;
            }

            // While the player is blocked, the AI cars only coast.
            if (playerCar.blocked) {
                dampenWheels(frontWheel, rearWheel);
                return;
            }

            // Emote and boost timing use whole wall-clock seconds. The emote check passes
            // throughout any second divisible by the car's period, with a 10% chance per frame,
            // and spawnEmote's 2.5 s limit keeps that to one emote.
            long seconds = System.currentTimeMillis() / 1000;
            if (seconds % emotePeriods.get(carNumber - 1) == 0 && Math.random() < 0.1f) {
                playRandomEmote(carNumber - 1);
            }

            float deltaTime = Math.min(Gdx.graphics.getDeltaTime(), 1 / 50f);
            float xPos = car.body.getPosition().x;

            // wasStill marks a car whose speed² dropped to 0.1 or less. It clears only when the
            // car is moving, recovering is set and the car is more than 5 meters from lastX; those
            // two fields are set outside this method.
            if (car.wasStill) {
                if (car.body.getLinearVelocity().len2() > 0.1f) {
                    if (car.recovering) {
                        float moved = Math.abs(car.lastX - car.body.getPosition().x);
                        if (moved > 5) {
                            car.wasStill = false;
                            car.recovering = false;
                        }
                    }
                }
            } else {
                if (car.body.getLinearVelocity().len2() <= 0.1f) {
                    car.wasStill = true;
                }
            }

            // A crashed car is lifted back onto the track where it is, and a random AI car may
            // emote.
            if (car.isCrashed()) {
                resetCarPositions(car, frontWheel, rearWheel, config, 0, aiContactLists.get(carNumber - 1));
                playRandomEmote(random.nextInt(3));
                return;
            }

            // Slip state machine. A car above speed² 15 that loses more than half its speed² in
            // one frame starts slipping, with the start time backdated by up to 149 ms. If it
            // keeps slowing for over 120 ms it becomes dampened, and any gain in speed cancels the
            // slip. Dampening lasts until 400 ms after the slip start, and the car coasts
            // meanwhile.
            if (car.dampened) {
                if (System.currentTimeMillis() - car.slipStartMs > 400) {
                    car.dampened = false;
                    car.slipping = false;
                }
            } else {
                if (car.slipping) {
                    if (car.body.getLinearVelocity().len2() < car.lastSpeedSq) {
                        if (System.currentTimeMillis() - car.slipStartMs > 120) {
                            car.dampened = true;
                            car.slipping = false;
                        }
                    } else {
                        car.slipping = false;
                    }
                } else {
                    // A sudden drop in speed starts the slip timer
                    if (car.body.getLinearVelocity().len2() > 15.0f && car.body.getLinearVelocity().len2() < car.lastSpeedSq / 2.0f) {
                        car.slipping = true;
                        Random slipRandom = new Random();
                        car.slipStartMs = System.currentTimeMillis() - slipRandom.nextInt(150);
                    }
                }
            }

            // Stored every frame so the next frame's slip check compares against it.
            car.lastSpeedSq = car.body.getLinearVelocity().len2();
            if (car.dampened) {
                dampenWheels(frontWheel, rearWheel);
            } else if (car.wasStill || car.recovering) {
                // Still or recovering: toward positive x if recoveryGoesForward, otherwise
                // toward negative x. It then returns, skipping the boost and tilt logic.
                if (car.recoveryGoesForward()) {
                    accelerateForward(car, frontWheel, rearWheel, contactPointList, 1, 1, config);
                    return;
                }
                accelerateBackward(car, frontWheel, rearWheel, contactPointList, 1, 1, config);
                return;
            }

            // The boost fires during the second where seconds mod period equals period/2 + 1, for
            // example second 6 of every 10 for period 10. It does not fire while that car's boost
            // effect is already active.
            if (seconds % boostPeriods.get(carNumber - 1) == boostPeriods.get(carNumber - 1) / 2 + 1 &&
                    !raceController.boostEffects.get(carNumber - 1).active) {
                raceController.boostEffects.get(carNumber - 1).active = true;
                raceController.boostEffects.get(carNumber - 1).reset();
                pushCars(car, frontWheel, rearWheel);
                return;
            }

            // Body angle in degrees; counter-clockwise is positive, as in Box2D.
            float tilt = car.body.getAngle() * 180.0f / 3.1415927f;

            // Airborne (empty contact list): above 30 degrees, backward drive spins the body
            // clockwise; below 30, forward drive spins it counter-clockwise. At exactly 30 degrees
            // nothing is applied.
            if (contactPointList.isEmpty()) {
                if (tilt > 30.0f) {
                    accelerateBackward(car, frontWheel, rearWheel, contactPointList, 1, 1, config);
                }
                if (tilt < 30.0f) {
                    accelerateForward(car, frontWheel, rearWheel, contactPointList, 1, 1, config);
                }
                return;
            }

            // On the ground, tilting past a random threshold of 75..84 degrees cuts power instead
            // of accelerating.
            if (tilt > random.nextInt(10) + 75) {
                dampenWheels(frontWheel, rearWheel);
                return;
            }

            accelerateForward(car, frontWheel, rearWheel, contactPointList, 1, 1, config);
        }
    }

    /**
     * Saves the score only when none is stored or it beats the stored one, and returns whether it
     * did. An equal score is rejected.
     */
    public boolean trySaveScore(int score) {
        if (preferences.contains("score") && score <= preferences.getInteger("score")) {
            return false;
        }
        this.score = score;
        preferences.putInteger("score", score);
        preferences.flush();
        return true;
    }

    /**
     * Replaces the playing track with sndBg<musicSuffix>.ogg, looping at the shared volume. It
     * does nothing when muted, when the app is paused or before any music has been assigned.
     */
    void playMusic() {
        if (!preferences.getBoolean("mute", false) && musicActive) {
            if (music != null) {
                music.stop();
                music = assets.get("sndBg" + musicSuffix + ".ogg", Music.class);
                music.setVolume(GameConfig.musicVolume);
                music.setLooping(true);
                music.play();
            }
        }
    }

    /**
     * Shows an emote image above a car. The image name drops "btn" from the emote name, so
     * btnemoteHappy loads emoteHappy.png. A car's first emote always shows; later ones need more
     * than 2.5 s since its last.
     */
    private void spawnEmote(String emoteName, CarActor car, double scale) {
        // At most one emote per car every 2.5 seconds
        if (car.lastEmoteMs == 0L) {
            car.lastEmoteMs = System.currentTimeMillis();
        } else {
            if (System.currentTimeMillis() - car.lastEmoteMs <= 2500L) {
                return;
            }
            car.lastEmoteMs = System.currentTimeMillis();
        }
        String textureName = emoteName.replace("btn", "") + ".png";
        TextureRegion region = new TextureRegion((Texture) assets.get(textureName, Texture.class));
        EmoteActor emote = new EmoteActor(region, car, scale);
        effects.add(emote);
        stage.addActor(emote);
    }

    /**
     * Sets the race flags for a mode and switches to the game screen. Mode 0 is distance mode and
     * costs 200 coins, mode 1 is single-level mode, and mode 2 is multiplayer with a difficulty
     * based on trophies and fresh countdown and per-AI timing; any other mode keeps the current
     * flags. A non-premium player with showAd gets an interstitial, and the intro timer starts if
     * it is showing.
     */
    private void startGame(int mode, boolean showAd) {
        if (mode == 0) {
            int coins = preferences.getInteger("coins", 500);
            // With too few coins it shows message 801 with the shortfall and starts nothing; 150
            // coins gives 50.
            if (coins < 200) {
                gameServices.showMessage(801, 200 - coins);
                return;
            }
            preferences.putInteger("coins", coins - 200);
            if (gameServices != null) {
                gameServices.incrementAchievement("YOUR_ACHIEVEMENT_ID_2", 200);
                gameServices.logCoinsSpent(200, "distance_mode");
            }
            preferences.flush();
            GameConfig.distanceMode = true;
            GameConfig.multiplayer = false;
            GameConfig.lastLevel = 0;
        }
        if (mode == 1) {
            GameConfig.distanceMode = false;
            GameConfig.multiplayer = false;
            GameConfig.lastLevel = 0;
        }
        if (mode == 2) {
            // Difficulty steps with trophies: 1.0 below 500, then 1.5, 2.0, 2.5 and 3.0 for each
            // further 500, and 4.0 at 2500 or more.
            int trophies = preferences.getInteger("TROPHIES", 350);
            if (trophies < 500) {
                GameConfig.difficulty = 1.0f;
            }
            if (trophies >= 500 && trophies < 1000) {
                GameConfig.difficulty = 1.5f;
            }
            if (trophies >= 1000 && trophies < 1500) {
                GameConfig.difficulty = 2.0f;
            }
            if (trophies >= 1500 && trophies < 2000) {
                GameConfig.difficulty = 2.5f;
            }
            if (trophies >= 2000 && trophies < 2500) {
                GameConfig.difficulty = 3.0f;
            }
            if (trophies >= 2500) {
                GameConfig.difficulty = 4.0f;
            }
            countdownStartMs = 0L;
            countdownStarted = false;
            countdownHidden = false;
            GameConfig.distanceMode = false;
            GameConfig.multiplayer = true;
            GameConfig.lastLevel = 0;
            // Each AI car gets an emote period of 10..24 s and a boost period of 8..32 s.
            for (int i = 0; i < 3; i++) {
                emotePeriods.set(i, random.nextInt(15) + 10);
                boostPeriods.set(i, random.nextInt(25) + 8);
            }
        }
        introElapsed = -1.0f;
        if (!Gdx.app.getPreferences("preferences").getBoolean("premium", false) && showAd) {
            gameServices.showInterstitial();
            // The tiny positive value switches updateIntro into the black-screen wait, and the
            // timer counts up from there.
            if (gameServices.isShowingInterstitial() && gameServices.isInterstitialReady()) {
                introElapsed = 0.0001f;
            }
        }
        switchScreen("game");
    }

    /**
     * Builds the player's car at (x, y) meters from the level definitions. With withOpponents it
     * also builds three AI cars whose stats are picked around the player's trophies. Old cars
     * leave the stage, and their bodies plus the player's two joints are queued for destruction.
     * Each car is a body plus two wheels joined by spring wheel joints taken from its stats.
     */
    void spawnVehicles(CarStats playerStats, float x, float y, boolean withOpponents) {
        JsonValue levelJson = new JsonReader().parse(Gdx.files.internal("level.hmp"));
        // Idle tracking waits for the first input again.
        idleTimeMs = -1L;
        contactList.clear();
        for (int i = 0; i < 3; i++) {
            aiContactLists.get(i).clear();
            // With no AI cars yet, Array.get throws for index 0, and the catch skips the rest of
            // that slot.
            try {
                if (aiRearWheels.get(i) != null) {
                    bodiesToDestroy.add(aiRearWheels.get(i).body);
                    aiRearWheels.get(i).remove();
                }
                if (aiFrontWheels.get(i) != null) {
                    bodiesToDestroy.add(aiFrontWheels.get(i).body);
                    aiFrontWheels.get(i).remove();
                }
                if (aiCars.get(i) != null) {
                    bodiesToDestroy.add(aiCars.get(i).body);
                    aiCars.get(i).remove();
                }
            } catch (Exception exception) {
            }
        }
        aiCars.clear();
        aiFrontWheels.clear();
        aiRearWheels.clear();
        if (withOpponents) {
            vehicleConfigs.clear();
            // The win streak is read once. Only opponent 0 is adjusted, when the streak is 5 or
            // more, or -5 or less.
            int winStreak = preferences.getInteger("Winstreak", 0);
            for (int i = 0; i < 3; i++) {
                int trophies = preferences.getInteger("TROPHIES", 350);
                int vehicle = 1;
                // The base vehicle is the highest level 1..15 with trophies - 400 above level ×
                // 133. 1000 trophies give 4 (600 > 532 but not > 665), and 350 trophies give 1.
                for (int level = 1; level <= 15; level++) {
                    if (trophies - 400 > level * 133) {
                        vehicle = level;
                    }
                }
                // Randomly pick an opponent vehicle around the player's trophy level
                if (!(Math.random() < 0.25)) {
                    // With 75% chance the vehicle shifts. First there is a 33% chance of ±1,
                    // otherwise a 50% chance of ±2, otherwise a 70% chance of ±3, and failing all
                    // of those any number from itself up to 15. Results stay within 1..15.
                    if (Math.random() < 0.33) {
                        if (Math.random() < 0.5) {
                            vehicle--;
                            vehicle = Math.max(vehicle, 1);
                        } else {
                            vehicle++;
                            vehicle = Math.min(vehicle, 15);
                        }
                    } else if (Math.random() < 0.5) {
                        if (Math.random() < 0.5) {
                            vehicle -= 2;
                            vehicle = Math.max(vehicle, 1);
                        } else {
                            vehicle += 2;
                            vehicle = Math.min(vehicle, 15);
                        }
                    } else if (Math.random() < 0.7) {
                        if (Math.random() < 0.5) {
                            vehicle -= 3;
                            vehicle = Math.max(vehicle, 1);
                        } else {
                            vehicle += 3;
                            vehicle = Math.min(vehicle, 15);
                        }
                    } else {
                        // nextInt(16 - vehicle) adds 0 up to 15 - vehicle, so vehicle 4 becomes
                        // anything from 4 to 15.
                        vehicle += random.nextInt(15 - vehicle + 1);
                    }
                }
                CarStats opponentStats = Vehicles.create(vehicle);
                opponentStats.applyOpponentUpgrades(preferences, playerStats, i == 0 && winStreak >= 5, i == 0 && winStreak <= -5);
                vehicleConfigs.add(opponentStats);
            }
            for (int i = 0; i < 3; i++) {
                CarActor aiCar = (CarActor) ButtonFactory.createActors(vehicleConfigs.get(i).bodyName, levelJson, stage.getRoot(), 0.0f, assets).first();
                aiCar.setName("carbot_" + i);
                Label nameLabel = rankLabels.get(i);
                // The name comes from names.txt, guided by a random target under 5000. A read
                // error gives unknown_player, and the reader is closed either way.
                BufferedReader reader = Gdx.files.internal("names.txt").reader(8192);
                String name;
                try {
                    int targetLine = new Random().nextInt(5000);
                    int lineIndex = 0;
                    while (true) {
                        name = reader.readLine();
                        if (name == null || lineIndex >= targetLine) {
                            break;
                        }
                        reader.readLine();
                        lineIndex++;
                    }
                } catch (Exception exception) {
                    name = "unknown_player";
                } finally {
                    StreamUtils.closeQuietly(reader);
                }
                nameLabel.setText(name);
                stage.addActor(rankLabels.get(i));
                rankLabels.get(i).setVisible(true);
                aiCar.body.setTransform(x, y, 0.0f);
                // Opponents are tinted halfway from white toward green, red and blue, in that
                // order.
                if (i == 0) {
                    aiCar.setColor(Color.WHITE.cpy().lerp(Color.GREEN, 0.5f));
                } else if (i == 1) {
                    aiCar.setColor(Color.WHITE.cpy().lerp(Color.RED, 0.5f));
                } else {
                    aiCar.setColor(Color.WHITE.cpy().lerp(Color.BLUE, 0.5f));
                }
                // Drive effect: track 6 uses the underwater one, vehicle type 4 the big one and
                // everything else the default. Each AI car also gets its own boost effect by
                // index.
                if (trackId == 6L) {
                    aiCar.driveEffect = raceController.underwaterEffect;
                } else if (vehicleConfigs.get(i).type == 4) {
                    aiCar.driveEffect = raceController.bigEffect;
                } else {
                    aiCar.driveEffect = raceController.effect;
                }
                aiCar.boostEffect = raceController.boostEffects.get(i);
                CarActor aiFrontWheel = (CarActor) ButtonFactory.createActors(vehicleConfigs.get(i).frontWheelName, levelJson, stage.getRoot(), 0.0f, assets).first();
                aiFrontWheel.setName("tf_carbot_" + i);
                aiFrontWheel.body.setTransform(x, y, 0.0f);
                CarActor aiRearWheel = (CarActor) ButtonFactory.createActors(vehicleConfigs.get(i).rearWheelName, levelJson, stage.getRoot(), 0.0f, assets).first();
                aiRearWheel.setName("tR_carbot_" + i);
                aiRearWheel.body.setTransform(x, y, 0.0f);
                // The tire grip from the stats becomes the friction of each wheel's first fixture.
                aiRearWheel.body.getFixtureList().first().setFriction(vehicleConfigs.get(i).tireGrip);
                aiFrontWheel.body.getFixtureList().first().setFriction(vehicleConfigs.get(i).tireGrip);
                // Rear joint: anchored on the body at the stats' pixel offset divided by 32, and
                // at the wheel's centre. It slides along (0, rearAxisY) with a spring of
                // rearFrequency Hz, and the wheel does not collide with its own body.
                WheelJointDef def = new WheelJointDef();
                def.bodyA = aiCar.body;
                def.bodyB = aiRearWheel.body;
                def.localAnchorA.set(vehicleConfigs.get(i).rearAnchorX / 32.0f, vehicleConfigs.get(i).rearAnchorY / 32.0f);
                def.localAnchorB.set(0.0f, 0.0f);
                def.localAxisA.set(0.0f, vehicleConfigs.get(i).rearAxisY);
                def.frequencyHz = vehicleConfigs.get(i).rearFrequency;
                def.collideConnected = false;
                world.createJoint(def);
                // The same definition is reused for the front wheel. Every field set above is
                // overwritten, and fields never set keep their defaults.
                def.bodyA = aiCar.body;
                def.bodyB = aiFrontWheel.body;
                def.localAnchorA.set(vehicleConfigs.get(i).frontAnchorX / 32.0f, vehicleConfigs.get(i).frontAnchorY / 32.0f);
                def.localAnchorB.set(0.0f, 0.0f);
                def.localAxisA.set(0.0f, vehicleConfigs.get(i).frontAxisY);
                def.frequencyHz = vehicleConfigs.get(i).frontFrequency;
                def.collideConnected = false;
                world.createJoint(def);
                aiCars.add(aiCar);
                aiRearWheels.add(aiRearWheel);
                aiFrontWheels.add(aiFrontWheel);
            }
        }
        // The player body's first two joint edges are queued, then its three bodies. The actors
        // leave the stage now, but their bodies stay in the world until render drains the queues.
        if (playerCar != null) {
            jointsToDestroy.add(playerCar.body.getJointList().get(0).joint);
            jointsToDestroy.add(playerCar.body.getJointList().get(1).joint);
            bodiesToDestroy.add(playerCar.body);
            playerCar.remove();
        }
        if (playerFrontWheel != null) {
            bodiesToDestroy.add(playerFrontWheel.body);
            playerFrontWheel.remove();
        }
        if (playerRearWheel != null) {
            bodiesToDestroy.add(playerRearWheel.body);
            playerRearWheel.remove();
        }
        playerCar = (CarActor) ButtonFactory.createActors(playerStats.bodyName, levelJson, stage.getRoot(), 0.0f, assets).first();
        playerCar.body.setTransform(x, y, 0.0f);
        // The YOU label joins the stage only in a race with opponents.
        if (withOpponents) {
            stage.addActor(rankLabels.get(3));
            rankLabels.get(3).setText("YOU");
            rankLabels.get(3).setVisible(true);
        }
        if (trackId == 6L) {
            playerCar.driveEffect = raceController.underwaterEffect;
        } else if (playerStats.type == 4) {
            playerCar.driveEffect = raceController.bigEffect;
        } else {
            playerCar.driveEffect = raceController.effect;
        }
        playerCar.boostEffect = raceController.boostEffect;
        playerFrontWheel = (CarActor) ButtonFactory.createActors(playerStats.frontWheelName, levelJson, stage.getRoot(), 0.0f, assets).first();
        playerFrontWheel.body.setTransform(x, y, 0.0f);
        playerRearWheel = (CarActor) ButtonFactory.createActors(playerStats.rearWheelName, levelJson, stage.getRoot(), 0.0f, assets).first();
        playerRearWheel.body.setTransform(x, y, 0.0f);
        // The same grip-to-friction and joint setup as for the opponents, using the player's
        // stats.
        playerRearWheel.body.getFixtureList().first().setFriction(playerStats.tireGrip);
        playerFrontWheel.body.getFixtureList().first().setFriction(playerStats.tireGrip);
        WheelJointDef def = new WheelJointDef();
        def.bodyA = playerCar.body;
        def.bodyB = playerRearWheel.body;
        def.localAnchorA.set(playerStats.rearAnchorX / 32.0f, playerStats.rearAnchorY / 32.0f);
        def.localAnchorB.set(0.0f, 0.0f);
        def.localAxisA.set(0.0f, playerStats.rearAxisY);
        def.frequencyHz = playerStats.rearFrequency;
        def.collideConnected = false;
        world.createJoint(def);
        def.bodyA = playerCar.body;
        def.bodyB = playerFrontWheel.body;
        def.localAnchorA.set(playerStats.frontAnchorX / 32.0f, playerStats.frontAnchorY / 32.0f);
        def.localAnchorB.set(0.0f, 0.0f);
        def.localAxisA.set(0.0f, playerStats.frontAxisY);
        def.frequencyHz = playerStats.frontFrequency;
        def.collideConnected = false;
        world.createJoint(def);
    }

    /**
     * Ties a car to two new static anchor bodies, placed half the car's width in meters to its
     * left and right at its current height. Each anchor is linked by a wheel joint whose axis is
     * (0, 0.8), with a 3 Hz spring.
     */
    void addSupportJoints(CarActor car) {
        WheelJointDef joint;
        joint = new WheelJointDef();
        joint.bodyA = car.body;
        // The anchor is created through ButtonFactory with the first and last entries of its
        // filter data.
        joint.bodyB = ButtonFactory.createBody("", stage.getRoot(), car.body.getPosition().x - car.getWidth() / 2.0f / 32.0F, car.body.getPosition().y, 0, 0, 0, BodyDef.BodyType.StaticBody, 0, 0, 0, true, ButtonFactory.filterData[0], ButtonFactory.filterData[ButtonFactory.filterData.length - 1]).body;
        joint.localAnchorA.set(-car.getWidth() / 2.0f / 32.0F, 0);
        joint.localAnchorB.set(0, 0);
        joint.collideConnected = false;
        joint.localAxisA.set(0, 0.8f);
        joint.frequencyHz = 3.0f;
        world.createJoint(joint);
        joint = new WheelJointDef();
        joint.bodyA = car.body;
        joint.bodyB = ButtonFactory.createBody("", stage.getRoot(), car.getWidth() / 2.0f / 32.0F + car.body.getPosition().x, car.body.getPosition().y, 0, 0, 0, BodyDef.BodyType.StaticBody, 0, 0, 0, true, ButtonFactory.filterData[0], ButtonFactory.filterData[ButtonFactory.filterData.length - 1]).body;
        joint.localAnchorA.set(car.getWidth() / 2.0f / 32.0F, 0);
        joint.localAnchorB.set(0, 0);
        joint.collideConnected = false;
        joint.localAxisA.set(0, 0.8f);
        joint.frequencyHz = 3.0f;
        world.createJoint(joint);
    }

    /**
     * Loops the drive sound at 0.2 volume when asked and allowed: unmuted, in focus, unpaused and
     * with the player active. Otherwise it stops the sound. Without a player car or a loaded sound
     * it does nothing.
     */
    void setEngineLoop(boolean active) {
        if (playerCar != null && driveSound != null) {
            if (active && !preferences.getBoolean("mute", false) && musicActive && playerCar.active && !paused) {
                driveSound.loop(0.2f);
            } else {
                driveSound.stop();
            }
        }
    }
}
