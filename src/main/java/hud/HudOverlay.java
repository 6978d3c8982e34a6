/*
 * Drives the in-game HUD: the constructor loads the particle effects, setup builds the control
 * buttons and counter labels, and refresh repositions them each frame relative to the view edges
 * it is given. The boost, coin, diamond and best-distance counters live in Preferences, which act
 * as the shared state. useBoost decrements "_nbBoosts" and stamps lastBoostTime, and refresh reads
 * both to choose the boost button texture. refresh only works once setup has created the actors it
 * moves, while reset clears per-run flags and effects and also resets the current vehicle.
 */
package hud;

import game.garage.stats.Vehicles;

import app.game.ButtonFactory;
import app.game.CarActor;
import app.game.GameConfig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Classe qui permet de gerer le HudOverlay et de rafraîchir ses données...
 *
 */
public class HudOverlay {
    private Preferences preferences;
    private AssetManager assets;

    /**
     * Time in milliseconds of the last accepted boost; starting at zero lets the first boost pass
     * the 1500 ms cooldown.
     */
    private long lastBoostTime = 0L;
    /**
     * Cached copy of "_nbBoosts", re-read by useBoost, reset and refresh; 30 matches the default
     * used when the key is absent.
     */
    private int boostCount = 30;

    /**
     * These input flags are handed to Vehicles.current.refresh every frame, and reset clears them.
     */
    public boolean backHeld = false;
    public boolean forwardHeld = false;

    public CarActor leftControl;
    public CarActor rightControl;
    public CarActor boostControl;

    /**
     * Set true by useBoost; in this class only reset sets it back to false.
     */
    public boolean boosting = false;
    public BoostEffect boostEffect;
    /**
     * Three extra boost effects loaded from the same file as boostEffect; the loops in the
     * constructor and reset use indices 0 to 2.
     */
    public Array<BoostEffect> boostEffects;
    public ParticleEffect effect;
    public ParticleEffect bigEffect;
    public ParticleEffect underwaterEffect;

    public Label boostLabel = null;

    public Label coinsLabel = null;
    public Label diamondsLabel = null;

    public Label debugDistanceLabel = null;
    public Label bestDistanceLabel = null;

    /**
     * Best distance seen, seeded from "_currentBestDistance" and raised by refresh;
     * saveBestDistance persists it.
     */
    private int currentDistance = 0;

    /**
     * Created in setup; counterActor is turned by refresh as a speed gauge.
     */
    CarActor infosActor = null;
    CarActor counterActor = null;

    public HudOverlay(final Preferences preferences, final AssetManager assets){
        this.preferences = preferences;
        this.assets = assets;

        // Boost effect
        boostEffect = new BoostEffect();
        boostEffects = new Array<BoostEffect>(true,3);
        for(int i=0;i<3;i++)
            boostEffects.add(new BoostEffect());

        for(int i=0;i<3;i++)
            ((BoostEffect)boostEffects.get(i)).load(Gdx.files.internal("effect_boost"), Gdx.files.internal(""));

        boostEffect.load(Gdx.files.internal("effect_boost"), Gdx.files.internal(""));

        effect = new ParticleEffect();
        effect.load(Gdx.files.internal("effect"), Gdx.files.internal(""));

        bigEffect = new ParticleEffect();
        bigEffect.load(Gdx.files.internal("effect_big"), Gdx.files.internal(""));

        underwaterEffect = new ParticleEffect();
        underwaterEffect.load(Gdx.files.internal("effect_underwater"), Gdx.files.internal(""));

        // Seeding from the stored record means refresh compares the live distance against the
        // saved best from the start.
        currentDistance = preferences.getInteger("_currentBestDistance",0);
    }

    /**
     * Fonction déclenchée par le useBoost
     *  - on ignore l'appel si le dernier boost date de moins de 1500 ms
     *  - on vérifie que l'utilisateur a des boosts
     *  - on retire un boost
     *  - on écrit dans le HudOverlay le nombre de boosts
     *  - on active l'activation
     */

    public void useBoost(){
        // Cooldown check: a call 1000 ms after the last accepted boost returns at once, while one
        // 1500 ms or more later proceeds.
        long now = System.currentTimeMillis();
        if(now-lastBoostTime<1500L)
            return;

        // Reads the persisted count rather than the cached field, so the check uses the value
        // currently in preferences.
        boostCount = (int)preferences.getInteger("_nbBoosts",30);

        if(boostCount<=0)
            return;

        // Saves the decremented count and flushes it at once; for example, 30 stored becomes 29,
        // and the label shows 29.
        preferences.putInteger("_nbBoosts",boostCount-1);
        preferences.flush();

        if(boostLabel!=null)
            boostLabel.setText(Integer.toString(boostCount-1));

        boosting = true;
        boostEffect.active = true;
        ((Sound)assets.get("sndBoost.ogg",Sound.class)).play(GameConfig.musicVolume*3F);

        // Restarts the particle effect so the burst plays from its beginning.
        boostEffect.reset();

        // Stamped only after every check has passed, so rejected calls do not extend the cooldown.
        lastBoostTime = now;
    }

    /**
     * Réinitialisation du HudOverlay
     */
    public void reset(){
        // Drops the cooldown and re-syncs the count so a new run starts with the boost button
        // available if boosts remain.
        boostCount = (int)preferences.getInteger("_nbBoosts",30);
        lastBoostTime = 0L;

        backHeld = false;
        forwardHeld = false;

        boosting = false;
        boostEffect.active = false;

        for(int i=0;i<3;i++)
            ((BoostEffect)boostEffects.get(i)).reset();
        boostEffect.reset();

        effect.reset();
        bigEffect.reset();
        underwaterEffect.reset();

        // Also resets the shared current vehicle, so calling this affects state beyond the HUD.
        Vehicles.current.reset();
    }

    /**
     * Sauve la meilleure distance enregistrée
     */
    public void saveBestDistance(){
        int best = preferences.getInteger("_currentBestDistance",0);
        // Only a strictly greater distance is written; an equal one leaves the stored record
        // untouched.
        if(currentDistance>best){
            preferences.putInteger("_currentBestDistance",currentDistance);
            preferences.flush();
        }
    }

    /**
     * Fonction qui Met à jour les Hud Overlay avec les données : Coins Diamonds
     */
    public void updateCounters(){
        // The null checks let this run before setup; 500 coins and 10 diamonds are the defaults
        // when the keys are missing.
        if(coinsLabel!=null)
            coinsLabel.setText(Integer.toString(preferences.getInteger("coins",500)));
        if(diamondsLabel!=null)
            diamondsLabel.setText(Integer.toString(preferences.getInteger("diamonds",10)));
    }


    /**
     * Fonction qui permet de mettre en place la configuration du HudOverlay
     */

    public void setup(LabelStyle labelStyle, Stage gameStage, JsonValue uiDebugConfig){
        // Each control is the first actor built from its configuration entry and is attached to
        // the stage root.
        leftControl = (CarActor)ButtonFactory.createActors("controlLeft",uiDebugConfig,gameStage.getRoot(),0F,assets).first();

        rightControl = (CarActor)ButtonFactory.createActors("controlRight",uiDebugConfig,gameStage.getRoot(),0F,assets).first();

        boostControl = (CarActor)ButtonFactory.createActors("controlBoost",uiDebugConfig,gameStage.getRoot(),0F,assets).first();

        final int now = (int)preferences.getInteger("_nbBoosts",30);

        boostLabel = new Label(Integer.toString(now),labelStyle);
        boostLabel.setTouchable(Touchable.disabled);
        // These bounds are only initial, since refresh moves this label to a position relative to
        // the view every frame.
        boostLabel.setBounds(990F,120F,100F,100F);
        boostLabel.setFontScale(3F,3F);
        boostLabel.setColor(0F,0F,0F,0.6F);
        gameStage.addActor(boostLabel);

        coinsLabel = new Label(Integer.toString(preferences.getInteger("coins",500)),labelStyle);
        coinsLabel.setTouchable(Touchable.disabled);
        coinsLabel.setBounds(970F,0F,100F,100F);
        coinsLabel.setFontScale(3F,3F);
        coinsLabel.setColor(0F,0F,0F,0.6F);
        gameStage.addActor(coinsLabel);

        diamondsLabel = new Label(Integer.toString(preferences.getInteger("diamonds",10)),labelStyle);
        diamondsLabel.setTouchable(Touchable.disabled);
        // Same bounds as coinsLabel; refresh then places the two labels at different heights.
        diamondsLabel.setBounds(970F,0F,100F,100F);
        diamondsLabel.setFontScale(3F,3F);
        diamondsLabel.setColor(0F,0F,0F,0.6F);
        gameStage.addActor(diamondsLabel);

        /*
         * Si l'on est au Mainmenu
         */
        if(GameConfig.distanceMode){
            // These labels exist only when distanceMode is set, and refresh touches them only under
            // the same flag.
            debugDistanceLabel = new Label("",labelStyle);
            debugDistanceLabel.setTouchable(Touchable.disabled);
            debugDistanceLabel.setBounds(20F,120F,100F,100F);
            debugDistanceLabel.setFontScale(4F,4F);
            debugDistanceLabel.setColor(0F,0F,0F,0.6F);
            gameStage.addActor(debugDistanceLabel);

            bestDistanceLabel = new Label("",labelStyle);
            bestDistanceLabel.setTouchable(Touchable.disabled);
            bestDistanceLabel.setBounds(20F,120F,100F,100F);
            bestDistanceLabel.setFontScale(4F,4F);
            bestDistanceLabel.setColor(1F,0F,0F,0.6F);
            gameStage.addActor(bestDistanceLabel);
        }

        infosActor = (CarActor)ButtonFactory.createActors("infos",uiDebugConfig,gameStage.getRoot(),0F,assets).first();
        counterActor = (CarActor)ButtonFactory.createActors("compteur",uiDebugConfig,gameStage.getRoot(),0F,assets).first();
    }

    public void refresh(final float carX, final float x, final float y, final float right, final float bottom, final float height, final float top, final Vector2 velocity){
        try {
            // Re-read every frame so the label and button state follow changes made by useBoost.
            boostCount = (int)preferences.getInteger("_nbBoosts",30);
            long now = System.currentTimeMillis();

            // Button texture priority is cooldown (pressed), then no boosts left (locked), then
            // normal. The texture name kept in the user object means the region is rebuilt only
            // when the state changes.
            if(now-lastBoostTime<1500L){
                Object userData = boostControl.getUserObject();
                if(userData==null||!((String)userData).equals("boost_pressed.png")) {
                    boostControl.setUserObject("boost_pressed.png");
                    boostControl.region = new TextureRegion((Texture) assets.get("boost_pressed.png", Texture.class));
                }
            }
            else if(boostCount<=0){
                Object userData = boostControl.getUserObject();
                if(userData==null||!((String)userData).equals("boost_locked.png")) {
                    boostControl.setUserObject("boost_locked.png");
                    boostControl.region = new TextureRegion((Texture) assets.get("boost_locked.png", Texture.class));
                }
            }
            else{
                Object userData = boostControl.getUserObject();
                if(userData==null||!((String)userData).equals("boost.png")) {
                    boostControl.setUserObject("boost.png");
                    boostControl.region = new TextureRegion((Texture) assets.get("boost.png", Texture.class));
                }
            }

            leftControl.setPosition(x,y);
            rightControl.setPosition(right-rightControl.getWidth(),bottom);
            boostControl.setPosition(right-rightControl.getWidth(),y);

            // Feeds the vehicle its horizontal velocity, the current time and the held inputs.
            Vehicles.current.refresh(velocity.x,System.currentTimeMillis(),forwardHeld,backHeld);

            /*
             * Si l'utilisateur est au menu Principal, on met à jour le Record du joueur
             */
            if(GameConfig.distanceMode) {
                // Distance in metres is lastLevel times 267 plus carX divided by 45, truncated;
                // for example, level 2 and carX 900 give 534 plus 20, which is 554.
                final int dist = (int) ((GameConfig.lastLevel * 267) + ((int) carX / 45));
                debugDistanceLabel.setText(Long.toString(dist) + " m");
                // Reaching or beating the best turns the best label red and updates
                // currentDistance; otherwise it is drawn dark.
                if (dist >= currentDistance) {
                    currentDistance = dist;
                    bestDistanceLabel.setColor(1F, 0F, 0F, 0.6F);
                } else {
                    bestDistanceLabel.setColor(0F, 0F, 0F, 0.6F);
                }
                bestDistanceLabel.setText("Best : " + Integer.toString(currentDistance) + " m");

                // The best label is anchored near the top-left of the view, and the live distance
                // label is placed below it.
                bestDistanceLabel.setPosition(x + 30F, top - bestDistanceLabel.getHeight());
                debugDistanceLabel.setPosition(bestDistanceLabel.getX(), bestDistanceLabel.getY() - debugDistanceLabel.getWidth() - 5F);
            }

            boostLabel.setText(Integer.toString(boostCount));
            boostLabel.setPosition(x+570F,y+120F);

            infosActor.setPosition(x+480F,y+30F);

            final float sp = Math.abs(velocity.x);
            // Rotation is speed over topSpeed times 180 degrees, negated; for example, half of top
            // speed gives minus 90.
            counterActor.setRotation(-((float)Vehicles.current.speed/Vehicles.current.topSpeed) * (360F/2F));
            counterActor.setPosition(x+895F,y+65F);

            // Coins sit at y+55 and diamonds at y, in the same column as the boost label at y+120.
            coinsLabel.setPosition(x+570F,y+55F);
            diamondsLabel.setPosition(x+570F,y+0F);
        }
        catch(Exception e){
        }
    }
}
