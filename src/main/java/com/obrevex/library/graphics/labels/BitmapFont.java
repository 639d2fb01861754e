/*
 * Holds the glyph metrics of one bitmap font, keyed by character, plus the font's native size and
 * line height that labels divide by to scale glyphs. addChar stores a new BitmapFontChar built
 * from the argument, with a new Texture constructed from the argument's texture. Callers can
 * therefore reuse one BitmapFontChar object while adding glyphs.
 */
package com.obrevex.library.graphics.labels;

import com.obrevex.library.graphics.rendering.Texture;

import java.util.Hashtable;

public class BitmapFont {
	public class BitmapFontChar {
		public char id;
		public float width;
		public float height;
		public float xoffset;
		public float yoffset;
		public float xadvance;
		public Texture texture;

		public BitmapFontChar() {
			id = '\0';
			width = 0;
			height = 0;
			xoffset = 0;
			yoffset = 0;
			xadvance = 0;
			texture = new Texture();
		}

		public BitmapFontChar(BitmapFontChar rhs) {
			id = rhs.id;
			width = rhs.width;
			height = rhs.height;
			xoffset = rhs.xoffset;
			yoffset = rhs.yoffset;
			xadvance = rhs.xadvance;
			texture = new Texture(rhs.texture);
		}
	}

	public float size;
	public float lineHeight;
	/**
	 * Multiplier applied to kerning distances; StationaryBitmapFontLabel folds it into its
	 * kernRatio.
	 */
	public float kernSize = 1;
	private Hashtable<Character, BitmapFontChar> charMap = new Hashtable<Character, BitmapFontChar>();

	public void addChar(BitmapFontChar fontChar) {
		BitmapFontChar newChar = new BitmapFontChar(fontChar);
		charMap.put(new Character(fontChar.id), newChar);
	}

	/**
	 * Unknown characters fall back to the space glyph; if no space glyph was added either, the
	 * result is null.
	 */
	public BitmapFontChar getChar(char ch) {
		BitmapFontChar result = charMap.get(new Character(ch));
		if (result == null) {
			result = charMap.get(new Character(' '));
		}
		return result;
	}
}
