package com.obrevex.library.graphics.touchables;

import com.obrevex.library.graphics.math.Functions;
import com.obrevex.library.graphics.primitives.Rectangle;
import com.obrevex.library.graphics.primitives.Renderable;
import com.obrevex.library.graphics.sprites.TranslatingSprite;

/**
 * This class functions like a slide toggle. It is a slider, but releasing
 * it animates to the nearer edge automatically. As such, it
 * only really cares about the values 0 and 1.
 */
public class SlideToggle extends Slider {
  private float animFrom;
  private float animTo;
  double animTime = 0;

  public SlideToggle(Renderable slotRenderable, TranslatingSprite knobRenderable, 
        SliderOrientation orient) {
    super(slotRenderable, knobRenderable, orient);
  }

  public SlideToggle(Rectangle rect, TranslatingSprite knobRenderable, 
      SliderOrientation orient) {
    super(rect, knobRenderable, orient);
  }

  public SlideToggle(Rectangle rect, TranslatingSprite knobRenderable) {
    this(rect, knobRenderable, SliderOrientation.HORIZONTAL);
  }

  /**
   * On release of its own touch anywhere between the ends, start a 0.25 s animation to the
   * nearer end; exactly 0.5 goes to 1. Values already at 0 or 1 stay.
   */
  @Override
  public boolean touchUpFromTo(int id, long time, float fromx, 
      float fromy, float tox, float toy) {
    boolean result = super.touchUpFromTo(id, time, 
        fromx, fromy, tox, toy);
    // this creates the animation between them
    if (result && value > 0.0f && value < 1.0f) {
      animFrom = value;
      
      animTime = 1.0;
      
      if (value < 0.5f) {
        animTo = 0.0f;
      } else {
        animTo = 1.0f;
      }
    }
    return result;
  }

  /**
   * Jumps straight to the end without animating.
   */
  public void setToggle(boolean onOff) {
    if (onOff)
      setValue(1.0f);
    else
      setValue(0.0f);
  }
  
  /**
   * Matches the release rule: 0.5 counts as on.
   */
  public boolean getToggle() {
    return value >= 0.5f;
  }

  /**
   * Call every frame; animTime falls from 1 at 4 per second and is clamped at 0, so the last step
   * lands on animTo. A finger on the knob ends the animation.
   */
  public void update(double timeInterval) {
    if (activeId >= 0) {
      animTime = 0;
    } else if (animTime > 0) {
      animTime -= 4 * timeInterval;
      if (animTime < 0)
        animTime = 0;
      setValue((float) Functions.lerp(animFrom, animTo, Functions.smooth(0.0, 1.0, 1.0 - (animTime))));
    }
  }
}
