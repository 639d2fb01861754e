/*
 * Turns a string into one textured Quad per character, scaled from the font's native size by
 * size/font.size, and tracks the quads' bounding rectangle. setText lays out the glyphs from the
 * origin, optionally truncating with "..." to fit safeWidth, and then shifts them for the
 * alignment. setOrigin, kern and realignText later move the existing quads rather than rebuilding
 * them. In landscape the text advances toward negative y, and each glyph's height spans x.
 */
package com.obrevex.library.graphics.labels;

import com.obrevex.library.graphics.animation.Avar;
import com.obrevex.library.graphics.math.Vec3;
import com.obrevex.library.graphics.primitives.ColorRenderable;
import com.obrevex.library.graphics.primitives.Quad;
import com.obrevex.library.graphics.primitives.Rectangle;

public class StationaryBitmapFontLabel implements ColorRenderable {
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

	protected BitmapFont font;
	protected float size;
	protected float originx;
	protected float originy;
	protected BitmapFontLabelAlignment alignment;
	protected Rectangle bounds;
	protected String text;
	protected float r;
	protected float g;
	protected float b;
	public float alpha;
	protected boolean landscape;
	protected float safeWidth;
	protected String name;

	/**
	 * numQuads tracks quads.length and is the glyph count of the displayed, possibly truncated,
	 * text.
	 */
	protected Quad[] quads;
	protected int numQuads;
	protected float ratio;
	protected float kernRatio;

	public StationaryBitmapFontLabel(BitmapFont font, float size) {
		this.font = font;
		this.size = size;
		originx = 0;
		originy = 0;
		alignment = BitmapFontLabelAlignment.LEFT;
		bounds = new Rectangle();
		text = "";
		r = 1;
		g = 1;
		b = 1;
		alpha = 1;
		landscape = false;
		safeWidth = 0;

		quads = new Quad[0];
		numQuads = 0;
		// Fixed at construction; for example, size 16 with a 32-point font gives 0.5.
		ratio = size / font.size;
		kernRatio = ratio * font.kernSize;
	}

	public String getText() {
		return text;
	}

	public void setText(String newText) {
		text = newText;
		float xPos = originx;
		float yPos = originy;
		// Bounds start as a zero-size rectangle at the origin and grow as glyphs are placed.
		bounds.minx = originx;
		bounds.maxx = originx;
		bounds.miny = originy;
		bounds.maxy = originy;

		String thisText = text;
		// Widths sum the advances of all characters but the last. The last advance and the
		// ellipsis width are added only when the sum already exceeds safeWidth. The ellipsis width
		// is one dot's offset plus width and two dot advances, for three dots.
		if (safeWidth > 0) {
			// Step through string and count character widths
			BitmapFont.BitmapFontChar dot = font.getChar('.');
			double elipsWidth = ratio * (dot.xoffset + dot.width) + 2 * ratio * dot.xadvance;
			float thisWidth = 0;
			int len = text.length();
			for (int i = 0; i < len; i++) {
				char[] chars = text.substring(i, i + 1).toCharArray();
				BitmapFont.BitmapFontChar fontChar = font.getChar(chars[0]);
				if (i < text.length() - 1) {
					thisWidth += ratio * fontChar.xadvance;
				} else if (thisWidth > safeWidth) {
					thisWidth += ratio * fontChar.xadvance + elipsWidth;
				}
			}

			if (thisWidth > safeWidth) {
				// Example: ratio 1, eight characters each advancing 10, safeWidth 50 and ellipsis
				// width 12 give 92. Dropping characters from the end gives 82, 72, 62, 52 and then
				// 42, leaving "abc...".
				while ((thisWidth > safeWidth) && (len > 0)) {
					len--;
					char[] chars = text.substring(len, len + 1).toCharArray();
					BitmapFont.BitmapFontChar fontChar = font.getChar(chars[0]);
					thisWidth -= ratio * fontChar.xadvance;
				}
				String substring = text.substring(0, len);
				StringBuilder builder = new StringBuilder();
				builder.append(substring);
				builder.append("...");
				thisText = builder.toString();
			}
		}

		// The array is reallocated only when the length changes, but every slot gets a new Quad
		// below.
		if (thisText.length() != numQuads) {
			numQuads = thisText.length();
			quads = new Quad[numQuads];
		}
		for (int i = 0; i < numQuads; i++) {
			quads[i] = new Quad();
			quads[i].setColor(r, g, b);
			BitmapFont.BitmapFontChar fontChar = font.getChar(thisText.charAt(i));
			if (landscape) {
				// Vertical metrics map onto x and horizontal ones onto decreasing y; bounds.miny
				// ends at the last glyph's lower edge.
				float maxx = xPos - ratio * fontChar.yoffset;
				float minx = maxx - ratio * fontChar.height;
				float maxy = yPos - ratio * fontChar.xoffset;
				float miny = maxy - ratio * fontChar.width;
				quads[i].setCorners(minx, miny, maxx, maxy);
				quads[i].setLandscape(true);
				quads[i].setTexture(fontChar.texture);
				yPos -= fontChar.xadvance * ratio;
				if (bounds.minx > minx) bounds.minx = minx;
				bounds.miny = miny;
			} else {
				// Example: origin (0,0), ratio 0.5, xoffset 2, yoffset 4, width 10, height 12
				// gives corners x 1..6, y -8..-2. The pen then moves by xadvance*ratio. The origin
				// is the text's top-left, and bounds.maxx ends at the last glyph's right edge.
				float minx = xPos + ratio * fontChar.xoffset;
				float maxy = yPos - ratio * fontChar.yoffset;
				float maxx = minx + ratio * fontChar.width;
				float miny = maxy - ratio * fontChar.height;
				quads[i].setCorners(minx, miny, maxx, maxy);
				quads[i].setTexture(fontChar.texture);
				xPos += fontChar.xadvance * ratio;
				if (bounds.miny > miny) bounds.miny = miny;
				bounds.maxx = maxx;
			}
		}

		// For LEFT, bounds already start at the origin, so the shift would be zero in portrait.
		if (alignment != BitmapFontLabelAlignment.LEFT) {
			realignText();
		}
	}

	public void setText(int newText) {
		setText(Integer.toString(newText));
	}

	/**
	 * Moves the existing quads and bounds by the origin change; nothing is re-laid out.
	 */
	public void setOrigin(float newx, float newy) {
		// Shift existing label
		float shiftx = newx - originx;
		float shifty = newy - originy;
		originx = newx;
		originy = newy;
		bounds.minx += shiftx;
		bounds.miny += shifty;
		bounds.maxx += shiftx;
		bounds.maxy += shifty;
		for (int i = 0; i < quads.length; i++) {
			quads[i].translateCorners(shiftx, shifty);
		}
	}

	public void setAlignment(BitmapFontLabelAlignment newAlignment) {
		// Realigns only on a change; realignment from the current bounds is idempotent anyway.
		if (newAlignment != alignment) {
			alignment = newAlignment;
			realignText();
		}
	}

	/**
	 * The new width affects truncation only on the next setText.
	 */
	public void setSafeWidth(float value) {
		safeWidth = value;
		if (!text.equals("")) {
			realignText();
		}
	}

	public void setLandscape(boolean onOff) {
		// Only stored; glyph placement switches on the next setText.
		landscape = onOff;
	}

	public void preRender() {
	}

	@Override
	public void render() {
		preRender();
		for (int i = 0; i < quads.length; i++) {
			quads[i].setAlpha(alpha);
			quads[i].render();
		}
		postRender();
	}

	public void postRender() {
	}

	@Override
	public Rectangle getBounds() {
		return bounds;
	}

	/**
	 * Shifts all quads along the text direction. Portrait CENTERED puts the bounds' midpoint at
	 * originx: bounds 0..40 with origin 0 shift by -20 to -20..20. RIGHT puts maxx at the origin.
	 * In landscape, LEFT puts maxy at originy and RIGHT puts miny there.
	 */
	private void realignText() {
		if (landscape) {
			float shift;
			if (alignment == BitmapFontLabelAlignment.LEFT) {
				shift = originy - bounds.maxy;
			} else if (alignment == BitmapFontLabelAlignment.CENTERED) {
				shift = originy + 0.5f * (bounds.maxy - bounds.miny) - bounds.maxy;
			} else {
				shift = originy - bounds.miny;
			}
			for (int i = 0; i < quads.length; i++) {
				quads[i].translateCorners(0, shift);
			}
			bounds.miny += shift;
			bounds.maxy += shift;
		} else {
			float shift;
			if (alignment == BitmapFontLabelAlignment.LEFT) {
				shift = originx - bounds.minx;
			} else if (alignment == BitmapFontLabelAlignment.CENTERED) {
				shift = originx + 0.5f * (bounds.maxx - bounds.minx) - bounds.maxx;
			} else {
				shift = originx - bounds.maxx;
			}
			for (int i = 0; i < quads.length; i++) {
				quads[i].translateCorners(shift, 0);
			}
			bounds.minx += shift;
			bounds.maxx += shift;
		}
	}

	@Override
	public void setColor(float newR, float newG, float newB) {
		r = newR;
		g = newG;
		b = newB;
		for (int i = 0; i < quads.length; i++) {
			quads[i].setColor(r, g, b);
		}
	}

	@Override
	public void setColor(Vec3 newColor) {
		// Copies the components; no reference to newColor is kept.
		setColor(newColor.r(), newColor.g(), newColor.b());
	}

	/**
	 * Moves every quad from index onward by points*kernRatio along the text direction and widens
	 * the bounds by the same amount. It then re-applies the alignment. Example: ratio 0.5 and
	 * kernSize 1 turn 4 points into 2 units. An index at or past numQuads moves no quads but still
	 * widens the bounds.
	 */
	public void kern(int index, float points) {
		float dist = points * kernRatio;
		if (landscape) {
			for (int i = index; i < numQuads; i++) {
				quads[i].translateCorners(0, -dist);
			}
			bounds.miny -= dist;
		} else {
			for (int i = index; i < numQuads; i++) {
				quads[i].translateCorners(dist, 0);
			}
			bounds.maxx += dist;
		}
		realignText();
	}

	@Override
	public float getAlpha() {
		return alpha;
	}

	@Override
	public void setAlpha(float newAlpha) {
		alpha = newAlpha;
	}

	@Override
	public void setFlipbookFrame(int frame) {
	}

	@Override
	public void setName(String newName) {
		name = newName;
	}

	@Override
	public String getName() {
		return name;
	}
}
