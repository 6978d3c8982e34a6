package app.game;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Rewards earned in the menus: the buy and trial buttons of a locked vehicle in the garage, the
 * rewarded-video coins button, and the chosen level with its trophy on the level select. It keeps
 * the current screen's buttons so refresh() can show or hide them as preferences change.
 */
public class RewardManager {
    private final Preferences preferences;
    private final AssetManager assets;
    private final GameServices gameServices;
    private Array buttons = new Array();

    public RewardManager(Preferences preferences, AssetManager assets, GameServices gameServices) {
        this.preferences = preferences;
        this.assets = assets;
        this.gameServices = gameServices;
    }

    /**
     * Keeps the screen's buttons and refreshes them. Their drawing order stays: the labels laid
     * over them before this call (prices on the shop packs and on btnBuy) stay on top.
     */
    public void loadPrizes(Array buttons, Stage stage) {
        this.buttons = buttons;
        refresh();
    }

    /** Garage: the buy (750 coins per vehicle number) and trial (rewarded video) buttons. */
    public void loadRewards(Array buttons, JsonValue json, Group group, AssetManager assets) {
        buttons.add(ButtonFactory.createButtons("btnBuy", json, group, 0.0f, assets).first());
        buttons.add(ButtonFactory.createButtons("btnTrial", json, group, 0.0f, assets).first());
    }

    /** Level select: one button per track (level1..level7) and the trophy image. */
    public void loadLevelTrophies(Array buttons, JsonValue json, Group group, AssetManager assets) {
        for (int i = 1; i <= 7; i++) {
            buttons.add(ButtonFactory.createButtons("level" + i, json, group, 0.0f, assets).first());
        }
        Actor trophy = ButtonFactory.createActors("trophy", json, group, 0.0f, assets).first();
        // The trophy lies over the level button and must not take its taps.
        trophy.setTouchable(Touchable.disabled);
        buttons.add(trophy);
    }

    /**
     * btncoins150 only while a rewarded video is ready; btnBuy while the current vehicle is not
     * owned (its price shows during a trial too), btnTrial while it is locked (not owned, no trial)
     * and a video is ready; only the chosen level, and
     * the trophy (laid out over it) once that level has been won.
     */
    public void refresh() {
        int vehicle = preferences.getInteger("currentVehicle", 1);
        boolean owned = preferences.getBoolean("Vehicle_" + vehicle + "_owned", vehicle == 1);
        boolean onTrial = preferences.getBoolean("rewardedMT" + vehicle, false);
        boolean locked = !owned && !onTrial;
        int level = preferences.getInteger("currentValidLevel", 1);
        Actor levelButton = null;
        Actor trophy = null;
        for (int i = 0; i < buttons.size; i++) {
            Actor button = (Actor) buttons.get(i);
            String name = button.getName();
            if (name.equals("btncoins150")) {
                button.setVisible(gameServices.isRewardedAdAvailable());
            } else if (name.equals("btnBuy")) {
                button.setVisible(!owned);
            } else if (name.equals("btnTrial")) {
                button.setVisible(locked && gameServices.isRewardedAdAvailable());
            } else if (name.startsWith("level")) {
                button.setVisible(name.equals("level" + level));
                if (button.isVisible()) {
                    levelButton = button;
                }
            } else if (name.equals("trophy")) {
                trophy = button;
            }
        }
        if (trophy != null) {
            trophy.setVisible(levelButton != null && preferences.getBoolean("levelTrophy" + level, false));
        }
    }
}
