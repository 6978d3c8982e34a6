/*
 * Turns Box2D contacts between car, pickup and obstacle bodies into game effects on the shared
 * RaceScreen. beginContact and endContact keep screen.contactList (bodies touching the type 5
 * player) and the three screen.aiContactLists (bodies touching each bot) in step by adding and
 * removing the other actor's hashCode. beginContact also ends the race when the player touches
 * type 6, marks type 4 finished, and plays one-shot sounds for obstacles 7 to 11. preSolve lets
 * pickups of type 1 to 3 be passed through and, when the player touches one, pays it out once,
 * stores totals in preferences and floats the score digits.
 */
package app.game;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import java.util.List;

class ContactHandler implements ContactListener {
	/**
	 * Race state that every callback reads or changes.
	 */
	final RaceScreen screen;

	ContactHandler(RaceScreen screen) {
		this.screen = screen;
	}

	@Override
	public void beginContact(Contact contact) {
		// Each body's user data must be a CarActor: other data makes the cast throw, and null
		// makes getName throw below.
		CarActor a = (CarActor) contact.getFixtureA().getBody().getUserData();
		CarActor b = (CarActor) contact.getFixtureB().getBody().getUserData();

		// Actors sharing a name are dropped before any bookkeeping; only beginContact has this
		// check.
		if (a.getName().equals(b.getName())) {
			return;
		}

		// Marking type 4 finished on touching type 6 happens even while the player car is inactive,
		// because it comes before that guard.
		if (a.type == 4 && b.type == 6) {
			a.finished = true;
			return;
		}

		if (b.type == 4 && a.type == 6) {
			b.finished = true;
			return;
		}

		// From here on nothing is recorded while the player car is missing or inactive.
		if (screen.playerCar == null || !screen.playerCar.active) {
			return;
		}

		if (a.type == 5 && b.type != 4) {
			// Type 4 bodies are left out here and in endContact, so they never count as touching
			// the player.
			screen.contactList.add(b.hashCode());
		}

		if (b.type == 5 && a.type != 4) {
			screen.contactList.add(a.hashCode());
		}

		// Bot index is 0 to 2, so aiContactLists needs at least three lists. The match is by
		// substring, so any name containing "carbot_1" counts for index 1.
		for (int i = 0; i < 3; i++) {
			// A bot's list takes everything it touches except the player car.
			if (a.getName().contains("carbot_" + Integer.toString(i)) && b.type != 5) {
				screen.aiContactLists.get(i).add(b.hashCode());
			}

			if (b.getName().contains("carbot_" + Integer.toString(i)) && a.type != 5) {
				screen.aiContactLists.get(i).add(a.hashCode());
			}
		}

		// The return skips the obstacle and landing checks below.
		if (a.type == 5 && b.type == 6 || b.type == 5 && a.type == 6) {
			screen.finishRace();
			return;
		}

		// Types 7 to 11 are obstacles: each one reacts at most once until its delayed action re-arms it
		if (a.type == 5 && b.type == 7 || b.type == 5 && a.type == 7) {
			// angry is whichever body of the pair is not the player.
			CarActor angry = a.type == 5 ? b : a;

			// active works as a latch: the first touch clears it and queues a re-arm, so touches
			// during the 0.5 s delay play nothing. clearActions drops any pending re-arm so only
			// one is queued.
			if (angry.active) {
				angry.active = false;
				angry.clearActions();
				angry.addAction(Actions.sequence(Actions.delay(0.5f), new Action() {
					public boolean act(float delta) {
						// getTarget is the actor the action was added to, which is the obstacle,
						// not the player car.
						CarActor player = (CarActor) getTarget();
						player.active = true;

						return true;
					}
				}));

				// Plays only when not muted and musicActive is set. Math.round(Math.random() * 6)
				// gives 0 to 6, e.g. 0.58 * 6 = 3.48 rounds to 3 for sndCar3.ogg, so seven car
				// sounds must be loaded.
				if (!screen.preferences.getBoolean("mute", false)) {
					if (screen.musicActive) {
						Sound sound = screen.assets.get(new StringBuilder("sndCar").append((int) Math.round(Math.random() * 6)).append(".ogg").toString(), Sound.class);
						sound.play(0.3f);
					}
				}
			}

			return;
		}

		// Same latch as type 7, re-armed after 1 s, with one fixed sound.
		if (a.type == 5 && b.type == 8 || b.type == 5 && a.type == 8) {
			CarActor angry = a.type == 5 ? b : a;

			if (angry.active) {
				angry.active = false;
				angry.clearActions();
				angry.addAction(Actions.sequence(Actions.delay(1f), new Action() {
					public boolean act(float delta) {
						CarActor target = (CarActor) getTarget();
						target.active = true;

						return true;
					}
				}));

				if (!screen.preferences.getBoolean("mute", false)) {
					if (screen.musicActive) {
						Sound sound = screen.assets.get("sndContainer.ogg", Sound.class);
						sound.play(0.9f);
					}
				}
			}

			return;
		}

		if (a.type == 5 && b.type == 9 || b.type == 5 && a.type == 9) {
			CarActor angry = a.type == 5 ? b : a;

			if (angry.active) {
				angry.active = false;
				angry.clearActions();
				angry.addAction(Actions.sequence(Actions.delay(1.0f), new Action() {
					public boolean act(float delta) {
						CarActor player = (CarActor) getTarget();
						player.active = true;
						return true;
					}
				}));

				if (!screen.preferences.getBoolean("mute", false)) {
					if (screen.musicActive) {
						// Index is 0 or 1 (random below 0.5 rounds to 0), so sndStone0 and
						// sndStone1 are needed.
						Sound sound = screen.assets.get(new StringBuilder("sndStone").append((int) Math.round(Math.random() * 1)).append(".ogg").toString(), Sound.class);
						sound.play(0.9f);
					}
				}
			}

			return;
		}

		if (a.type == 5 && b.type == 10 || b.type == 5 && a.type == 10) {
			CarActor angry = a.type == 5 ? b : a;

			if (angry.active) {
				angry.active = false;
				angry.clearActions();
				angry.addAction(Actions.sequence(Actions.delay(0.5f), new Action() {
					public boolean act(float delta) {
						CarActor player = (CarActor) getTarget();
						player.active = true;

						return true;
					}
				}));

				if (!screen.preferences.getBoolean("mute", false)) {
					if (screen.musicActive) {
						// Index 0 to 3, e.g. 0.87 * 3 = 2.61 rounds to 3 for sndBulk3.ogg.
						Sound sound = screen.assets.get(new StringBuilder("sndBulk").append((int) Math.round(Math.random() * 3)).append(".ogg").toString(), Sound.class);
						sound.play(0.5f);
					}
				}
			}

			return;
		}

		if (a.type == 5 && b.type == 11 || b.type == 5 && a.type == 11) {
			CarActor angry = a.type == 5 ? b : a;

			if (angry.active) {
				angry.active = false;
				angry.clearActions();
				angry.addAction(Actions.sequence(Actions.delay(0.5f), new Action() {
					public boolean act(float delta) {
						CarActor player = (CarActor) getTarget();
						player.active = true;

						return true;
					}
				}));

				if (!screen.preferences.getBoolean("mute", false)) {
					if (screen.musicActive) {
						Sound sound = screen.assets.get("sndBox.ogg", Sound.class);
						sound.play(0.4f);
					}
				}
			}

			return;
		}

		// Any other player contact while falling faster than 6 units/s (e.g. y = -7.2) restarts
		// the spring sound; stop halts a copy still playing so they don't overlap.
		if (a.type == 5 || b.type == 5) {
			if ((screen.playerCar.body.getLinearVelocity().y < -6.0f) && !screen.preferences.getBoolean("mute", false)) {
				if (screen.musicActive) {
					screen.springSound.stop();
					screen.springSound.play(0.5f);
				}
			}
		}
	}

	@Override
	public void endContact(Contact contact) {
		CarActor a = (CarActor) contact.getFixtureA().getBody().getUserData();
		CarActor b = (CarActor) contact.getFixtureB().getBody().getUserData();

		// Same guard as beginContact, so only contacts ending while the player is active are
		// removed.
		if (screen.playerCar == null || !screen.playerCar.active) {
			return;
		}

		if (a.type == 5 && b.type != 4) {
			// Boxing with Integer.valueOf selects remove by value; a bare int would pick the
			// remove-by-index overload of List.
			screen.contactList.remove(Integer.valueOf(b.hashCode()));
		}

		if (b.type == 5 && a.type != 4) {
			screen.contactList.remove(Integer.valueOf(a.hashCode()));
		}

		for (int i = 0; i < 3; i++) {
			if (a.getName().contains("carbot_" + Integer.toString(i)) && b.type != 5) {
				screen.aiContactLists.get(i).remove(Integer.valueOf(b.hashCode()));
			}

			if (b.getName().contains("carbot_" + Integer.toString(i)) && a.type != 5) {
				screen.aiContactLists.get(i).remove(Integer.valueOf(a.hashCode()));
			}
		}
	}

	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {
		final CarActor a = (CarActor) contact.getFixtureA().getBody().getUserData();
		final CarActor b = (CarActor) contact.getFixtureB().getBody().getUserData();
		CarActor actor = null;
		CarActor other = null;

		// actor gets the body of type 1 to 4, other the body touching it
		if (a.type == 1 || a.type == 2 || a.type == 3 || a.type == 4) {
			actor = a;
			other = b;
		} else if (b.type == 1 || b.type == 2 || b.type == 3 || b.type == 4) {
			actor = b;
			other = a;
		}

		// Contacts with no type 1 to 4 body keep normal physics.
		if (actor == null) {
			return;
		}

		// Type 4 passes through pickups, other type 4 bodies and the player, but still collides
		// with everything else, such as type 6.
		if (actor.type == 4) {
			if (other.type == 1 || other.type == 2 || other.type == 3 || other.type == 4 || other.type == 5) {
				contact.setEnabled(false);
			}

			return;
		}

		// Disabling the contact keeps the car from being deflected; the pickup is hidden at once.
		if (other.type == 5) {
			contact.setEnabled(false);
			actor.active = false;
			actor.setVisible(false);

			final Object object = actor.getUserObject();

			// preSolve is called every step while the bodies overlap, so the "collected" mark set
			// at the end stops the reward repeating.
			if (object != null && ((String) object).equals("collected")) {
				return;
			}

			int sumScore = 0;

			if (actor.type == 2) {
				if (!screen.preferences.getBoolean("mute", false) && screen.musicActive) {
					Sound sound = screen.assets.get("sndDiamond.ogg", Sound.class);
					sound.play(GameConfig.musicVolume * 3);
				}
				// Defaults (10 diamonds, 500 coins, 30 boosts) apply only when the key was never
				// stored; each change is flushed right away.
				screen.preferences.putInteger("diamonds", screen.preferences.getInteger("diamonds", 10) + 1);
				screen.preferences.flush();
				sumScore = 1;
			}

			if (actor.type == 1) {
				// Coins are worth 30, or in multiplayer 30 * timeScale truncated, e.g. timeScale
				// 1.5 gives 45; the same value goes to both coins and collected_coins.
				sumScore = (GameConfig.multiplayer) ? (int) (30 * GameConfig.timeScale) : 30;
				if (!screen.preferences.getBoolean("mute", false) && screen.musicActive) {
					Sound sound = screen.assets.get("sndCoin.ogg", Sound.class);
					sound.play(GameConfig.musicVolume * 3);
				}
				screen.preferences.putInteger("coins", screen.preferences.getInteger("coins", 500) + sumScore);
				screen.preferences.putInteger("collected_coins", screen.preferences.getInteger("collected_coins", 0) + sumScore);
				screen.preferences.flush();
			}

			// Boosts only raise the stored count; sumScore stays 0, so no popup shows.
			if (actor.type == 3) {
				if (!screen.preferences.getBoolean("mute", false) && screen.musicActive) {
					Sound sound = screen.assets.get("sndBoostCatch.ogg", Sound.class);
					sound.play(0.2f);
				}
				screen.preferences.putInteger("_nbBoosts", screen.preferences.getInteger("_nbBoosts", 30) + 1);
				screen.preferences.flush();
			}

			// Only coins and diamonds get here: counters refresh and the value is drawn as digit
			// sprites on the static stage.
			if (sumScore != 0) {
				screen.raceController.updateCounters();
				final Group group = new Group();
				RaceScreen.stage.addActor(group);
				group.setTouchable(Touchable.disabled);
				String triggerScore = Integer.toString(sumScore);
				Array<Actor> numbers = new Array<Actor>();

				// After each digit, x grows by that sprite's already-quartered width plus 3, so
				// "45" puts 4 at offset 0 and 5 at its width + 3.
				for (int i = 0, x = 0; i < triggerScore.length(); i++, x += (numbers.peek().getWidth() + 3)) {
					// Each digit's atlas region is named by the character itself, "0" to "9".
					final Actor digit = new CarActor("", actor.getX() - 20 + x, actor.getY() - 20, screen.numberAtlas.findRegion(triggerScore.substring(i, i + 1)));
					numbers.add(digit);
					digit.setWidth(digit.getWidth() / 4);
					group.addActor(digit);
				}

				group.setVisible(true);
				Array<Actor> actors = group.getChildren();

				// Per digit, three sequences run side by side: elastic pop to scale 0.4 over 0.4
				// s, fade from 0.4 s to 0.8 s, removal at 0.8 s.
				for (int j = 0; j < actors.size; j++) {
					actors.get(j).setScale(0, 0);
					actors.get(j).addAction(Actions.sequence(
							Actions.delay(0f),
							Actions.scaleTo(0.4f, 0.4f, 0.4f, Interpolation.elasticOut)
					));
					actors.get(j).addAction(Actions.sequence(
							Actions.delay(0.4f),
							Actions.alpha(0, 0.4f, Interpolation.circleOut)
					));

					actors.get(j).addAction(Actions.sequence(Actions.delay(0.8f), Actions.removeActor()));
				}
			}

			// Set even when no score was shown, so boosts are marked too.
			actor.setUserObject("collected");
		} else {
			// A pickup touching anything but the player is passed through.
			contact.setEnabled(false);
		}
	}

	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {}
}
