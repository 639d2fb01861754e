package com.obrevex.spacecarom;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.obrevex.library.graphics.math.Vec2;
import com.obrevex.library.graphics.rendering.GLRenderer;
import com.obrevex.library.graphics.touchables.TouchEventQueue;

import java.util.Hashtable;

public class GLView extends GLSurfaceView {
	private final GLRenderer renderer;		// drives all calls to OpenGL
	private GameController gameController;
	
	// Variables used for translating window space to OpenGL world space.
	private float conversionFactor;
	
	// touch handling code
	private Hashtable<Integer, Vec2> touches;
	private TouchEventQueue touchEventQueue;
	
	public GLView(Context context, int inwidth, int inheight, float prefar, float prefwidth, float prefheight) {
		super(context);
		
		float width;		// this will be the zoom amount multiplied by the fixed width or height.
		float height;
		
		// Determine the aspect ratio of this screen.
		float ar = (float)inheight / (float)inwidth;				// 240 / 320  = 0.75;

		// If ar < prefar, base the width and height on the preferred height; otherwise on the preferred width.
		if (ar < prefar)
		{
			// Worked case for a 480x640 screen with prefar 1.5 and preferred size 320x480: ar =
			// 640 / 480 = 1.333 < 1.5. That gives conversionFactor = 480 / 640 = 0.75, width = 360
			// and height = 480. In both branches width = inwidth * conversionFactor and height =
			// inheight * conversionFactor, so both axes scale equally.
			conversionFactor = prefheight / (float)inheight;
			width = prefheight / ((float)inheight / (float)inwidth);
			height = prefheight;
		}
		else
		{
			conversionFactor = prefwidth / (float)inwidth;
			width = prefwidth;
			height = prefwidth / ((float)inwidth / (float)inheight);
		}
		
		gameController = GameController.sharedGameController();
		// These are half-extents. Height sets maxX and width sets maxY, swapping the axes relative
		// to the screen as convertViewSpaceToGl does.
		gameController.maxX = height * 0.5f;
		gameController.maxY = width * 0.5f;
		touches = new Hashtable<Integer, Vec2>();
		
		touchEventQueue = gameController.getTouchEventQueue();
		
		// Initialize the renderer.
		renderer = new GLRenderer(context, gameController, width, height, true);
		
		// Set the GLSurfaceView properties
		setRenderer(renderer); 
	}
	
	/* Converts an on-screen point to OpenGL's world space coordinates.
	 */
	private Vec2 convertViewSpaceToGl(Vec2 point)
	{
		// A touch at screen (0, 0) maps to (maxY, maxX). World values fall as screen coordinates
		// grow.
		Vec2 result = new Vec2();
		
		// screen x and y are swapped to match the landscape OpenGL axes.
		result.y = gameController.maxX - point.x * conversionFactor;
		result.x = gameController.maxY - point.y * conversionFactor;
		
		return result;
	}
	
	
	/** Allows the user to touch the screen.
	 * Notice that touch actions on the GLView are relative to the top of the game board and not the whole screen.
	 * This is okay as long as you look at it from the proper perspective.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean retval = false; 
		
		// The mask strips the pointer index bits so the ACTION_POINTER_DOWN and ACTION_POINTER_UP
		// comparisons match.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		int numPointers = event.getPointerCount();
		
		if (action == MotionEvent.ACTION_DOWN)
		{
			// On the 1st touch, start tracking it.
			Vec2 point = convertViewSpaceToGl(new Vec2(event.getX(), event.getY()));
			// Android delivers ACTION_DOWN for the first pointer only, at index 0, which is what
			// getX() and getY() without an index read.
			touches.put(new Integer(event.getPointerId(0)), point);
			// A DOWN carries 0, 0 as its previous position.
			touchEventQueue.addTouchEvent(TouchEventQueue.TouchEventType.DOWN, event.getPointerId(0), event.getEventTime(), 0.0f, 0.0f, (float)point.x, (float)point.y);
			retval = true;
		}
		else if (action == MotionEvent.ACTION_POINTER_DOWN)
		{
			// Get the index of the touch that went down.
			int touchindex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT; 
			
			// Start tracking this additional touch.
			Vec2 point = convertViewSpaceToGl(new Vec2(event.getX(touchindex), event.getY(touchindex)));
			// touchindex is a pointer index, which shifts as other pointers lift. The stable
			// pointer id is used as the key instead.
			touches.put(new Integer(event.getPointerId(touchindex)), point);
			touchEventQueue.addTouchEvent(TouchEventQueue.TouchEventType.DOWN, event.getPointerId(touchindex), event.getEventTime(), 0.0f, 0.0f, (float)point.x, (float)point.y);
			retval = true;
		}
		else if (action == MotionEvent.ACTION_MOVE)
		{
			// Report each touch that moved since the last reported position as a drag.
			for (int i = 0; i < numPointers; ++i)
			{
				Vec2 point = convertViewSpaceToGl(new Vec2(event.getX(i), event.getY(i)));
				Vec2 oldpoint = touches.get(new Integer(event.getPointerId(i)));

				// A pointer seen first in a MOVE starts being tracked, and its new point is sent
				// as both old and new position.
				if (oldpoint == null)
				{
					touches.put(new Integer(event.getPointerId(i)), point);
					touchEventQueue.addTouchEvent(TouchEventQueue.TouchEventType.DRAG, event.getPointerId(i), event.getEventTime(), (float)point.x, (float)point.y, (float)point.x, (float)point.y);
				}
				else if (oldpoint.equals(point) == false) // do not bother to process a touch move if it did not actually move.
				{
					touches.put(new Integer(event.getPointerId(i)), point);
					touchEventQueue.addTouchEvent(TouchEventQueue.TouchEventType.DRAG, event.getPointerId(i), event.getEventTime(), (float)oldpoint.x, (float)oldpoint.y, (float)point.x, (float)point.y);
				}
			}
			retval = true;
		}
		else if (action == MotionEvent.ACTION_UP)
		{
			// On the last up, stop tracking that touch.
			Vec2 point = convertViewSpaceToGl(new Vec2(event.getX(), event.getY()));
			Integer key = new Integer(event.getPointerId(0));
			// The pointer must already be in touches from a DOWN or MOVE, since oldpoint is
			// dereferenced below.
			Vec2 oldpoint = touches.get(key);
			// Removing the entry lets a reused pointer id start fresh.
			touches.remove(key);
			touchEventQueue.addTouchEvent(TouchEventQueue.TouchEventType.UP, event.getPointerId(0), event.getEventTime(), (float)oldpoint.x, (float)oldpoint.y, (float)point.x, (float)point.y);
			retval = true;
		}
		else if (action == MotionEvent.ACTION_POINTER_UP)
		{
			// Get the index of the touch that went up.
			int touchindex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT; 
			
			// On this up, stop tracking this one touch...
			Vec2 point = convertViewSpaceToGl(new Vec2(event.getX(touchindex), event.getY(touchindex)));
			Integer key = new Integer(event.getPointerId(touchindex));
			Vec2 oldpoint = touches.get(key);
			touches.remove(key);
			touchEventQueue.addTouchEvent(TouchEventQueue.TouchEventType.UP, event.getPointerId(touchindex), event.getEventTime(), (float)oldpoint.x, (float)oldpoint.y, (float)point.x, (float)point.y);
			retval = true;
		}
		// Other actions, such as ACTION_CANCEL, return false and leave touches unchanged.
		return retval;
	} 
}
