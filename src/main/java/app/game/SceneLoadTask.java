/*
 * Rebuilds the scene2d stage for whichever screen RaceScreen.pendingScreen names, as a libGDX
 * Timer task. run() clears the shared static stage and parses the screen's .hmp layout with
 * JsonReader into screen.levelData. It then has ButtonFactory create actor groups and buttons from
 * that layout, storing the ones other code needs back into RaceScreen fields. The race branch also
 * picks a track, theme, music suffix and four segment layouts, and writes the static LevelParams
 * counts; the menu and race branches update reward, launch and restart counters in preferences.
 * Every branch ends in a shared tail that reads map_height, installs an input actor with keyboard
 * focus, refreshes camera bounds and records the screen name in Constants.tag.
 */
package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.Timer;

import java.util.Calendar;

import game.garage.stats.Vehicles;
import util.Constants;

/**
 * Every value run() produces goes to the RaceScreen it was built with or to static state
 * (RaceScreen.stage, RaceScreen.world, LevelParams, Constants.tag); the task itself keeps only
 * that reference.
 */
class SceneLoadTask extends Timer.Task {
    /**
     * The screen whose fields run() reads (pendingScreen, preferences, assets, flags) and
     * overwrites (levelData, trackOffset, groups and button fields).
     */
    final RaceScreen screen;

    SceneLoadTask(RaceScreen raceScreen) {
        this.screen = raceScreen;
    }

    /**
     * pendingScreen must be non-null before this runs, because every branch test calls equals or
     * contains on it directly. A value matching no branch still clears the stage and reaches the
     * shared tail with the previous levelData.
     */
    @Override
    public void run() {
        // Clearing first removes every actor of the previous screen, including the input actor
        // added at the end of the last run, so each branch rebuilds the whole scene.
        RaceScreen.stage.clear();
        // Only the race branch sets a new value, from the sky texture's corner pixel; every other
        // screen leaves it null.
        screen.backgroundColorHex = null;
        // main and menu_play share one branch; isMain switches on the extra main-only buttons, the
        // daily bonus and the launch counter.
        boolean isMain = screen.pendingScreen.equals("main");
        if (screen.pendingScreen.equals("main") || screen.pendingScreen.equals("menu_play")) {
            screen.expireRewardedTrials();
            // The layout file is the screen name plus .hmp, so main.hmp or menu_play.hmp;
            // map_width reads as 0 when the key is absent.
            screen.levelData = new JsonReader().parse(Gdx.files.internal(screen.pendingScreen + ".hmp"));
            screen.trackOffset = screen.levelData.getInt("map_width", 0);
            screen.skyGroup = ButtonFactory.createGroup("sky", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets);
            screen.scrollingBackground = ButtonFactory.createGroup("cloud", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets);
            Array<Actor> children = screen.scrollingBackground.getChildren();
            // Each cloud child is appended to scrollingSprites and given a random drift speed of
            // -0.2 minus up to 0.9, so within (-1.1, -0.2]; a random draw of 0.5 gives -0.65. The
            // cast requires every child of the cloud group to be a CarActor.
            for (int i = 0; i < children.size; i++) {
                screen.scrollingSprites.add((CarActor) children.get(i));
                ((CarActor) screen.scrollingSprites.get(i)).scrollSpeed = (float) ((-0.20000000298023224d) - (Math.random() * 0.8999999761581421d));
            }
            ButtonFactory.createGroup("bg", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets);
            ButtonFactory.createGroup("ground", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets);
            ButtonFactory.createGroup("platform", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets);
            // The vehicle is spawned at (-5, 24); the last argument is false here, where the race
            // branch passes GameConfig.multiplayer.
            screen.spawnVehicles(Vehicles.current, -5.0f, 24.0f, false);
            // Collects this screen's interactive buttons; rewardManager.loadPrizes receives them
            // only after all have been created.
            Array array = new Array();
            if (isMain) {
                array.add(ButtonFactory.createButtons("btnStart", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
                screen.signButton = (CarActor) ButtonFactory.createButtons("btnSign", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first();
                array.add(screen.signButton);
                // Called once signButton holds the new button, so the signed-in state is applied
                // to the actor on this stage rather than one removed by stage.clear().
                screen.setSignedIn(screen.signedIn);
                array.add(ButtonFactory.createButtons("btnLeaders", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
                screen.soundButton = (CarActor) ButtonFactory.createButtons("btnSound", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first();
                // A stored mute of true selects btnSound.png, otherwise btnMute.png; the pause
                // menu in the race branch applies the same rule.
                screen.soundButton.region = new TextureRegion((Texture) screen.assets.get(screen.preferences.getBoolean("mute", false) ? "btnSound.png" : "btnMute.png", Texture.class));
                array.add(screen.soundButton);
            }
            array.add(ButtonFactory.createButtons("btnQuit", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
            array.add(ButtonFactory.createButtons("btnGarage", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
            array.add(ButtonFactory.createButtons("btnBoutique", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
            if (isMain) {
                array.add(ButtonFactory.createButtons("btnFacebook", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
                array.add(ButtonFactory.createButtons("btnGames", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
                array.add(ButtonFactory.createButtons("btnRate", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
                array.add(ButtonFactory.createButtons("btnHelp", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
                array.add(ButtonFactory.createButtons("btnInfos", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
            } else {
                array.add(ButtonFactory.createButtons("btnSingleplayer", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
                array.add(ButtonFactory.createButtons("btnModeDistance", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
                array.add(ButtonFactory.createButtons("btnMultiplayer", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
            }
            screen.rewardManager.loadPrizes(array, RaceScreen.stage);
            screen.createCurrencyLabels();
            RaceScreen.stage.addActor(screen.coinsLabel);
            RaceScreen.stage.addActor(screen.diamondsLabel);
            screen.setEngineLoop(true);
            if (isMain) {
                // Any exception in the daily-bonus block is swallowed: the rest of the block,
                // including its flush, is skipped and the screen still finishes loading.
                try {
                    long currentTimeMillis = System.currentTimeMillis();
                    // Defaulting to now makes the first-ever load count as a zero-millisecond gap,
                    // so no bonus is granted until a later load more than 24 hours on.
                    long lastLaunchDate = screen.preferences.getLong("LastLaunchDate", currentTimeMillis);
                    int i2 = 1;
                    // step is the stored position plus one; a stored 2 gives step 3.
                    int step = screen.preferences.getInteger("lastLaunchStep", 0) + 1;
                    // unusedList is reused across loads and emptied here, so it holds only this
                    // load's daily-bonus actors.
                    if (screen.unusedList != null) {
                        screen.unusedList.clear();
                    } else {
                        screen.unusedList = new Array();
                    }
                    // 86,400,000 ms is 24 hours. The gap is measured from the last main-screen
                    // load, because LastLaunchDate is rewritten on every main load below, not only
                    // when a bonus is paid.
                    if (currentTimeMillis - lastLaunchDate > 86400000L) {
                        screen.unusedList.add(ButtonFactory.createButtons("btndailyBonus", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
                        // Adds dailyCheck1 through dailyCheck<step>. This runs before the wrap
                        // below, so step 6 adds six check actors.
                        while (i2 <= step) {
                            screen.unusedList.add(ButtonFactory.createButtons("dailyCheck" + Integer.toString(i2), screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
                            i2++;
                        }
                        // Six steps form one cycle: a stored 5 becomes step 6, is stored as 0 and
                        // pays the step-0 diamond reward, and the next bonus starts again at step
                        // 1.
                        if (step == 6) {
                            step = 0;
                        }
                        screen.preferences.putInteger("lastLaunchStep", step);
                        // With a stored step in 0..5 exactly one of these rewards applies. Each
                        // default is the value assumed when the key was never written; for example
                        // coins read as 500 then become 600.
                        if (step == 1) {
                            screen.preferences.putInteger("coins", screen.preferences.getInteger("coins", 500) + 100);
                        }
                        if (step == 2) {
                            screen.preferences.putInteger("_nbBoosts", screen.preferences.getInteger("_nbBoosts", 30) + 20);
                        }
                        if (step == 3) {
                            screen.preferences.putInteger("Bonus1", screen.preferences.getInteger("Bonus1", 4) + 5);
                        }
                        if (step == 4) {
                            screen.preferences.putInteger("Bonus2", screen.preferences.getInteger("Bonus2", 4) + 5);
                        }
                        if (step == 5) {
                            screen.preferences.putInteger("Bonus3", screen.preferences.getInteger("Bonus3", 4) + 5);
                        }
                        if (step == 0) {
                            screen.preferences.putInteger("diamonds", screen.preferences.getInteger("diamonds", 10) + 20);
                        }
                    }
                    // Rewritten on every main load, with or without a bonus, and flushed together
                    // with the step and any reward.
                    screen.preferences.putLong("LastLaunchDate", currentTimeMillis);
                    screen.preferences.flush();
                } catch (Exception unused) {
                }
            }
            if (isMain) {
                // Counts main-screen loads, not process starts: returning to the main screen from
                // another screen also increments it.
                int launches = screen.preferences.getInteger("nb_app_launchs", 0);
                // The counts 5, 10 and 25, the counts 7, 17 and 30, and the count 2 do not
                // overlap, so a single load requests at most one dialog.
                if (launches == 5 || launches == 10 || launches == 25) {
                    screen.gameServices.showDialog(806);
                }
                if (launches == 7 || launches == 17 || launches == 30) {
                    screen.gameServices.showDialog(808);
                }
                // The NEWS02 key acts as a once-only marker: its presence, not the 0 stored in it,
                // suppresses the dialog afterwards.
                if (!screen.preferences.contains("NEWS02") && launches == 2) {
                    screen.gameServices.showDialog(809);
                    screen.preferences.putInteger("NEWS02", 0);
                }
                // Incremented after the checks, so the value tested above is the number of earlier
                // main loads.
                screen.preferences.putInteger("nb_app_launchs", launches + 1);
                screen.preferences.flush();
            }
        } else if (screen.pendingScreen.equals("game")) {
            screen.gameServices.hideAds();
            // currentValidLevel defaults to 1, so a fresh profile gets trackId 0.
            screen.trackId = screen.preferences.getInteger("currentValidLevel", 1) - 1;
            // Gravity is reset to -10 on every race load because the world is shared and track 6
            // lowers it to -4 below.
            RaceScreen.world.setGravity(new Vector2(0.0f, -10.0f));
            // Overrides apply in order: distance mode picks lastLevel % 7, then multiplayer
            // replaces that with a random track. lastLevel 15, for example, gives trackId 1.
            if (GameConfig.distanceMode) {
                screen.trackId = GameConfig.lastLevel % 7;
            }
            if (GameConfig.multiplayer) {
                screen.trackId = (long) screen.random.nextInt(7);
                // Until IsMultiplayerBeginner exceeds 4, multiplayer always uses track 0, the same
                // threshold that selects beginner layouts further down.
                if (screen.preferences.getInteger("IsMultiplayerBeginner", 0) <= 4) {
                    screen.trackId = 0;
                }
            }
            // Multiplayer never races track 6; a draw of 6 from nextInt(7) falls back to 0.
            if (GameConfig.multiplayer && screen.trackId == 6) {
                screen.trackId = 0;
            }
            // The music variant changes every 8 minutes and cycles
            // through 0..2. For example, minute 37 gives 37 / 8 = 4, then 4 % 3 = 1, so "_main1".
            int minute = Calendar.getInstance().get(Calendar.MINUTE);
            String musicSuffix = "_main" + (minute / 8) % 3;
            String theme;
            // Tracks 1-3 use their theme as the music suffix. Tracks 0, 4, 5 and 6 keep the
            // time-based "_main" suffix but still load themed assets through theme.
            if (screen.trackId == 1) {
                LevelParams.countA = 3L;
                LevelParams.countB = 3L;
                LevelParams.countC = 12L;
                LevelParams.countD = 5L;
                theme = "_desert";
                musicSuffix = theme;
            } else {
                // Track 0 and any id above 6 keep theme empty. They load level.hmp with unsuffixed
                // group names and leave the static LevelParams counts as the last themed race set
                // them.
                theme = "";
            }
            if (screen.trackId == 2) {
                LevelParams.countA = 3L;
                LevelParams.countB = 2L;
                LevelParams.countC = 12L;
                LevelParams.countD = 5L;
                theme = "_beach";
                musicSuffix = theme;
            }
            if (screen.trackId == 3) {
                LevelParams.countA = 3L;
                LevelParams.countB = 0L;
                LevelParams.countC = 12L;
                LevelParams.countD = 5L;
                theme = "_jungle";
                musicSuffix = theme;
            }
            if (screen.trackId == 4) {
                LevelParams.countA = 3L;
                LevelParams.countB = 3L;
                LevelParams.countC = 12L;
                LevelParams.countD = 9L;
                theme = "_winter";
            }
            if (screen.trackId == 5) {
                LevelParams.countA = 3L;
                LevelParams.countB = 3L;
                LevelParams.countC = 12L;
                LevelParams.countD = 9L;
                theme = "_castle";
            }
            if (screen.trackId == 6) {
                LevelParams.countA = 1L;
                LevelParams.countB = 2L;
                LevelParams.countC = 12L;
                LevelParams.countD = 5L;
                // Track 6 is the only one that lowers gravity; the reset above undoes it on the
                // next race load.
                RaceScreen.world.setGravity(new Vector2(0.0f, -4.0f));
                theme = "_underwater";
            }
            // Music restarts only when the suffix changes, so consecutive races with the same
            // suffix keep the music running.
            if (!screen.musicSuffix.equals(musicSuffix)) {
                screen.musicSuffix = musicSuffix;
                screen.playMusic();
            }
            // The file is level plus theme, e.g. level_desert.hmp for track 1 and level.hmp for
            // track 0.
            screen.levelData = new JsonReader().parse(Gdx.files.internal("level" + theme + ".hmp"));
            int mapWidth = screen.levelData.getInt("map_width", 0);
            // Four segments of mapWidth are laid end to end, so the finish sits at four widths.
            // mapWidth 100 places segments at 0, 100, 200 and 300 and the finish at 400.
            screen.trackOffset = mapWidth * 4;
            screen.skyGroup = ButtonFactory.createGroup("sky" + theme + LevelParams.getLevelValue("LEVEL_SKY"), screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets);
            // Assumes the first child of the sky group is a CarActor whose region has a texture.
            Texture texture = ((CarActor) screen.skyGroup.getChild(0)).region.getTexture();
            // consumePixmap needs prepared texture data, so data that is not yet prepared is
            // prepared here first.
            if (!texture.getTextureData().isPrepared()) {
                texture.getTextureData().prepare();
            }
            Pixmap skyPixmap = texture.getTextureData().consumePixmap();
            // Only the top-left pixel is read, as an RGBA8888 int; Color.set decodes it and
            // toString produces the hex string kept for the background.
            int skyColor = skyPixmap.getPixel(0, 0);
            // The consumed pixmap is the caller's to release unless the texture data keeps it.
            if (texture.getTextureData().disposePixmap()) {
                skyPixmap.dispose();
            }
            Color color = new Color();
            color.set(skyColor);
            screen.backgroundColorHex = color.toString();
            screen.scrollingBackground = ButtonFactory.createGroup("cloud", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets);
            Array<Actor> children2 = screen.scrollingBackground.getChildren();
            for (int i4 = 0; i4 < children2.size; i4++) {
                screen.scrollingSprites.add((CarActor) children2.get(i4));
                ((CarActor) screen.scrollingSprites.get(i4)).scrollSpeed = (float) ((-0.20000000298023224d) - (Math.random() * 0.8999999761581421d));
            }
            screen.parallaxGroup = ButtonFactory.createGroup("bg" + theme + LevelParams.getLevelValue("LEVEL_BG"), screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets);
            long levelValue = LevelParams.getLevelValue("LEVEL_GROUND");
            // One ground value serves all four segments, each placed at i5 * mapWidth.
            for (int i5 = 0; i5 < 4; i5++) {
                ButtonFactory.createButtons("ground" + theme + levelValue, screen.levelData, RaceScreen.stage.getRoot(), (float) (i5 * mapWidth), screen.assets);
            }
            ButtonFactory.createButtons("start", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets);
            ButtonFactory.createButtons("finish", screen.levelData, RaceScreen.stage.getRoot(), (float) screen.trackOffset, screen.assets);
            // Distance mode walks the segment layouts in a fixed order. Each block of 7 levels
            // starts 4 layouts further on, wrapping modulo countC + 1. lastLevel 23 gives j2 = 3 *
            // 4 = 12 and, with countC 12, layouts p12, p0, p1 and p2.
            if (GameConfig.distanceMode) {
                long j2 = GameConfig.lastLevel / 7 * 4L;
                for (int i6 = 0; i6 < 4; i6++) {
                    long j3 = j2 + 1;
                    Array createButtons = ButtonFactory.createButtons("p" + theme + Long.toString(j2 % (LevelParams.countC + 1)), screen.levelData, RaceScreen.stage.getRoot(), (float) (i6 * mapWidth), screen.assets);
                    for (int i7 = 0; i7 < createButtons.size; i7++) {
                        String name = ((CarActor) createButtons.get(i7)).getName();
                        // Cars and bridges get support joints from the screen. In distance mode
                        // coins and diamonds are reskinned with booster.png and renamed booster,
                        // so name-based handling treats them as boosters.
                        if (name.equals("car") || name.equals("bridge")) {
                            screen.addSupportJoints((CarActor) createButtons.get(i7));
                        } else if (name.equals("coin") || name.equals("diamond")) {
                            ((CarActor) createButtons.get(i7)).region = new TextureRegion((Texture) screen.assets.get("booster.png", Texture.class));
                            ((CarActor) createButtons.get(i7)).setName("booster");
                        }
                    }
                    j2 = j3;
                }
            } else {
                // Read once here and used both in the path condition and in the increment below.
                int beginnerRaces = screen.preferences.getInteger("IsMultiplayerBeginner", 0);
                // Full layouts are used in multiplayer once the beginner count passes 4, and in
                // single player on a themed track or with a score above 4. Everything else takes
                // the fixed beginner layouts: an unthemed single-player race with score at most 4,
                // or an early multiplayer race, which was forced to track 0 above, so the theme is
                // empty there too.
                if ((!GameConfig.multiplayer || beginnerRaces > 4) && (!theme.isEmpty() || screen.score > 4 || GameConfig.multiplayer)) {
                    for (int i8 = 0; i8 < 4; i8++) {
                        // Multiplayer asks LevelParams for a value using the same trackId for
                        // every segment; single player reads LEVEL_ELEMENT0 to LEVEL_ELEMENT3, one
                        // per segment.
                        long levelValue2 = GameConfig.multiplayer ? LevelParams.getTrackValue(screen.trackId) : LevelParams.getLevelValue("LEVEL_ELEMENT" + i8);
                        Array createButtons2 = ButtonFactory.createButtons("p" + theme + Long.toString(levelValue2), screen.levelData, RaceScreen.stage.getRoot(), (float) (i8 * mapWidth), screen.assets);
                        for (int i9 = 0; i9 < createButtons2.size; i9++) {
                            String name2 = ((CarActor) createButtons2.get(i9)).getName();
                            if (name2.equals("car") || name2.equals("bridge")) {
                                screen.addSupportJoints((CarActor) createButtons2.get(i9));
                            }
                        }
                    }
                } else {
                    // iArr holds the four layout numbers placed at 0, mapWidth, 2 * mapWidth and 3
                    // * mapWidth.
                    int[] iArr = new int[4];
                    int[] iArr2 = {0, 4, 5, 17};
                    // beginner layouts follow the single-player progress, or the multiplayer beginner count
                    int beginnerStep = screen.score;
                    if (GameConfig.multiplayer) {
                        beginnerStep = beginnerRaces;
                    }
                    // Step 0 uses 17, 4, 5, 28, steps 1 to 4 use their own sets, and any other
                    // step keeps the initial 0, 4, 5, 17. A score of 2, for example, loads p12,
                    // p29, p9 and p18.
                    if (beginnerStep != 0) {
                        if (beginnerStep == 1) {
                            iArr2 = new int[]{2, 3, 16, 15};
                        } else if (beginnerStep == 2) {
                            iArr2 = new int[]{12, 29, 9, 18};
                        } else if (beginnerStep == 3) {
                            iArr2 = new int[]{27, 28, 6, 8};
                        } else if (beginnerStep == 4) {
                            iArr2 = new int[]{37, 11, 12, 20};
                        }
                        iArr[0] = iArr2[0];
                        iArr[1] = iArr2[1];
                        iArr[2] = iArr2[2];
                        iArr[3] = iArr2[3];
                    } else {
                        iArr = new int[]{17, 4, 5, 28};
                    }
                    // The counter advances on every beginner load in either mode. In multiplayer
                    // the sixth race, with a stored count of 5, is the first to use full layouts
                    // and a random track.
                    screen.preferences.putInteger("IsMultiplayerBeginner", beginnerRaces + 1);
                    screen.preferences.flush();
                    for (int i10 = 0; i10 < 4; i10++) {
                        Array createButtons3 = ButtonFactory.createButtons("p" + theme + Integer.toString(iArr[i10]), screen.levelData, RaceScreen.stage.getRoot(), (float) (i10 * mapWidth), screen.assets);
                        for (int i11 = 0; i11 < createButtons3.size; i11++) {
                            if (((CarActor) createButtons3.get(i11)).getName().equals("car") || ((CarActor) createButtons3.get(i11)).getName().equals("bridge")) {
                                screen.addSupportJoints((CarActor) createButtons3.get(i11));
                            }
                        }
                    }
                }
            }
            // Vehicle values are reloaded from preferences before spawning, so values saved there
            // since the last race apply to this one.
            Vehicles.current.reload(screen.preferences);
            // Race vehicles spawn at (7, 22), with the multiplayer flag passed through.
            screen.spawnVehicles(Vehicles.current, 7.0f, 22.0f, GameConfig.multiplayer);
            // From here levelData holds the HUD layout from game.hmp. Every later read of it in
            // this run, including map_height in the shared tail, uses that file rather than the
            // track file.
            screen.levelData = new JsonReader().parse(Gdx.files.internal("game.hmp"));
            screen.raceController.setup(screen.whiteLabelStyle, RaceScreen.stage, screen.levelData);
            if (GameConfig.multiplayer) {
                // The three starter actors and the four emote choices start hidden; only the emote
                // menu button is shown.
                screen.countdownOne = (CarActor) ButtonFactory.createButtons("starter1", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first();
                screen.countdownTwo = (CarActor) ButtonFactory.createButtons("starter2", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first();
                screen.countdownThree = (CarActor) ButtonFactory.createButtons("starter3", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first();
                screen.countdownOne.setVisible(false);
                screen.countdownTwo.setVisible(false);
                screen.countdownThree.setVisible(false);
                screen.emoteMenuButton = (CarActor) ButtonFactory.createButtons("btnemoteMenu", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first();
                screen.emoteMenuButton.setVisible(true);
                screen.emoteAngryButton = (CarActor) ButtonFactory.createButtons("btnemoteAngry", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first();
                screen.emoteHappyButton = (CarActor) ButtonFactory.createButtons("btnemoteHappy", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first();
                screen.emoteHurtButton = (CarActor) ButtonFactory.createButtons("btnemoteHurt", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first();
                screen.emoteTongueButton = (CarActor) ButtonFactory.createButtons("btnemoteTongue", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first();
                screen.emoteAngryButton.setVisible(false);
                screen.emoteHappyButton.setVisible(false);
                screen.emoteHurtButton.setVisible(false);
                screen.emoteTongueButton.setVisible(false);
            }
            screen.pauseButton = (CarActor) ButtonFactory.createButtons("btnPause", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first();
            screen.restartButton = (CarActor) ButtonFactory.createButtons("btnRestart", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first();
            // Restart and skip are visible only outside multiplayer; the pause menu's own restart
            // button is hidden for multiplayer below.
            screen.restartButton.setVisible(!GameConfig.multiplayer);
            screen.skipButton = (CarActor) ButtonFactory.createButtons("btnSkip", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first();
            screen.skipButton.setVisible(!GameConfig.multiplayer);
            if (GameConfig.multiplayer) {
                screen.rollButton = (CarActor) ButtonFactory.createButtons("btnRollMP", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first();
                // Renamed to btnRoll so lookups by actor name find the roll button under one name
                // in both modes.
                screen.rollButton.setName("btnRoll");
                screen.rollButton.setVisible(false);
                screen.bonusButton1 = (CarActor) ButtonFactory.createButtons("btnBonus1", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first();
                screen.bonusButton2 = (CarActor) ButtonFactory.createButtons("btnBonus2", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first();
                screen.bonusButton3 = (CarActor) ButtonFactory.createButtons("btnBonus3", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first();
                screen.bonusButton1.setVisible(true);
                screen.bonusButton2.setVisible(true);
                screen.bonusButton3.setVisible(true);
                RaceScreen.createBonusLabels(screen, RaceScreen.stage);
            } else {
                screen.rollButton = (CarActor) ButtonFactory.createButtons("btnRoll", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first();
                screen.rollButton.setVisible(false);
            }
            screen.medalsGroup = ButtonFactory.createGroup("groupGameOver", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets);
            screen.medalsGroup.setVisible(false);
            screen.pauseGroup = ButtonFactory.createGroup("groupPause", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets);
            screen.pauseGroup.setVisible(false);
            // soundButton now refers to the pause group's child; any main-menu button it held
            // earlier was removed by stage.clear().
            screen.soundButton = (CarActor) screen.pauseGroup.findActor("btnSound");
            screen.soundButton.region = new TextureRegion((Texture) screen.assets.get(screen.preferences.getBoolean("mute", false) ? "btnSound.png" : "btnMute.png", Texture.class));
            if (GameConfig.multiplayer) {
                ((CarActor) screen.pauseGroup.findActor("btnRestart")).setVisible(false);
            }
            // Distance mode keeps the same buttons but swaps their textures.
            if (GameConfig.distanceMode) {
                screen.skipButton.region = new TextureRegion((Texture) screen.assets.get("btnFinish.png", Texture.class));
                screen.restartButton.region = new TextureRegion((Texture) screen.assets.get("btnRestartDistance2.png", Texture.class));
                ((CarActor) screen.pauseGroup.findActor("btnRestart")).region = new TextureRegion((Texture) screen.assets.get("btnRestartDistance.png", Texture.class));
            }
            screen.setEngineLoop(true);
            // A restartCounter of 4 or more adds one boost. Exactly 5 requests message 807 and
            // resets the counter to 0; any other value from 4 up requests 805 and keeps the count.
            // Here the request is only stored in ShowMessageRequest.
            int restarts = screen.preferences.getInteger("restartCounter", 0);
            if (restarts >= 4) {
                if (restarts == 5) {
                    screen.preferences.putInteger("ShowMessageRequest", 807);
                    screen.preferences.putInteger("restartCounter", 0);
                } else {
                    screen.preferences.putInteger("ShowMessageRequest", 805);
                }
                screen.preferences.putInteger("_nbBoosts", screen.preferences.getInteger("_nbBoosts", 30) + 1);
                screen.preferences.flush();
            }
        } else if (screen.pendingScreen.equals("multiplayer")) {
            screen.gameServices.hideAds();
            screen.levelData = new JsonReader().parse(Gdx.files.internal("multiplayer_select.hmp"));
            screen.trackOffset = screen.levelData.getInt("map_width", 0);
            screen.skyGroup = ButtonFactory.createGroup("sky", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets);
            screen.scrollingBackground = ButtonFactory.createGroup("cloud", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets);
            Array<Actor> children3 = screen.scrollingBackground.getChildren();
            for (int i12 = 0; i12 < children3.size; i12++) {
                screen.scrollingSprites.add((CarActor) children3.get(i12));
                ((CarActor) screen.scrollingSprites.get(i12)).scrollSpeed = (float) ((-0.20000000298023224d) - (Math.random() * 0.8999999761581421d));
            }
            Array array2 = new Array();
            array2.add(ButtonFactory.createButtons("btnMultiplayerStart", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
            array2.add(ButtonFactory.createButtons("btnBoutique", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
            array2.add(ButtonFactory.createButtons("btnLeaders", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
            array2.add(ButtonFactory.createButtons("btnQuit", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
            Label label = new Label("", screen.blackLabelStyle);
            // A profile without TROPHIES starts at 350, which is in the bronze band.
            int trophies = screen.preferences.getInteger("TROPHIES", 350);
            // The bands are 500 wide and cover every value without overlap, so exactly one rank
            // badge is added. 1200 trophies falls in [1000, 1500) and adds rankGold; 2500 or more
            // adds rankLegend.
            if (trophies < 500) {
                array2.add(ButtonFactory.createButtons("rankBronze", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
            }
            if (trophies >= 500 && trophies < 1000) {
                array2.add(ButtonFactory.createButtons("rankSilver", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
            }
            if (trophies >= 1000 && trophies < 1500) {
                array2.add(ButtonFactory.createButtons("rankGold", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
            }
            if (trophies >= 1500 && trophies < 2000) {
                array2.add(ButtonFactory.createButtons("rankPlatinium", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
            }
            if (trophies >= 2000 && trophies < 2500) {
                array2.add(ButtonFactory.createButtons("rankDiamond", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
            }
            if (trophies >= 2500) {
                array2.add(ButtonFactory.createButtons("rankLegend", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
            }
            label.setText(Integer.toString(trophies));
            // Touch is disabled so clicks pass through the trophy count to actors beneath it;
            // bounds are in stage coordinates and the font is scaled 4x.
            label.setTouchable(Touchable.disabled);
            label.setAlignment(Align.center);
            label.setBounds(720.0f, 450.0f, 500.0f, 100.0f);
            label.setFontScale(4.0f, 4.0f);
            RaceScreen.stage.addActor(label);
            screen.rewardManager.loadPrizes(array2, RaceScreen.stage);
        } else if (screen.pendingScreen.equals("garage")) {
            screen.gameServices.hideAds();
            screen.levelData = new JsonReader().parse(Gdx.files.internal("garage.hmp"));
            screen.trackOffset = screen.levelData.getInt("map_width", 0);
            screen.skyGroup = ButtonFactory.createGroup("sky", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets);
            screen.scrollingBackground = ButtonFactory.createGroup("cloud", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets);
            Array<Actor> children4 = screen.scrollingBackground.getChildren();
            for (int i13 = 0; i13 < children4.size; i13++) {
                screen.scrollingSprites.add((CarActor) children4.get(i13));
                ((CarActor) screen.scrollingSprites.get(i13)).scrollSpeed = (float) ((-0.20000000298023224d) - (Math.random() * 0.8999999761581421d));
            }
            ButtonFactory.createGroup("bg", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets);
            ButtonFactory.createGroup("ground", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets);
            ButtonFactory.createGroup("platform", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets);
            Array array3 = new Array();
            // Reward actors go into array3 before the navigation buttons, so loadPrizes at the end
            // receives them first.
            screen.rewardManager.loadRewards(array3, screen.levelData, RaceScreen.stage.getRoot(), screen.assets);
            RaceScreen.spawnCurrentVehicle(screen);
            array3.add(ButtonFactory.createButtons("btnLeft", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
            array3.add(ButtonFactory.createButtons("btnRight", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
            screen.garageGroup = new Group();
            // createButtons attaches each tuning button to the stage root, then Group.addActor
            // moves it into garageGroup, since scene2d removes an actor from its old parent when
            // it is added to a new one.
            screen.garageGroup.addActor((Actor) ButtonFactory.createButtons("btnTuning_motor", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
            screen.garageGroup.addActor((Actor) ButtonFactory.createButtons("btnTuning_tires", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
            screen.garageGroup.addActor((Actor) ButtonFactory.createButtons("btnTuning_suspension", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
            screen.garageGroup.addActor((Actor) ButtonFactory.createButtons("btnTuning_4x4", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
            screen.garageGroup.addActor((Actor) ButtonFactory.createButtons("btnTuning_nbBoosts", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
            RaceScreen.stage.addActor(screen.garageGroup);
            array3.add(ButtonFactory.createButtons("btnQuit", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
            screen.createCurrencyLabels();
            RaceScreen.stage.addActor(screen.coinsLabel);
            RaceScreen.stage.addActor(screen.diamondsLabel);
            RaceScreen.createGarageLabels(screen, RaceScreen.stage);
            screen.rewardManager.loadPrizes(array3, RaceScreen.stage);
            screen.setEngineLoop(true);
        } else if (screen.pendingScreen.contains("boutique")) {
            screen.gameServices.hideAds();
            screen.levelData = new JsonReader().parse(Gdx.files.internal(screen.pendingScreen + ".hmp"));
            screen.trackOffset = screen.levelData.getInt("map_width", 0);
            screen.skyGroup = ButtonFactory.createGroup("sky", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets);
            screen.scrollingBackground = ButtonFactory.createGroup("cloud", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets);
            Array<Actor> children5 = screen.scrollingBackground.getChildren();
            for (int i14 = 0; i14 < children5.size; i14++) {
                screen.scrollingSprites.add((CarActor) children5.get(i14));
                ((CarActor) screen.scrollingSprites.get(i14)).scrollSpeed = (float) ((-0.20000000298023224d) - (Math.random() * 0.8999999761581421d));
            }
            ButtonFactory.createGroup("bg", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets);
            ButtonFactory.createGroup("ground", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets);
            ButtonFactory.createGroup("platform", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets);
            Array array4 = new Array();
            array4.add(ButtonFactory.createButtons("btnQuit", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
            if (screen.pendingScreen.equals("boutique")) {
                array4.add(ButtonFactory.createButtons("btndiamonds150", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
                array4.add(ButtonFactory.createButtons("btndiamonds500", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
                array4.add(ButtonFactory.createButtons("btndiamonds2000", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
                array4.add(ButtonFactory.createButtons("btndiamonds3500", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
                array4.add(ButtonFactory.createButtons("btndiamonds9000", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
                array4.add(ButtonFactory.createButtons("btndiamonds15000", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
            }
            if (screen.pendingScreen.equals("boutique2")) {
                array4.add(ButtonFactory.createButtons("btncoins5000", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
                array4.add(ButtonFactory.createButtons("btncoins11000", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
                array4.add(ButtonFactory.createButtons("btncoins30000", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
                array4.add(ButtonFactory.createButtons("btncoins65000", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
                array4.add(ButtonFactory.createButtons("btncoins140000", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
                array4.add(ButtonFactory.createButtons("btncoins375000", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
            }
            if (screen.pendingScreen.equals("boutique3")) {
                array4.add(ButtonFactory.createButtons("btnBuyBonus500Boosters", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
                array4.add(ButtonFactory.createButtons("btnBuyBonus1", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
                array4.add(ButtonFactory.createButtons("btnBuyBonus2", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
                array4.add(ButtonFactory.createButtons("btnBuyBonus3", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
            }
            // The rewarded-ad coin button is created only if gameServices reports an ad ready at
            // load time; this run does not add it later.
            if (screen.gameServices.isRewardedAdAvailable()) {
                array4.add(ButtonFactory.createButtons("btncoins150", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
            }
            array4.add(ButtonFactory.createButtons("btnLeft", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
            array4.add(ButtonFactory.createButtons("btnRight", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
            if (screen.pendingScreen.equals("boutique")) {
                // Shop labels are added only on the first page.
                RaceScreen.addShopLabels(screen, RaceScreen.stage);
            }
            screen.createCurrencyLabels();
            RaceScreen.stage.addActor(screen.coinsLabel);
            RaceScreen.stage.addActor(screen.diamondsLabel);
            screen.rewardManager.loadPrizes(array4, RaceScreen.stage);
        } else if (screen.pendingScreen.equals("level_select")) {
            screen.levelData = new JsonReader().parse(Gdx.files.internal("level_select.hmp"));
            screen.trackOffset = screen.levelData.getInt("map_width", 0);
            screen.skyGroup = ButtonFactory.createGroup("sky", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets);
            screen.scrollingBackground = ButtonFactory.createGroup("cloud", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets);
            Array<Actor> children6 = screen.scrollingBackground.getChildren();
            // Cloud sprites are registered here without a scrollSpeed being assigned, unlike the
            // other branches.
            for (int i15 = 0; i15 < children6.size; i15++) {
                screen.scrollingSprites.add((CarActor) children6.get(i15));
            }
            screen.createCurrencyLabels();
            RaceScreen.stage.addActor(screen.coinsLabel);
            RaceScreen.stage.addActor(screen.diamondsLabel);
            Array array5 = new Array();
            array5.add(ButtonFactory.createButtons("btnLeft", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
            array5.add(ButtonFactory.createButtons("btnRight", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
            array5.add(ButtonFactory.createButtons("btnQuit", screen.levelData, RaceScreen.stage.getRoot(), 0.0f, screen.assets).first());
            // Level trophies are appended to array5 after the navigation buttons, and loadPrizes
            // then receives the whole set.
            screen.rewardManager.loadLevelTrophies(array5, screen.levelData, RaceScreen.stage.getRoot(), screen.assets);
            screen.rewardManager.loadPrizes(array5, RaceScreen.stage);
        }
        // map_height reads as 0 when the key is missing from whichever layout levelData holds at
        // this point.
        screen.trackHeight = screen.levelData.getInt("map_height", 0);
        // Added after everything else, so it is the last child of the stage. It carries the shared
        // input listener and takes keyboard focus, so the stage routes key events to
        // RaceScreen.inputListener; it is recreated on each run because stage.clear() removed the
        // previous one.
        CarActor carActor = new CarActor("");
        RaceScreen.stage.addActor(carActor);
        carActor.addListener(RaceScreen.inputListener);
        RaceScreen.stage.setKeyboardFocus(carActor);
        // Called only after both trackOffset and trackHeight hold this screen's values.
        screen.updateCameraBounds();
        // Records which screen was built last.
        Constants.tag = screen.pendingScreen;
    }
}
