/*
 * Common contract for drawable items: drawing, bounds, alpha, flipbook frame and name.
 */
package com.obrevex.library.graphics.primitives;

public interface Renderable {
	void setAlpha(float alpha);
	void render();
	Rectangle getBounds();
	float getAlpha();
	void setFlipbookFrame(int frame);
	void setName(String inName);
	String getName();
}
