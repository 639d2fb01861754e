/*
 * Records collisions by actor name with time stamps, then replays them against a PlayGameScene as
 * setTime moves forward. Replay applies carom collisions between actors and triggers wall and
 * carom sounds. The events round-trip through text, one line per event. Events must be added in
 * nondecreasing time order: index only moves forward and stops at the first event later than now.
 */
package com.obrevex.spacecarom.elements;

import com.obrevex.library.graphics.math.Vec2;
import com.obrevex.library.util.ScriptLine;
import com.obrevex.library.util.ScriptReader;
import com.obrevex.spacecarom.actors.Actor;
import com.obrevex.spacecarom.scenes.PlayGameScene;

import java.util.Vector;

public class CollisionEventQueue {

	private PlayGameScene gameScene = null;
	private double time = 0;
	/**
	 * Position of the next event to replay; every event before it has been played.
	 */
	private int index = 0;
	private Vector<CollisionEvent> events = new Vector<CollisionEvent>();
	
	public void setPlayGameScene(PlayGameScene scene) {
		gameScene = scene;
	}
	
	/**
	 * Rewinds and clears the done flags, so every event plays again as setTime advances.
	 */
	public void reset() {
		time = 0;
		index = 0;
		for (CollisionEvent ce : events) {
			ce.done = false;
		}
	}

	public void setTime(double now) {

		if (gameScene != null) {

			// Plays each event that is due and not yet done. An event later than now stops the
			// loop, and the rest wait for a later setTime call.
			while (index < events.size() && events.get(index).time <= now && ! events.get(index).done) {
				
				// The name "Wall" in the first slot marks a wall hit, which only produces a sound
				// for the second actor.
				if (events.get(index).name1.equals("Wall")) {
					
					Actor actor2 = gameScene.getActorByName(events.get(index).name2);
					if (actor2 != null) {
						if (gameScene.soundOn) {
							gameScene.handleWallSounds(actor2, events.get(index).strength);
						}
					}

				} else {
					
					Actor actor1 = gameScene.getActorByName(events.get(index).name1);
					Actor actor2 = gameScene.getActorByName(events.get(index).name2);
					
					// Events naming an actor the scene no longer finds are skipped but still
					// marked done, so they are not retried.
					if (actor1 != null && actor2 != null) {
						actor1.collideWith(actor2, new Vec2(events.get(index).strength));
						if (gameScene.soundOn)
							gameScene.handleCaromSounds(actor1, actor2, events.get(index).strength);

					}
				}
				
				events.get(index).done = true;
				index++;
			}

			
		}
		
		// With no scene set, nothing is replayed and index stays put, so pending events play on
		// the first setTime call after a scene is attached.
		time = now;
	}
	
	public void newCollisionEvent(double time, Actor actor1, Actor actor2, float strength) {
		CollisionEvent event = new CollisionEvent(time, actor1.getName(), actor2.getName(), strength);
		events.add(event);
	}
	
	public void newCollisionEvent(double time, String name1, Actor actor2, float strength) {
		CollisionEvent event = new CollisionEvent(time, name1, actor2.getName(), strength);
		events.add(event);
	}

	public void clear() {
		events.clear();
		time = 0;
		index = 0;
	}
	
	public String toString() {
		String result = "";
		for (CollisionEvent ce : events) {
			result += ce.toString();
		}
		return result;
	}
	
	/**
	 * Discards the current events, then adds one event per line in the order read, which must
	 * already be sorted by time.
	 */
	public void fromString(String in) {
		ScriptLine line;
		CollisionEvent event;
		clear();
		ScriptReader lineReader = new ScriptReader(in);
		while (lineReader.areMoreLines()) {
			line = lineReader.getNextLine();
			event = new CollisionEvent();
			event.fromScriptLine(line);
			events.add(event);
		}

	}
	
}
