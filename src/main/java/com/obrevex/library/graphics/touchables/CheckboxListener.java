package com.obrevex.library.graphics.touchables;

/**
 * Interface for classes who may want to listen to when a checkbox is clicked
 */
public interface CheckboxListener {
	/**
	 * Event called when a checkbox is clicked
	 * 
	 * @param checkbox
	 *            The checkbox that was clicked
	 * @param state
	 *            The new state of the checkbox
	 */
	public void checkboxClicked(Checkbox checkbox, boolean state);
}
