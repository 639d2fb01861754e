/*
 * Holds one achievement's identifier and a completion percentage that starts at 0 and can only
 * rise, up to 100.
 */
package com.obrevex.spacecarom.elements;

public class Achievement {
	private String identifier;
	private double percentComplete;
	
	public Achievement(String id) {
		identifier = id;
		percentComplete = 0;
	}
	
	public double getPercentComplete() {
		return percentComplete;
	}
	
	public void setPercentComplete(double val) {
		// Values at or below the current percentage, or above 100, are ignored, so 120 leaves the
		// stored value unchanged.
		if (val > percentComplete && val <= 100) {
			percentComplete = val;
		}
	}
	
	public String getIdentifier() {
		return identifier;
	}
	
}
