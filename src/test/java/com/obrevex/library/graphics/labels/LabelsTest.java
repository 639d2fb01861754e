/*
 * Tests the line layout of a multi-line label and the text of a timer label. Both use a font built
 * in code whose only glyph is a space, so no font file is needed.
 */
package com.obrevex.library.graphics.labels;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LabelsTest {
	/** Size 10, line height 10; every glyph falls back to a 5-wide space. */
	static BitmapFont font() {
		BitmapFont font = new BitmapFont();
		font.size = 10;
		font.lineHeight = 10;
		BitmapFont.BitmapFontChar space = font.new BitmapFontChar();
		space.id = ' ';
		space.width = 5;
		space.height = 10;
		space.xadvance = 5;
		font.addChar(space);
		return font;
	}

	@Test
	public void portraitLinesStackByTheHeightsAbove() {
		MultiLineBitmapFontLabel label = new MultiLineBitmapFontLabel(font(), 10);
		label.setVerticalAlignment(MultiLineVerticalAlignment.Top);
		label.setBlankLineHeightPercent(0.5f);
		label.setText(new String[] { "a", "", "a", "a" });
		// a blank line takes half a line
		float[] tops = { 0, -10, -15, -25 };
		for (int i = 0; i < tops.length; i++) assertEquals(tops[i], label.lineLabels[i].originy, 1e-6);
	}

	@Test
	public void forcedTimeShowsDuringAFlash() {
		TimerLabel timer = new TimerLabel(font(), 10);
		// 65 seconds shows as minutes and two-digit seconds, 1:05; setTime with true then forces
		// 2:10 while a flash is still running.
		timer.startFlash(65);
		assertEquals("1:05", timer.getText());
		timer.startFlash(125);
		assertEquals("2:05", timer.getText());
		timer.setTime(130, true);
		assertEquals("2:10", timer.getText());
	}
}
