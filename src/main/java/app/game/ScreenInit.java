package app.game;

import com.badlogic.gdx.physics.box2d.Box2D;

/**
 * Prepares what the physics world needs before the first World is made.
 */
class ScreenInit {
    ScreenInit() {
        Box2D.init();
    }
}
