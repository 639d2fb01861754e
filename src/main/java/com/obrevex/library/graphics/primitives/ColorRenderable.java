/*
 * A Renderable whose color can be set from components or from a Vec3.
 */
package com.obrevex.library.graphics.primitives;

import com.obrevex.library.graphics.math.Vec3;

public interface ColorRenderable extends Renderable {
	void setColor(float red, float green, float blue);
	void setColor(Vec3 color);
}
