package app.game;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/**
 * Runs when the results animation has ended: the results panel takes touches again, and a single
 * player race wins the trophy of the chosen level.
 */
public class FinishRaceAction extends Action {
    private final RaceScreen screen;

    public FinishRaceAction(RaceScreen screen) {
        this.screen = screen;
    }

    @Override
    public boolean act(float delta) {
        screen.medalsGroup.setTouchable(Touchable.enabled);
        if (!GameConfig.multiplayer && !GameConfig.distanceMode) {
            int level = screen.preferences.getInteger("currentValidLevel", 1);
            screen.preferences.putBoolean("levelTrophy" + level, true);
            screen.preferences.flush();
        }
        return true;
    }
}
