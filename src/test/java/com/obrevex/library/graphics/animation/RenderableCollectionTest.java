package com.obrevex.library.graphics.animation;

import static org.junit.Assert.assertEquals;

import com.obrevex.library.graphics.primitives.AnimatedRenderable;
import com.obrevex.library.graphics.primitives.Rectangle;

import org.junit.Test;

public class RenderableCollectionTest {

	/** A named renderable whose positionX and positionY avars hold plain values. */
	static class Thing extends AnimatedRenderable {
		final double[] v = new double[2];

		Thing(String name) {
			setName(name);
			addAvar("positionX", value(0));
			addAvar("positionY", value(1));
		}

		Avar value(final int i) {
			return new Avar() {
				public double getValue() { return v[i]; }
				public void setValue(double x) { v[i] = x; }
			};
		}

		public void render() { }
		public Rectangle getBounds() { return new Rectangle(); }
		public void setFlipbookFrame(int frame) { }
	}

	@Test
	public void recordingParserReadsNamedBlocksAndSkipsTheRest() {
		Thing ship = new Thing("Spaceship");
		Thing target = new Thing("Target0");
		RenderableCollection recording = new RenderableCollection();
		recording.addRenderable(ship);
		recording.addRenderable(target);
		// an unknown name with two avars, an unknown avar inside a known block, blocks split by
		// spaces and by newlines
		recording.fromString("Ghost {\npositionX { 0 9 }\npositionY { 0 9 }\n}\n"
				+ "Spaceship {\nscaleX { 0 3 1 4 }\npositionX { 0 -60 2 -20 }\npositionY { 0 10 }\n}\n"
				+ "Target0 { alpha { 0 0.5 } positionY { 0 150 } }\n");
		// the values at time 0 are set as the blocks are read
		assertEquals(-60, ship.v[0], 0);
		assertEquals(10, ship.v[1], 0);
		assertEquals(0, target.v[0], 0);
		assertEquals(150, target.v[1], 0);
		assertEquals(0.5f, target.getAlpha(), 0);

		// the keyframes play on an animation's clock
		Animation animation = new Animation();
		animation.setDuration(10);
		recording.addAvarsToAnimation(animation);
		animation.startAnimation();
		animation.update(1);
		assertEquals(-40, ship.v[0], 1e-9);

		// a second recording replaces the keyframes instead of adding to them
		recording.fromString("Spaceship { positionX { 0 5 } }\n");
		animation.update(1);
		assertEquals(5, ship.v[0], 0);
		assertEquals(10, ship.v[1], 0);
	}

	@Test
	public void recordingParserTakesAnyRunOfWhiteSpace() {
		Thing ship = new Thing("Spaceship");
		Thing target = new Thing("Target0");
		RenderableCollection recording = new RenderableCollection();
		recording.addRenderable(ship);
		recording.addRenderable(target);
		// indentation, blank lines, double spaces, tabs and CR
		recording.fromString("  Ghost {\n\tpositionX {  0 9 }\n}\n\nSpaceship {\r\n  positionX { 0 -60 }\n"
				+ "  positionY {  0 10 }\n}\n\n  Target0 { positionY { 0 150 } }\n");
		assertEquals(-60, ship.v[0], 0);
		assertEquals(10, ship.v[1], 0);
		assertEquals(150, target.v[1], 0);
	}
}
