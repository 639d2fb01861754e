/*
 * Callback for a Slider: each new value, then the value at release.
 */
package com.obrevex.library.graphics.touchables;

public interface SliderListener {
	public void sliderValueChanged(float value);
	public void sliderReleased(float finalValue);
}
