/*
 * Callbacks a renderer invokes: one-time setup with a Context, a per-frame update given elapsed
 * milliseconds, then drawing.
 */
package com.obrevex.library.graphics.rendering;

import android.content.Context;

public interface AbstractRendererClient {
	public void setupRendererClient(Context context);
	public void update(long timeElapsed);
	public void render();
}
