/*
 * Where a multi-line block sits relative to its origin across the lines.
 */
package com.obrevex.library.graphics.labels;

public enum MultiLineVerticalAlignment {
	Top,
	Centered,
	Bottom
}
