/*
 * Drives the touchable widgets with touch calls made in code, each carrying a touch id, a time and
 * from and to points, then checks their values, listener calls and scroll state. Slider and
 * SlideToggle turn the knob's place along a slot into a value from 0 to 1. Button reports presses,
 * cancels and releases to its listener. ScrollCanvas clamps its scroll position and springs back;
 * that private scrollPos is read by reflection through field. TouchEventQueue drops its oldest
 * events when full, and AdCanvasTouchable turns taps into the urls of its regions.
 */
package com.obrevex.library.graphics.touchables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obrevex.library.adserver.AdCanvas;
import com.obrevex.library.graphics.primitives.Rectangle;
import com.obrevex.library.graphics.sprites.ScalingSprite;
import com.obrevex.library.graphics.sprites.StationarySprite;
import com.obrevex.library.graphics.sprites.TranslatingSprite;
import com.obrevex.library.util.ScriptReader;

import org.junit.Test;

import java.lang.reflect.Field;

public class TouchablesTest {
	/**
	 * The knob is 30 by 30 and centred on its origin; its half-width of 15 is the margin the
	 * slider adds around its slot.
	 */
	static TranslatingSprite knob() { return new TranslatingSprite(-15, -15, 15, 15); }

	@Test
	public void sliderAndToggleValuesFromDrags() {
		// vertical: 0 at the slot's top (y 100), 1 at its bottom (y -100); the knob widens the touch area by 15
		Slider slider = new Slider(new Rectangle(0, -100, 10, 100), knob(), Slider.SliderOrientation.VERTICAL);
		// y 120 is 20 above the slot's top at 100, beyond the 15 margin, so the touch misses; y
		// 110 is inside the margin, and the value clamps to 0.
		assertFalse(slider.touchDown(1, 0, 5, 120));
		assertTrue(slider.touchDown(1, 0, 5, 110));
		assertEquals(0f, slider.getValue(), 1e-6);
		assertTrue(slider.touchDragFromTo(1, 0, 5, 110, 5, 50));
		// The drag to y 50 covers 50 of the 200 units from top to bottom, so the value is 0.25.
		assertEquals(0.25f, slider.getValue(), 1e-6);
		assertFalse(slider.touchDown(2, 0, 5, -50)); // a second finger is ignored while one holds the knob
		assertFalse(slider.touchDragFromTo(2, 0, 5, -50, 5, -60));
		assertEquals(0.25f, slider.getValue(), 1e-6);
		assertTrue(slider.touchUpFromTo(1, 0, 5, 50, 5, -300)); // past the bottom end
		assertEquals(1f, slider.getValue(), 1e-6);
		// The knob is placed at the clamped value, the slot's bottom end, and not at the finger's
		// y of -300.
		assertEquals(-100, slider.knob.position.y, 1e-6);

		// horizontal toggle, slot x 0..30: a release animates to the nearer end, 0.5 counting as on
		SlideToggle toggle = new SlideToggle(new Rectangle(0, 0, 30, 10), knob());
		// Each pair is a release x and the value it ends at: 20 and 15 end on, since 15 is the
		// middle of the 0..30 slot, while 14 and -50 end off.
		float[][] releases = { {20, 1}, {14, 0}, {15, 1}, {-50, 0} };
		for (float[] r : releases) {
			toggle.touchDown(3, 0, 10, 5);
			toggle.touchUpFromTo(3, 0, 10, 5, r[0], 5);
			// After 0.1 seconds the knob is still moving between the ends; the following 0.2
			// seconds is enough for it to finish.
			toggle.update(0.1);
			if (r[0] > 0) assertTrue(toggle.getValue() > 0 && toggle.getValue() < 1);
			toggle.update(0.2);
			assertEquals(r[1], toggle.getValue(), 1e-6);
			assertEquals(r[1] == 1, toggle.getToggle());
		}
	}

	@Test
	public void buttonPressesAndCancelsWhenDraggedOff() {
		final StringBuilder heard = new StringBuilder();
		Button button = new Button(new StationarySprite(0, 0, 10, 10), 0, 1);
		button.setListener(new ButtonListener() {
			@Override public void buttonPressed() { heard.append("pressed "); }
			@Override public void buttonPressCancelled() { heard.append("cancelled "); }
			@Override public void buttonReleased() { heard.append("released "); }
		});
		// x 11 is just outside the sprite's 0..10 range, so the touch is not taken.
		assertFalse(button.touchDown(1, 0, 11, 5));
		assertTrue(button.touchDown(1, 0, 5, 5));
		button.touchUpFromTo(1, 0, 5, 5, 5, 5);
		assertEquals("pressed released ", heard.toString());
		heard.setLength(0);
		// the up event carries the last tracked point as its origin
		button.touchDown(1, 0, 5, 5);
		button.touchDragFromTo(1, 0, 5, 5, 8, 5);
		// At x 20 the finger has left the button, which cancels the press; it stays off at x 30,
		// so the release reports nothing and returns false.
		button.touchDragFromTo(1, 0, 8, 5, 20, 5);
		button.touchDragFromTo(1, 0, 20, 5, 30, 5);
		assertFalse(button.touchUpFromTo(1, 0, 30, 5, 30, 5));
		assertEquals("pressed cancelled ", heard.toString());
		heard.setLength(0);
		// There is no new touchDown here: the button still tracks finger 1, so dragging back onto
		// it starts a new press.
		button.touchDragFromTo(1, 0, 20, 5, 9, 9); // dragged back on presses again
		button.touchUpFromTo(1, 0, 9, 9, 9, 9);
		assertEquals("pressed released ", heard.toString());
	}

	static float scrollPos(ScrollCanvas canvas) throws Exception {
		return (Float) field(canvas, "scrollPos");
	}

	static void settle(ScrollCanvas canvas) {
		// 200 steps of 0.05 seconds give ten seconds of simulated time, enough for any fling or
		// spring-back to come to rest.
		for (int i = 0; i < 200; ++i) canvas.update(0.05);
	}

	@Test
	public void scrollCanvasStopsAtItsEnds() throws Exception {
		// landscape vertical, as the achievements list: 157 shown of 400, dragged along x
		ScrollCanvas canvas = new ScrollCanvas("list", new Rectangle(-86, -214, 71, 214), ScrollCanvas.Alignment.Vertical, true);
		// The display spans x -86..71, which is 157 long, and the content is 400 long along x, so
		// scrollPos ranges from 0 to 243.
		canvas.setupIndicators(10, 5, 10, 2.5f);
		canvas.addRenderable(new StationarySprite(-400, -200, 0, 200));
		canvas.reset();
		// x 80 lies beyond the display's right edge at 71, so the touch is refused.
		assertFalse(canvas.touchDown(1, 0, 80, 0));
		assertTrue(canvas.touchDown(1, 0, -80, 0));
		canvas.touchDragFromTo(1, 1000, -80, 0, 20, 0);
		// Within the range, scrollPos follows the drag one to one: a move from x -80 to 20 gives
		// 100.
		assertEquals(100, scrollPos(canvas), 1e-3);
		canvas.touchDragFromTo(1, 2000, 20, 0, 220, 0); // 300 of 243: the last 57 shows as 2 * sqrt(57)
		assertEquals(243 + 2 * Math.sqrt(57), scrollPos(canvas), 1e-3);
		canvas.touchUpFromTo(1, 2000, 220, 0, 220, 0);
		settle(canvas);
		// After its release past the end, the canvas springs back to exactly the end of its range.
		assertEquals(243, scrollPos(canvas), 1e-3);
		canvas.touchDown(2, 3000, 60, 0);
		canvas.touchDragFromTo(2, 9000, 60, 0, -80, 0);
		canvas.touchDragFromTo(2, 15000, -80, 0, -480, 0);
		// The two drags move 540 the other way from 243, taking scrollPos below 0; it only comes
		// back after the release, when the canvas settles.
		assertTrue(scrollPos(canvas) < 0);
		canvas.touchUpFromTo(2, 15000, -480, 0, -480, 0);
		settle(canvas);
		assertEquals(0, scrollPos(canvas), 1e-3);
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void scrollRangeFollowsTheContentAlongTheDragAxis() throws Exception {
		// content shorter than the display rests at 0
		ScrollCanvas shortList = new ScrollCanvas("short", new Rectangle(-86, -214, 71, 214), ScrollCanvas.Alignment.Vertical, true);
		shortList.setupIndicators(10, 5, 10, 2.5f);
		// Content 100 long fits inside the 157-long display, so there is no range to scroll, and
		// further updates keep the position at 0.
		shortList.addRenderable(new StationarySprite(-100, -200, 0, 200));
		shortList.reset();
		settle(shortList);
		assertEquals(0, scrollPos(shortList), 1e-3);
		shortList.update(0.05);
		assertEquals(0, scrollPos(shortList), 1e-3);
		// portrait horizontal: 157 shown of 400 along x
		ScrollCanvas row = new ScrollCanvas("row", new Rectangle(-86, 0, 71, 50), ScrollCanvas.Alignment.Horizontal, false);
		row.addRenderable(new StationarySprite(-400, 0, 0, 50));
		row.reset();
		row.touchDown(1, 0, 0, 25);
		// A drag of 600 along x overshoots the end, and after settling the horizontal canvas stops
		// at 243, the same limit as the vertical one.
		row.touchDragFromTo(1, 1000, 0, 25, 600, 25);
		row.touchUpFromTo(1, 1000, 600, 25, 600, 25);
		settle(row);
		assertEquals(243, scrollPos(row), 1e-3);
	}

	@Test
	public void scrollFlingAfterTwoDragsInOneMillisecond() throws Exception {
		ScrollCanvas canvas = new ScrollCanvas("list", new Rectangle(-86, -214, 71, 214), ScrollCanvas.Alignment.Vertical, true);
		canvas.addRenderable(new StationarySprite(-400, -200, 0, 200));
		canvas.reset();
		canvas.touchDown(1, 0, -80, 0);
		// The two drags share the timestamp 100, so no time passes between them; the release must
		// still settle at a position that is at least the 50 dragged and no more than the end.
		canvas.touchDragFromTo(1, 100, -80, 0, -40, 0);
		canvas.touchDragFromTo(1, 100, -40, 0, -30, 0);
		canvas.touchUpFromTo(1, 100, -30, 0, -30, 0);
		settle(canvas);
		float pos = scrollPos(canvas);
		assertTrue("" + pos, pos >= 50 && pos <= 243);
	}

	@Test
	public void portraitScrollIndicatorRunsAlongY() throws Exception {
		// 400 of 1000 shown: a 160-long bar at the right edge, its middle 140 long
		ScrollCanvas list = new ScrollCanvas("list", new Rectangle(-100, 0, 100, 400), ScrollCanvas.Alignment.Vertical, false);
		list.setupIndicators(10, 5, 10, 10);
		list.addRenderable(new StationarySprite(-50, -1000, 50, 0));
		list.reset();
		ScalingSprite middle = (ScalingSprite) field(list, "indicatorMiddle");
		Rectangle bar = middle.getBounds();
		// The bar sits at the right edge, x 90..100; the middle's top is 10 below the display's
		// top at 400, and its bottom is 140 lower, at 250.
		assertEquals(90, bar.minx, 1e-3);
		assertEquals(100, bar.maxx, 1e-3);
		assertEquals(250, bar.miny, 1e-3);
		assertEquals(390, bar.maxy, 1e-3);
		// dragged up by 300 of 600: the bar moves down 0.4 a unit
		list.touchDown(1, 0, 0, 100);
		list.touchDragFromTo(1, 1000, 0, 100, 0, 400);
		list.update(0);
		// The drag moves 300 along y, and 300 times 0.4 moves the middle down 120, from 250 to
		// 130; x stays at the right edge.
		assertEquals(130, middle.getBounds().miny, 1e-3);
		assertEquals(90, middle.getBounds().minx, 1e-3);
	}

	@Test
	public void touchQueueKeepsTheNewestWhenFull() {
		TouchEventQueue queue = new TouchEventQueue();
		// Twenty-five events go in, each with an id equal to its index; the queue keeps 20, so ids
		// 0 to 4 are dropped.
		for (int id = 0; id < 25; ++id) queue.addTouchEvent(TouchEventQueue.TouchEventType.DRAG, id, id, 0, 0, 0, 0);
		for (int id = 5; id < 25; ++id) assertEquals(id, queue.getTouchEvent().id);
		assertEquals(null, queue.getTouchEvent());
	}

	@Test
	public void adCanvasTapsMapToTheirRegions() {
		AdCanvas canvas = new AdCanvas();
		// The image is 480 by 235 and holds two regions: "one" at x 20..230 and "two" at x
		// 250..460, both at y 70..210.
		canvas.fromScriptReader(new ScriptReader("AdCanvasBegin filename a.png size 0 width 480 height 235\n"
				+ "AdRegion url one x 20 y 70 width 210 height 140\nAdRegion url two x 250 y 70 width 210 height 140\nAdCanvasEnd\n"));
		final StringBuilder urls = new StringBuilder();
		AdCanvasTouchable touchable = new AdCanvasTouchable();
		touchable.setListener(new AdCanvasTouchableListener() {
			@Override public void adTouched(String url) { urls.append(url).append(' '); }
		});
		// landscape, as More Games draws it: image x runs down game y from 240, image y down game x from 75
		touchable.setLandscape(true);
		touchable.setBounds(new Rectangle(-160, -240, 75, 240));
		touchable.setAdCanvas(canvas);
		// With image x = 240 - game y and image y = 75 - game x, the first two taps land in region
		// one and the fifth in region two. The others miss a region edge by a little, yet
		// touchDown returns true for all of them because they are inside the bounds.
		float[][] taps = { {4, 219}, {-134, 11}, {-65, 0}, {6, 115}, {-65, -115}, {-136, -200} };
		for (float[] t : taps) assertTrue(touchable.touchDown(1, 0, t[0], t[1]));
		// Game x 100 is past the bounds' edge at 75, so the tap is refused.
		assertFalse(touchable.touchDown(1, 0, 100, 0));
		assertEquals("one one two ", urls.toString());
		// upright: image x along x, image y down from the top
		urls.setLength(0);
		touchable.setLandscape(false);
		touchable.setBounds(new Rectangle(0, 0, 480, 235));
		touchable.setAdCanvas(canvas);
		// Upright, image y = 235 - game y: game y 164 is image y 71, inside region one, while 166
		// is image y 69, just above it; (459, 26) is image (459, 209), inside region two.
		touchable.touchDown(1, 0, 21, 164);
		touchable.touchDown(1, 0, 21, 166);
		touchable.touchDown(1, 0, 459, 26);
		assertEquals("one two ", urls.toString());
	}
}
