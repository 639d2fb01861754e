/*
 * Builds BitmapFont objects from an atlas image and a text control file, both Android resources,
 * and caches each font under its image resource id in one lazily created shared manager.
 * loadBitmapFont loads the atlas through TextureManager, reads the control file fully into a
 * string and parses it line by line with ScriptReader. Lines starting with info, common or char
 * fill the font size, line height and per-glyph metrics. getBitmapFont returns only fonts already
 * loaded, and loading the same image id again replaces the cached font.
 */
package com.obrevex.library.graphics.labels;

import android.content.Context;

import com.obrevex.library.graphics.rendering.Texture;
import com.obrevex.library.graphics.rendering.TextureManager;
import com.obrevex.library.util.ScriptLine;
import com.obrevex.library.util.ScriptReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class BitmapFontManager {
	/**
	 * Created on the first call to sharedBitmapFontManager; every later call returns the same
	 * instance.
	 */
	static BitmapFontManager singleton = null;
	private Hashtable<Integer, BitmapFont> fonts = new Hashtable<Integer, BitmapFont>();

	public static BitmapFontManager sharedBitmapFontManager() {
		if (singleton == null) {
			singleton = new BitmapFontManager();
		}
		return singleton;
	}

	private BitmapFontManager() {
	}

	public BitmapFont loadBitmapFont(Context context, int imgResource, int controlResource) {

		TextureManager textureManager = TextureManager.sharedTextureManager();
		Texture texture = textureManager.loadTexture(context, imgResource, true);
		BitmapFont font = new BitmapFont();

		// Read the control file
		InputStream inputStream = context.getResources().openRawResource(controlResource);
		// The stream is copied one byte at a time; if an IOException occurs, the bytes read so far
		// are still parsed. toString decodes with the platform default charset.
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			int i = inputStream.read();
			while (i != -1) {
				byteArrayOutputStream.write(i);
				i = inputStream.read();
			}
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String controlFileContents = byteArrayOutputStream.toString();
		ScriptReader reader = new ScriptReader(controlFileContents);
		// Declared outside the loop, so a char line missing x or y reuses the previous glyph's
		// atlas position.
		float xstart = 0;
		float ystart = 0;
		while (reader.areMoreLines()) {
			ScriptLine line = reader.getNextLine();
			String command = line.getFirstToken();
			if (command.equals("info")) {
				// Tokens come in key/value pairs; for any key other than the wanted one, the next
				// token is consumed as its value and discarded, so "size 32 bold 0" sets size to
				// 32.
				while (line.areMoreTokens()) {
					String token = line.getNextToken();
					if (token.equals("size")) {
						font.size = line.getNextTokenFloat();
					} else {
						line.getNextToken();
					}
				}
			} else if (command.equals("common")) {
				while (line.areMoreTokens()) {
					String token = line.getNextToken();
					if (token.equals("lineHeight")) {
						font.lineHeight = line.getNextTokenFloat();
					} else {
						line.getNextToken();
					}
				}
			} else if (command.equals("char")) {
				BitmapFont.BitmapFontChar fontChar = font.new BitmapFontChar();
				while (line.areMoreTokens()) {
					String token = line.getNextToken();
					if (token.equals("id")) {
						// The numeric id is cast straight to a char, so ids above 65535 wrap.
						fontChar.id = (char) line.getNextTokenInt();
					} else if (token.equals("x")) {
						xstart = line.getNextTokenFloat();
					} else if (token.equals("y")) {
						ystart = line.getNextTokenFloat();
					} else if (token.equals("width")) {
						fontChar.width = line.getNextTokenFloat();
					} else if (token.equals("height")) {
						fontChar.height = line.getNextTokenFloat();
					} else if (token.equals("xoffset")) {
						fontChar.xoffset = line.getNextTokenFloat();
					} else if (token.equals("yoffset")) {
						fontChar.yoffset = line.getNextTokenFloat();
					} else if (token.equals("xadvance")) {
						fontChar.xadvance = line.getNextTokenFloat();
					}
				}

				// Texture coordinates, inset by half a texel
				fontChar.texture.name = texture.name;
				// Every glyph texture refers to the same atlas by name and size; only the s/t
				// sub-range differs per glyph.
				fontChar.texture.width = texture.width;
				fontChar.texture.height = texture.height;
				// Example: x 10, width 20 in a 256-wide atlas gives mins 10.5/256 ≈ 0.041 and maxs
				// 29.5/256 ≈ 0.115.
				fontChar.texture.mins = (xstart + 0.5f) / (texture.width);
				fontChar.texture.mint = (ystart + 0.5f) / (texture.height);
				fontChar.texture.maxs = (xstart + fontChar.width - 0.5f) / (texture.width);
				fontChar.texture.maxt = (ystart + fontChar.height - 0.5f) / (texture.height);

				font.addChar(fontChar);
			}
		}

		// The cache key is the image resource alone; the control resource is not part of it.
		fonts.put(new Integer(imgResource), font);
		return font;
	}

	public BitmapFont getBitmapFont(int imgResource) {
		// Null when no font was loaded for this id.
		return fonts.get(new Integer(imgResource));
	}

}
