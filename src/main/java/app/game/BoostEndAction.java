package app.game;

import com.badlogic.gdx.scenes.scene2d.Action;

import game.garage.stats.CarStats;

/** Ends a boost: applyBoost raised topSpeed by 50%, this takes it back. */
public class BoostEndAction extends Action {
    private final CarStats stats;

    public BoostEndAction(RaceScreen screen, CarStats stats) {
        this.stats = stats;
    }

    @Override
    public boolean act(float delta) {
        stats.topSpeed /= 1.5f;
        return true;
    }
}
