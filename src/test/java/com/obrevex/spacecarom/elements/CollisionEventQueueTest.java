/*
 * Feeds CollisionEventQueue a text list of timed collisions, then moves its clock and checks a log
 * of which actors collided, with what value, and when. The actors are stubs whose collideWith
 * writes to the log, held in a minimal PlayGameScene where the queue looks names up.
 */
package com.obrevex.spacecarom.elements;

import static org.junit.Assert.assertEquals;

import com.obrevex.library.graphics.math.Vec2;
import com.obrevex.spacecarom.actors.Actor;
import com.obrevex.spacecarom.scenes.PlayGameScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollisionEventQueueTest {

	final StringBuilder log = new StringBuilder();

	Actor actor(String name) {
		// Each collision logs "name>other x;" where x is the velocity's x component, so the log
		// shows both order and values.
		Actor actor = new Actor(-1, -1, 1, 1) {
			public void collideWith(Actor other, Vec2 velocity) {
				log.append(getName() + ">" + other.getName() + " " + velocity.x + ";");
			}
		};
		actor.setName(name);
		return actor;
	}

	/** Just enough scene to hold the actors that the queue looks up by name. */
	class Scene extends PlayGameScene {
		/**
		 * Fills the scene's actor array and count directly and turns sound off, without any level
		 * setup.
		 */
		Scene(Actor... all) {
			actors = all;
			numActors = all.length;
			soundOn = false;
		}
		public void gameSpecificBecomeActive() { }
		protected void updatePlayMode(double timeInterval) { }
		protected void postSetupLevel() { }
		protected boolean setGameSpecificMode(int newMode) { return false; }
		protected int getNumSpaceShips() { return 1; }
		protected void setupScoreArea() { }
		protected String getFadeUpLabel() { return ""; }
		protected String getFadeUpMiniLabel() { return ""; }
		protected String getGameOverLabel() { return ""; }
		protected boolean gameSpecificAnimationFinished(int id) { return false; }
		protected void afterAnimationFadeDown() { }
	}

	@Test
	public void eventsPlayOnceEachInTimeOrder() {
		CollisionEventQueue queue = new CollisionEventQueue();
		queue.setPlayGameScene(new Scene(actor("Spaceship"), actor("Target0"), actor("Meteor2")));
		// Each line is time, first actor, second actor, value: the 60 here shows up as the
		// velocity x when Spaceship collides with Target0.
		queue.fromString("1.5 Spaceship Target0 60\n2 Wall Spaceship 90\n2.5 Ghost Target0 10\n3 Meteor2 Spaceship 100\n");
		queue.setTime(1.0);
		assertEquals("", log.toString());
		// The event fires once the clock reaches its time, here 1.5 exactly, and moving on to 1.6
		// does not fire it again.
		queue.setTime(1.5);
		assertEquals("Spaceship>Target0 60.0;", log.toString());
		queue.setTime(1.6);
		assertEquals("Spaceship>Target0 60.0;", log.toString());
		// a wall hit collides nothing, an unknown name is passed over, and the later event still
		// plays
		queue.setTime(4.0);
		assertEquals("Spaceship>Target0 60.0;Meteor2>Spaceship 100.0;", log.toString());
		// played events stay played, until a rewind plays them again
		queue.setTime(5.0);
		assertEquals("Spaceship>Target0 60.0;Meteor2>Spaceship 100.0;", log.toString());
		// reset rewinds the queue, so moving to 5.0 again replays both events in the same order.
		queue.reset();
		queue.setTime(5.0);
		assertEquals("Spaceship>Target0 60.0;Meteor2>Spaceship 100.0;".repeat(2), log.toString());
	}
}
