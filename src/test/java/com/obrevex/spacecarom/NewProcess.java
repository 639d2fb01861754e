package com.obrevex.spacecarom;

import java.lang.reflect.Field;

/** Robolectric keeps static fields from test to test; a new app process starts without them. */
public final class NewProcess {
	public static void clear() throws Exception {
		String[] statics = { "spacecarom.GameController singleton", "library.graphics.rendering.TextureManager singleton",
				"library.graphics.labels.BitmapFontManager singleton", "library.graphics.accelopot.AcceloPot singleton",
				"spacecarom.Level levels", "library.graphics.primitives.Quad currentTextureName" };
		for (String s : statics) {
			Field f = Class.forName("com.obrevex." + s.split(" ")[0]).getDeclaredField(s.split(" ")[1]);
			f.setAccessible(true);
			f.set(null, f.getType() == int.class ? (Object) 0 : null);
		}
	}
}
