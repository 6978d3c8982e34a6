/*
 * Dispatches every touch and key on the shared actors by the touched actor's name. touchDown only
 * sets the held driving flags on the screen's raceController and fires the boost, and it returns
 * true for active CarActors so that scene2d delivers the matching touchUp, where menu navigation,
 * garage upgrades, shop purchases and race buttons are handled. All purchases go through spend,
 * which reads a currency with stored's defaults, deducts it and flushes the screen's preferences
 * before the item is credited. Constants.tag tells browse which screen is showing, and
 * GameConfig's mode flags decide what restart and skip replay.
 */
package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

import game.garage.stats.Vehicles;
import util.Constants;

/**
 * The one listener shared by every button of every screen and by the invisible actor that holds
 * the keyboard focus. The driving controls act while held; every other button acts on touchUp.
 */
class GameInputListener extends InputListener {
    /** What a shop button gives and what it costs. */
    private static final class Offer {
        /**
         * name is matched against the released button's name; key is the preference credited with
         * amount; currency is the preference debited by price.
         */
        final String name;
        final String key;
        final int amount;
        final String currency;
        final int price;

        Offer(String name, String key, int amount, String currency, int price) {
            this.name = name;
            this.key = key;
            this.amount = amount;
            this.currency = currency;
            this.price = price;
        }
    }

    /** Prices: coin packs are paid in diamonds, boosters and bonuses in diamonds or coins. */
    private static final Offer[] OFFERS = {
            new Offer("btnTuning_nbBoosts", "_nbBoosts", 10, "coins", 150),
            new Offer("btncoins5000", "coins", 5000, "diamonds", 50),
            new Offer("btncoins11000", "coins", 11000, "diamonds", 100),
            new Offer("btncoins30000", "coins", 30000, "diamonds", 250),
            new Offer("btncoins65000", "coins", 65000, "diamonds", 500),
            new Offer("btncoins140000", "coins", 140000, "diamonds", 1000),
            new Offer("btncoins375000", "coins", 375000, "diamonds", 2500),
            new Offer("btnBuyBonus500Boosters", "_nbBoosts", 500, "diamonds", 100),
            new Offer("btnBuyBonus1", "Bonus1", 5, "coins", 1000),
            new Offer("btnBuyBonus2", "Bonus2", 5, "coins", 1000),
            new Offer("btnBuyBonus3", "Bonus3", 5, "coins", 1000),
    };

    private final RaceScreen screen;

    GameInputListener(RaceScreen screen) {
        this.screen = screen;
    }

    /**
     * Only BACK and F12 are consumed; any other key returns false, so the event is not marked
     * handled.
     */
    @Override
    public boolean keyDown(InputEvent event, int keycode) {
        if (keycode == Input.Keys.BACK) {
            screen.handleBack();
            return true;
        }
        if (keycode == Input.Keys.F12) {
            // Posted with postRunnable so the capture runs on the render thread before the next
            // frame, not inside input handling.
            Gdx.app.postRunnable(new ScreenshotTaker(this));
            return true;
        }
        return false;
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        // The focus-holding actor and inactive actors return false here, so no touchUp reaches
        // this listener for that touch.
        if (!(event.getListenerActor() instanceof CarActor)) {
            return false;
        }
        CarActor actor = (CarActor) event.getListenerActor();
        if (!actor.active) {
            return false;
        }
        String name = actor.getName();
        // controlLeft drives back and controlRight forward while held.
        if (name.equals("controlLeft")) {
            screen.raceController.backHeld = true;
            screen.setEngineSound(true);
        } else if (name.equals("controlRight")) {
            screen.raceController.forwardHeld = true;
            screen.setEngineSound(true);
        } else if (name.equals("controlBoost")) {
            // The boost fires on press, unlike the menu buttons, which wait for release.
            screen.raceController.useBoost();
        }
        // True for every button, so its touchUp arrives.
        return true;
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        if (!(event.getListenerActor() instanceof CarActor)) {
            return;
        }
        CarActor actor = (CarActor) event.getListenerActor();
        // active is checked again because a control can be disabled between press and release.
        if (!actor.active) {
            return;
        }
        String name = actor.getName();
        Preferences prefs = screen.preferences;
        // Named cases come first. Any other name falls to the prefix checks in default, and only
        // then to the offer table.
        switch (name) {
            case "controlLeft":
                screen.raceController.backHeld = false;
                break;
            case "controlRight":
                screen.raceController.forwardHeld = false;
                break;
            // Menus
            case "btnStart":
                screen.switchScreen("menu_play");
                break;
            case "btnGarage":
                screen.switchScreen("garage");
                break;
            case "btnBoutique":
                screen.switchScreen("boutique");
                break;
            case "btnSingleplayer":
                screen.switchScreen("level_select");
                break;
            case "btnMultiplayer":
                screen.switchScreen("multiplayer");
                break;
            case "btnModeDistance":
                // The mode numbers match currentMode: 0 is distance, 1 is single player and 2 is
                // multiplayer.
                startRace(0);
                break;
            case "btnMultiplayerStart":
                startRace(2);
                break;
            case "btnQuit":
                screen.handleBack();
                break;
            case "btnSound":
                toggleSound(actor);
                break;
            case "btnSign":
                if (screen.signedIn) {
                    screen.gameServices.signOut();
                    screen.setSignedIn(false);
                } else {
                    screen.gameServices.signIn();
                }
                break;
            case "btnLeaders":
                screen.gameServices.showLeaderboards();
                break;
            case "btnRate":
                screen.gameServices.showDialog(806);
                break;
            case "btnFacebook":
                screen.gameServices.showDialog(808);
                break;
            case "btnGames":
                screen.gameServices.showDialog(810);
                break;
            case "btnHelp":
                screen.gameServices.showDialog(811);
                break;
            case "btnInfos":
                screen.gameServices.showDialog(812);
                break;
            case "btnLeft":
                browse(-1);
                break;
            case "btnRight":
                browse(1);
                break;
            // Garage
            case "btnTuning_motor":
            case "btnTuning_tires":
            case "btnTuning_suspension":
            case "btnTuning_4x4":
                // "btnTuning_motor" gives "_motor", so the stored key becomes, for example,
                // "Vehicle_3_motor".
                upgrade(name.substring("btnTuning".length()));
                break;
            case "btnBuy":
                buyVehicle();
                break;
            case "btnTrial":
                screen.gameServices.showRewardedVideo("trial");
                break;
            // Rewarded videos: the video is used up once shown, so its button goes.
            case "btncoins150":
                actor.setVisible(false);
                screen.gameServices.showRewardedVideo("coins150");
                break;
            case "btnAd":
                actor.setVisible(false);
                screen.gameServices.showRewardedVideo("results");
                break;
            // Race
            case "btnPause":
                RaceScreen.setPauseState(screen, "pause");
                break;
            case "btnResume":
                RaceScreen.setPauseState(screen, "resume");
                break;
            case "btnRestart":
                // The counter is stored and flushed before the race restarts in the mode currently
                // being played.
                prefs.putInteger("restartCounter", prefs.getInteger("restartCounter", 0) + 1);
                prefs.flush();
                RaceScreen.startGameMode(screen, currentMode(), false);
                break;
            case "btnSkip":
                skip();
                break;
            case "btnRoll":
                actor.setVisible(false);
                RaceScreen.triggerCarReset(screen, screen.playerCar, screen.playerFrontWheel, screen.playerRearWheel, Vehicles.current, screen.contactList);
                break;
            case "btnemoteMenu":
                // All four emote buttons follow the happy button's current visibility, so one
                // press shows them all and the next hides them.
                setEmotesVisible(!screen.emoteHappyButton.isVisible());
                break;
            case "btnemoteAngry":
            case "btnemoteHappy":
            case "btnemoteHurt":
            case "btnemoteTongue":
                RaceScreen.triggerEmote(screen, name, screen.playerCar, 1.0);
                setEmotesVisible(false);
                break;
            case "btnBonus1":
            case "btnBonus2":
            case "btnBonus3":
                // The last character is turned into a digit, so "btnBonus2" gives 2.
                useBonus(name.charAt(name.length() - 1) - '0');
                break;
            default:
                if (name.startsWith("level")) {
                    // The level raced is the stored currentValidLevel; the button name itself is
                    // not parsed.
                    startRace(1);
                } else if (name.equals("btndailyBonus") || name.startsWith("dailyCheck")) {
                    closeDailyBonus();
                } else if (name.startsWith("btndiamonds")) {
                    // The button name is the product id.
                    screen.gameServices.purchase(name);
                } else {
                    // A name that matches no offer reaches buyOffer and does nothing.
                    buyOffer(name);
                }
                break;
        }
    }

    /** Mute is stored; the icon shows btnSound.png while muted and btnMute.png otherwise. */
    private void toggleSound(CarActor actor) {
        // The stored flag defaults to false, so the first press mutes.
        boolean mute = !screen.preferences.getBoolean("mute", false);
        screen.preferences.putBoolean("mute", mute);
        screen.preferences.flush();
        actor.region = new TextureRegion((Texture) screen.assets.get(mute ? "btnSound.png" : "btnMute.png", Texture.class));
        if (mute) {
            if (screen.music != null) {
                screen.music.stop();
            }
            screen.setEngineSound(false);
        } else {
            screen.playMusic();
        }
        // The engine loop is turned off when muting and on again when unmuting, after the music
        // has been handled.
        screen.setEngineLoop(!mute);
    }

    /** btnLeft/btnRight: vehicles in the garage, levels on the level select, pages in the shop. */
    private void browse(int step) {
        Preferences prefs = screen.preferences;
        if (Constants.tag.equals("garage")) {
            // This wraps over vehicles 1 to 15, and adding 15 keeps the value non-negative before
            // %. From vehicle 1 going left: (0 - 1 + 15) % 15 + 1 = 15. From vehicle 15 going
            // right: (14 + 1 + 15) % 15 + 1 = 1.
            int vehicle = (prefs.getInteger("currentVehicle", 1) - 1 + step + 15) % 15 + 1;
            prefs.putInteger("currentVehicle", vehicle);
            prefs.flush();
            RaceScreen.spawnCurrentVehicle(screen);
            screen.refreshGarage();
            screen.rewardManager.refresh();
        } else if (Constants.tag.equals("level_select")) {
            // Levels wrap the same way over 1 to 7. From level 7 going right: (6 + 1 + 7) % 7 + 1
            // = 1.
            int level = (prefs.getInteger("currentValidLevel", 1) - 1 + step + 7) % 7 + 1;
            prefs.putInteger("currentValidLevel", level);
            prefs.flush();
            // Rebuilt so that only the chosen level shows.
            screen.switchScreen("level_select");
        } else if (Constants.tag.contains("boutique")) {
            String[] pages = {"boutique", "boutique2", "boutique3"};
            // page stays 0 if the tag names none of the three pages. Going right from boutique3
            // gives (2 + 1 + 3) % 3 = 0, which is boutique.
            int page = 0;
            for (int i = 0; i < pages.length; i++) {
                if (pages[i].equals(Constants.tag)) {
                    page = i;
                }
            }
            screen.switchScreen(pages[(page + step + pages.length) % pages.length]);
        }
    }

    /** Raises one upgrade of the current vehicle by a level, up to 20, if owned or on trial. */
    private void upgrade(String suffix) {
        Preferences prefs = screen.preferences;
        int vehicle = prefs.getInteger("currentVehicle", 1);
        String vehicleKey = "Vehicle_" + vehicle;
        if (!usable(vehicle)) {
            return;
        }
        // A missing upgrade counts as level 1. At level 3 the next level costs 25 × 3 × 4 = 300
        // coins.
        int level = prefs.getInteger(vehicleKey + suffix, 1);
        if (level >= 20) {
            return;
        }
        // The cost refreshGarage shows: 25 × v × (v + 1).
        if (!spend("coins", 25 * level * (level + 1), vehicleKey + suffix)) {
            return;
        }
        // The new level is written only after spend has taken the coins.
        prefs.putInteger(vehicleKey + suffix, level + 1);
        prefs.flush();
        refreshAfterSpend();
    }

    /** Buys the locked current vehicle for 750 coins per vehicle number. */
    private void buyVehicle() {
        Preferences prefs = screen.preferences;
        int vehicle = prefs.getInteger("currentVehicle", 1);
        String ownedKey = "Vehicle_" + vehicle + "_owned";
        // Vehicle 1 counts as owned unless stored otherwise, so it is never bought. Vehicle 4
        // costs 750 × 4 = 3000 coins.
        if (prefs.getBoolean(ownedKey, vehicle == 1)) {
            return;
        }
        if (!spend("coins", 750 * vehicle, "Vehicle_" + vehicle)) {
            return;
        }
        prefs.putBoolean(ownedKey, true);
        prefs.flush();
        screen.rewardManager.refresh();
        refreshAfterSpend();
    }

    /** The shop offers of the table, and the garage's boosts. */
    private void buyOffer(String name) {
        // The first offer whose name matches is used. For example, btncoins11000 takes 100
        // diamonds and adds 11000 coins.
        for (Offer offer : OFFERS) {
            if (offer.name.equals(name)) {
                if (spend(offer.currency, offer.price, name)) {
                    // stored applies the same default as reading, so the first 10-boost purchase
                    // with nothing stored yet gives 30 + 10 = 40.
                    screen.preferences.putInteger(offer.key, stored(offer.key) + offer.amount);
                    screen.preferences.flush();
                    refreshAfterSpend();
                }
                return;
            }
        }
    }

    /** Takes price from the stored currency, or shows message 801 (coins) or 813 (diamonds) with the shortfall. */
    private boolean spend(String currency, int price, String item) {
        // With 120 coins and a price of 150, message 801 is shown with 30 and nothing is taken.
        // Any currency other than "diamonds" uses 801.
        int have = stored(currency);
        if (have < price) {
            screen.gameServices.showMessage(currency.equals("diamonds") ? 813 : 801, price - have);
            return false;
        }
        screen.preferences.putInteger(currency, have - price);
        screen.preferences.flush();
        // The spend is logged for diamonds too, with price in that currency.
        screen.gameServices.logCoinsSpent(price, item);
        return true;
    }

    /** A stored count with the default every other file uses for it. */
    private int stored(String key) {
        // 4 is the fallback for the Bonus keys, matching the default useBonus reads.
        int defaultValue = 4;
        if (key.equals("coins")) {
            defaultValue = 500;
        } else if (key.equals("diamonds")) {
            defaultValue = 10;
        } else if (key.equals("_nbBoosts")) {
            defaultValue = 30;
        }
        return screen.preferences.getInteger(key, defaultValue);
    }

    private void refreshAfterSpend() {
        screen.refreshCurrencyLabels();
        screen.refreshGarage();
    }

    private void closeDailyBonus() {
        // Each actor is removed from its parent first; the list is then emptied so no removed
        // actor stays referenced.
        for (int i = 0; i < screen.unusedList.size; i++) {
            ((Actor) screen.unusedList.get(i)).remove();
        }
        screen.unusedList.clear();
    }

    /**
     * A race from the menus drives an owned vehicle or one on trial: a locked current vehicle (left
     * showing in the garage, or a trial that ended) gives way to the nearest usable one below it.
     */
    private void startRace(int mode) {
        Preferences prefs = screen.preferences;
        int vehicle = prefs.getInteger("currentVehicle", 1);
        // This walks down to the nearest usable vehicle but stops at 1 whatever its state. If 5
        // and 4 are locked and 3 is owned, 3 is stored.
        while (vehicle > 1 && !usable(vehicle)) {
            vehicle--;
        }
        prefs.putInteger("currentVehicle", vehicle);
        prefs.flush();
        RaceScreen.startGameMode(screen, mode, true);
    }

    /** Owned (vehicle 1 unless stored otherwise) or on trial. */
    private boolean usable(int vehicle) {
        // The rewardedMT flag marks a vehicle on trial.
        return screen.preferences.getBoolean("Vehicle_" + vehicle + "_owned", vehicle == 1)
                || screen.preferences.getBoolean("rewardedMT" + vehicle, false);
    }

    /** The mode of the race being played: 0 distance, 2 multiplayer, 1 single player. */
    private int currentMode() {
        // distanceMode is tested first, so it wins if multiplayer is also set.
        if (GameConfig.distanceMode) {
            return 0;
        }
        return GameConfig.multiplayer ? 2 : 1;
    }

    /** Single player goes on to the next level (up to 7); distance mode ends the run. */
    private void skip() {
        if (GameConfig.distanceMode) {
            screen.handleBack();
            return;
        }
        Preferences prefs = screen.preferences;
        // The level is clamped at 7, so skipping on level 7 replays level 7.
        prefs.putInteger("currentValidLevel", Math.min(prefs.getInteger("currentValidLevel", 1) + 1, 7));
        prefs.flush();
        RaceScreen.startGameMode(screen, 1, false);
    }

    private void setEmotesVisible(boolean visible) {
        screen.emoteAngryButton.setVisible(visible);
        screen.emoteHappyButton.setVisible(visible);
        screen.emoteHurtButton.setVisible(visible);
        screen.emoteTongueButton.setVisible(visible);
    }

    /** Spends one of bonus n: 1 drops coins, 2 shows its effect on the nearest opponent, 3 boosts. */
    private void useBonus(int n) {
        Preferences prefs = screen.preferences;
        // Each bonus starts with 4 uses; at 0 nothing is spent and nothing happens.
        int count = prefs.getInteger("Bonus" + n, 4);
        if (count <= 0) {
            return;
        }
        count--;
        prefs.putInteger("Bonus" + n, count);
        prefs.flush();
        if (n == 1) {
            RaceScreen.triggerBonusDrop(screen, screen.playerCar, screen.playerRearWheel);
        } else if (n == 2) {
            CarActor target = screen.playerCar;
            // The nearest opponent is picked by horizontal stage distance. With no AI cars, the
            // effect targets the player's own car.
            float nearest = Float.MAX_VALUE;
            for (int i = 0; i < screen.aiCars.size; i++) {
                float distance = Math.abs(screen.aiCars.get(i).getX() - screen.playerCar.getX());
                if (distance < nearest) {
                    nearest = distance;
                    target = screen.aiCars.get(i);
                }
            }
            RaceScreen.triggerBonusEffect(screen, target);
        } else {
            RaceScreen.triggerBoost(screen, Vehicles.current);
        }
        // n is passed only when this use left the bonus at zero, and 0 otherwise.
        RaceScreen.updateBonusCounts(screen, count == 0 ? n : 0);
    }
}
