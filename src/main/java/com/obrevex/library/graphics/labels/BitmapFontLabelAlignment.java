/*
 * Where a label's text sits relative to its origin along the text direction.
 */
package com.obrevex.library.graphics.labels;

public enum BitmapFontLabelAlignment {
	LEFT,
	CENTERED,
	RIGHT
}
