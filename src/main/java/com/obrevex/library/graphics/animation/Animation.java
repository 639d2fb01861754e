/*
 * Runs a playback clock that drives a set of Avars and draws a list of Renderables. update
 * advances the time and handles the end of the duration: a looping animation wraps around, and a
 * non-looping one evaluates its final values and notifies the controller with its callback id.
 * startAnimation and setTime reset every Avar's keyframe cursor and then call update(0.0). This
 * applies values at the new time straight away.
 */
package com.obrevex.library.graphics.animation;

import com.obrevex.library.graphics.primitives.Renderable;

import java.util.Enumeration;
import java.util.Vector;

/** A class that supports a collection of Renderables
 * and a collection of Avars */

public class Animation {
	
	// private properties
	private Vector<Renderable> renderables;
	private Vector<Avar> avars;
	
	private AnimationController controller;
	private int id;
	
	private double duration;
	private double time;
	
	private boolean looping;
	private boolean active;
	
	public Animation() {
		this(null, 0, 0.0);
	}
	
	public Animation(AnimationController controller) {
		this(controller, 0, 0.0);
	}
	
	public Animation(AnimationController controller, int id, double duration) {
		super();
		this.controller = controller;
		this.id = id;
		this.duration = duration;
		looping = false;
		active = true;
		renderables = new Vector<Renderable>();
		avars = new Vector<Avar>();
	}
	
	public Animation(Animation anim) {
		super();
		controller = anim.controller;
		id = anim.id;
		duration = anim.duration;
		time = anim.time;
		looping = anim.looping;
		active = anim.active;
		// The copy shares this same Avar vector with the original. Only the renderables list gets
		// its own shallow clone, so adding or removing renderables in one does not affect the
		// other.
		avars = anim.avars;
		renderables = (Vector<Renderable>) anim.renderables.clone();
	}
	
	public int getRenderableCount() {
		return renderables.size();
	}
	public void addRenderable(Renderable renderable) {
		renderables.add(renderable);
	}
	
	public void removeRenderable(Renderable renderable) {
		renderables.remove(renderable);
	}
	
	public void clearAllRenderables() {
		renderables.clear();
	}
	
	public void addAvar(Avar avar) {
		avars.add(avar);
	}
	
	public void removeAvar(Avar avar) {
		avars.remove(avar);
	}
	
	public void startAnimation() {
		time = 0.0;
		active = true;
		for (Avar avar : avars) {
			avar.reset();
		}
		// A zero interval evaluates every Avar at time 0 without moving the clock.
		update(0.0);
	}
	
	public void update(double timeInterval) {
		if (active) {
			time += timeInterval;
			// Example: duration 2.0, time 1.9 and interval 0.3 give time 2.2. A looping animation
			// continues at 0.2, while a non-looping one evaluates its Avars at 2.2.
			if (time >= duration) {
				if (!looping) {
					for (Avar avar : avars) {
						avar.calculate(time, timeInterval);
					}
					if (controller != null) {
						controller.animationFinished(id);
					}
					return;
				} else {
					time -= duration;
					for (Avar avar : avars) {
						// Resetting is needed because an Avar's cursor only moves forward. After
						// the wrap the time has gone backwards, so the search must restart from
						// the first keyframe.
						avar.reset();
					}
				}
			}
			for (Avar avar : avars) {
				avar.calculate(time, timeInterval);
			}
		}
	}
	
	public void render() {
		for (Renderable rend : renderables) {
			rend.render();
		}
	}
	
	public void setCallbackId(int inId) {
		id = inId;
	}
	
	public void setDuration(double dur) {
		duration = dur;
	}
	
	public void setLooping(boolean loop) {
		looping = loop;
	}
	
	public void setTime(double val) {
		time = val;
		// Jumping to an arbitrary time, even an earlier one, needs each cursor rewound first for
		// the same reason.
		for (Avar avar : avars) {
			avar.reset();
		}
		update(0.0);
	}
	
	public void clearAllAvars() {
		for (Avar avar : avars) {
			// Keyframes are cleared on every Avar before the vector is emptied, so a copy that
			// shares these Avars also loses them.
			avar.clearAllKeyframes();
		}
		avars.clear();
	}
	
	public Enumeration<Renderable> getRenderables() {
		return renderables.elements();
	}
	
	public Enumeration<Avar> getAvars() {
		return avars.elements();
	}
	
	public void setActive(boolean val) {
		active = val;
	}
	
	public double getTime() {
		return time;
	}
	
	public double getDuration() {
		return duration;
	}
	
}
