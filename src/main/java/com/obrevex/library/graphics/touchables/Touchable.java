/*
 * Pointer contract: handlers return true when they take the event for that pointer id; INACTIVE_ID
 * marks that no pointer is held.
 */
package com.obrevex.library.graphics.touchables;

public interface Touchable {
  public static final int INACTIVE_ID = -1;
  
	public boolean touchDown(int id, long time, float x, float y);
	public boolean touchDragFromTo(int id, long time, float fromx, float fromy, float tox, float toy);
	public boolean touchUpFromTo(int id, long time, float fromx, float fromy, float tox, float toy);
	
	public void setEnabled(boolean onOff);
	public boolean isEnabled();
}
