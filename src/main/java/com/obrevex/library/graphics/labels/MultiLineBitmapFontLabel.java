/*
 * Stacks several lines of text, each drawn by its own StationaryBitmapFontLabel, and renders them
 * with a shared alpha and colour. setText creates one label per line, copying the current
 * landscape flag, colour and alignment into it. realignText then places each line's origin and
 * unions the line bounds into this label's bounds. A script holds one text array per flipbook
 * frame; render applies the current frame's text whenever the frame differs from the last one
 * applied. In landscape mode the lines step along x instead of y.
 */
package com.obrevex.library.graphics.labels;

import com.obrevex.library.graphics.animation.Avar;
import com.obrevex.library.graphics.math.Vec3;
import com.obrevex.library.graphics.primitives.ColorRenderable;
import com.obrevex.library.graphics.primitives.Rectangle;

import java.util.AbstractCollection;

public class MultiLineBitmapFontLabel implements ColorRenderable {
	/**
	 * Lets an animation drive alpha as a double; the value is narrowed to float on set.
	 */
	public class AlphaAvar extends Avar {
		@Override
		public double getValue() {
			return alpha;
		}

		@Override
		public void setValue(double value) {
			alpha = (float) value;
		}
	}

	/**
	 * Casting truncates toward zero, so 2.9 selects frame 2; the new text appears on the next
	 * render.
	 */
	public class FlipbookFrameAvar extends Avar {
		@Override
		public double getValue() {
			return flipbookFrame;
		}

		@Override
		public void setValue(double value) {
			flipbookFrame = (int) value;
		}
	}

	public float alpha;
	protected BitmapFont font;
	protected float size;
	protected float originx;
	protected float originy;
	protected BitmapFontLabelAlignment alignment;
	protected MultiLineVerticalAlignment verticalAlignment;
	protected float safeWidth;
	protected Rectangle bounds;
	protected float lineHeightPercent;
	protected float blankLineHeightPercent;
	protected Vec3 color;
	protected boolean landscapeMode;
	protected String[] text;
	protected String[][] script;
	protected int numLines;
	protected StationaryBitmapFontLabel[] lineLabels;
	protected String name;
	protected int flipbookFrame;
	/**
	 * Last frame whose script text was applied. It starts at 0, so frame 0 is not re-applied by
	 * render until markScriptStale.
	 */
	private int oldFrameNum;

	public MultiLineBitmapFontLabel(BitmapFont font, float size) {
		this.font = font;
		this.size = size;
		originx = 0;
		originy = 0;
		alignment = BitmapFontLabelAlignment.CENTERED;
		verticalAlignment = MultiLineVerticalAlignment.Centered;
		safeWidth = 0;
		bounds = new Rectangle();
		lineHeightPercent = 1;
		blankLineHeightPercent = 1;
		color = new Vec3(1.0);
		landscapeMode = false;

		oldFrameNum = 0;

		text = null;
		script = null;
		numLines = 0;
		lineLabels = null;
	}

	/**
	 * Rebuilds all line labels. Landscape, colour and alignment are set before each line's setText
	 * because a StationaryBitmapFontLabel places its glyph quads only inside setText. An empty
	 * array leaves numLines 0, and realignText then returns without touching bounds.
	 */
	public void setText(String[] newText) {
		text = newText;
		numLines = text.length;
		lineLabels = new StationaryBitmapFontLabel[numLines];
		for (int i = 0; i < numLines; i++) {
			lineLabels[i] = new StationaryBitmapFontLabel(font, size);
			lineLabels[i].setLandscape(landscapeMode);
			lineLabels[i].setColor(color);
			lineLabels[i].setAlignment(alignment);
			lineLabels[i].setText(text[i]);
		}
		realignText();
	}

	public void setText(AbstractCollection<String> newText) {
		// The zero-length array only fixes the element type; toArray allocates one of the right
		// size.
		String[] dummy = new String[0];
		String[] result = newText.toArray(dummy);
		setText(result);
	}

	public void setScript(String[][] newScript) {
		script = newScript;
		// A frame past the end of the script keeps whatever text is shown.
		if ((script != null) && (script.length > flipbookFrame)) {
			setText(script[flipbookFrame]);
		}

	}

	public void setScript(AbstractCollection<? extends AbstractCollection<String>> newScript) {
		String[] dummy = new String[0];
		String[][] result = new String[newScript.size()][];
		int i = 0;
		for (AbstractCollection<String> thistext : newScript) {
			result[i] = thistext.toArray(dummy);
			i++;
		}
		setScript(result);
	}

	public void setOrigin(float newx, float newy) {
		originx = newx;
		originy = newy;
		realignText();
	}

	public void setAlignment(BitmapFontLabelAlignment newAlignment) {
		alignment = newAlignment;
		// No block realign is needed: each line label re-aligns itself around its own origin.
		for (int i = 0; i < numLines; i++) {
			lineLabels[i].setAlignment(alignment);
		}
	}

	public void setVerticalAlignment(MultiLineVerticalAlignment newAlignment) {
		if (newAlignment != verticalAlignment) {
			verticalAlignment = newAlignment;
			realignText();
		}
	}

	public void setSafeWidth(float value) {
		safeWidth = value;
		for (int i = 0; i < numLines; i++) {
		}

	}

	/**
	 * Existing line labels only record the flag, and line positions are not recomputed; placement
	 * changes with the next setText.
	 */
	public void setLandscapeMode(boolean onOff) {
		landscapeMode = onOff;
		for (int i = 0; i < numLines; i++) {
			lineLabels[i].setLandscape(onOff);
		}
	}

	public void setLineHeightPercent(float value) {
		lineHeightPercent = value;
		realignText();
	}

	public void setBlankLineHeightPercent(float value) {
		blankLineHeightPercent = value;
		realignText();
	}

	public void markScriptStale() {
		// -1 can never equal a frame set through the Avar or setter with a non-negative value, so
		// the refresh below re-applies the current frame's text.
		oldFrameNum = -1;
		refreshFlipbookFrame();
	}

	private void refreshFlipbookFrame() {
		if (flipbookFrame != oldFrameNum) {
			oldFrameNum = flipbookFrame;
			if ((script != null) && (script.length > flipbookFrame)) {
				setText(script[flipbookFrame]);
			}
		}
	}

	/**
	 * Example: font.size 32, font.lineHeight 40, size 16 gives ratio 0.5 and lineHeight 20; with
	 * blankLineHeightPercent 0.5, blank lines take 10. For "A", "", "B" the total is 50. With
	 * Centered alignment, the first line sits at originy+25, the second at +5 and the third at -5.
	 * Each step uses the height of the line above it. Top puts the block's top edge at the origin
	 * and Bottom its bottom edge.
	 */
	private void realignText() {
		if (numLines == 0) return;

		double ratio = size / font.size;
		float lineHeight = (float) (font.lineHeight * ratio * lineHeightPercent);
		float blankLineHeight = lineHeight * blankLineHeightPercent;

		int i;

		// Determine total height
		float totalHeight = 0;
		for (i = 0; i < numLines; i++) {
			// Blank detection uses each line label's stored text, not any ellipsis-truncated form.
			if (lineLabels[i].getText().equals("")) {
				totalHeight += blankLineHeight;
			} else {
				totalHeight += lineHeight;
			}
		}

		if (landscapeMode) {
			float startx;
			if (verticalAlignment == MultiLineVerticalAlignment.Top) {
				startx = this.originx;
			} else if (verticalAlignment == MultiLineVerticalAlignment.Centered) {
				startx = this.originx + 0.5f * totalHeight;
			} else {
				startx = this.originx + totalHeight;
			}
			lineLabels[0].setOrigin(startx, this.originy);
			// With a single line, bounds is the first line label's own rectangle object.
			bounds = lineLabels[0].getBounds();

			float thisx = startx;
			lineLabels[0].setOrigin(thisx, this.originy);
			for (i = 1; i < numLines; i++) {
				if (lineLabels[i - 1].getText().equals("")) {
					thisx -= blankLineHeight;
				} else {
					thisx -= lineHeight;
				}
				lineLabels[i].setOrigin(thisx, this.originy);
				bounds = bounds.unionWithRectangle(lineLabels[i].getBounds());
			}
		} else {
			float starty;
			if (verticalAlignment == MultiLineVerticalAlignment.Top) {
				starty = this.originy;
			} else if (verticalAlignment == MultiLineVerticalAlignment.Centered) {
				starty = this.originy + 0.5f * totalHeight;
			} else {
				starty = this.originy + totalHeight;
			}
			lineLabels[0].setOrigin(this.originx, starty);
			bounds = lineLabels[0].getBounds();
			// As in landscape, each step uses the previous line's height, accumulated down the block.
			float thisy = starty;
			for (i = 1; i < numLines; i++) {
				if (lineLabels[i - 1].getText().equals("")) {
					thisy -= blankLineHeight;
				} else {
					thisy -= lineHeight;
				}
				lineLabels[i].setOrigin(this.originx, thisy);
				bounds = bounds.unionWithRectangle(lineLabels[i].getBounds());
			}
		}
	}

	/**
	 * Empty hook run before the lines draw, for subclasses.
	 */
	public void preRender() {
	}

	@Override
	public void render() {
		preRender();
		// Runs first so that a frame change made since the last render is shown in this same
		// render.
		refreshFlipbookFrame();
		for (int i = 0; i < numLines; i++) {
			// This label's alpha overrides each line's own alpha on every render.
			lineLabels[i].alpha = alpha;
			lineLabels[i].render();
		}
		postRender();
	}

	/**
	 * Empty hook run after the lines draw, for subclasses.
	 */
	public void postRender() {
	}

	@Override
	public Rectangle getBounds() {
		return bounds;
	}

	@Override
	public void setFlipbookFrame(int frame) {
		// Only stored; the text is swapped lazily in render.
		flipbookFrame = frame;
	}

	@Override
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	@Override
	public float getAlpha() {
		return alpha;
	}

	@Override
	public void setName(String newName) {
		name = newName;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setColor(float r, float g, float b) {
		// The shared color vector is passed to each line, and each line copies its components, so
		// later edits to color reach lines only through these setters.
		color.set(r, g, b);
		for (int i = 0; i < numLines; i++) {
			lineLabels[i].setColor(color);
		}
	}

	@Override
	public void setColor(Vec3 newColor) {
		color.set(newColor);
		for (int i = 0; i < numLines; i++) {
			lineLabels[i].setColor(color);
		}
	}
}
