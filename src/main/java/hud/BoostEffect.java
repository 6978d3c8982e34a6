package hud;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;

/**
 * Cette classe permet de gerer le lancement d'un effet particle spécifique au boost.
 */

public class BoostEffect extends ParticleEffect {
    /**
     * Set by useBoost and cleared by reset; nothing in this class reads it.
     */
    public boolean active = false;
}
