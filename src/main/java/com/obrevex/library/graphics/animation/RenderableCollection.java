/*
 * Groups many Renderables so they can be drawn, faded and animated as one. render pushes the
 * collection's alpha onto each child and then draws the children in insertion order.
 * AnimatedRenderables are also indexed by name. This lets their Avars be added to or removed from
 * an Animation in one call, and lets fromString pass each named block of a recording to its owner.
 */
package com.obrevex.library.graphics.animation;

import com.obrevex.library.graphics.primitives.AnimatedRenderable;
import com.obrevex.library.graphics.primitives.Rectangle;
import com.obrevex.library.graphics.primitives.Renderable;
import com.obrevex.library.util.ScriptLine;

import java.util.Hashtable;
import java.util.Vector;

/** A class that implements the Renderable interface but holds a collection of Renderable objects */
public class RenderableCollection implements Renderable {

	// public properties
	public float alpha = 1.0f;
	
	// private properties
	private Vector<Renderable> renderables;
	/**
	 * The key is getName(). A later renderable with the same name replaces the map entry, but both
	 * stay in the render list.
	 */
	private Hashtable<String, AnimatedRenderable> namedRenderables;
	
	private String name;
	public boolean verbose = false;
	
	public RenderableCollection() {
		super();
		renderables = new Vector<Renderable>();
		namedRenderables = new Hashtable<String, AnimatedRenderable>();
	}
	
	public void addRenderable(Renderable rend) {
		renderables.add(rend);
	}
	
	public void addRenderable(AnimatedRenderable rend) {
		renderables.add(rend);
		// Hashtable.put throws NullPointerException for a null name.
		namedRenderables.put(rend.getName(), rend);
	}
	
	public void clearAllRenderables() {
		renderables.clear();
		namedRenderables.clear();
	}
	
	public void render() {
		if (verbose) {
			for (AnimatedRenderable renderable : namedRenderables.values()) {
			}
		}
		for (Renderable renderable : renderables) {
			// Each child's own alpha is overwritten on every frame.
			renderable.setAlpha(alpha);
			renderable.render();
		}
	}
	
	public Rectangle getBounds() {
		// The bounds are not derived from the children; a fresh default Rectangle is returned
		// every time.
		return new Rectangle();
	}
	
	public void setFlipbookFrame(int frame) {
		// does nothing
	}
	
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}
	
	public float getAlpha() {
		return alpha;
	}
	
	public void setName(String inName) {
		name = inName;
	}
	
	public String getName() {
		return name;
	}
	
	public void addAvarsToAnimation(Animation animation) {
		// Hashtable gives no fixed iteration order, so Avars are added in no particular order.
		for (AnimatedRenderable renderable : namedRenderables.values()) {
			renderable.addAvarsToAnimation(animation);
		}
	}
	
	public void removeAvarsFromAnimation(Animation animation) {
		for (AnimatedRenderable renderable : namedRenderables.values()) {
			renderable.removeAvarsFromAnimation(animation);
		}
	}

	public void fromString(String in) {
		// parse the string; any run of white space parts two tokens
		String[] tokens = in.trim().split("\\s+");
		ScriptLine line = new ScriptLine(tokens);
		boolean done = false;
		while (!done && line.areMoreTokens()) {
			String token = line.getNextToken();
			AnimatedRenderable renderable = namedRenderables.get(token);
			if (renderable != null) {
				// The renderable reads its own block of tokens from the shared line.
				renderable.fromRecordingScriptLine(line);
			} else {
				// skip tokens up to the closing brace
				while (!token.equals("}")) {
					token = line.getNextToken();
				}
			}
		}
	}
}
