/*
 * A StarField whose stars each get a min/max band. While animating, each render eases the shared
 * tilt 10% of the way toward the current AcceloPot reading; otherwise the tilt is zeroed. Each
 * star then gets the negated tilt, recomputes its bands and is drawn, and the letterbox is drawn
 * last so it covers the stars.
 */
package com.obrevex.spacecarom.elements;

import com.obrevex.library.graphics.accelopot.AcceloPot;
import com.obrevex.library.graphics.math.Functions;

public class BandedStarfield extends StarField {
	
	public void setBands(float min, float max) {
		for (int i = 0; i < numStars; i++) {
			stars[i].setBands(min, max);
		}
	}
	
	public void render() {
		
		if (animating) {
			thisTilt.set(AcceloPot.sharedAcceloPot().getCurrentPot());
			tilt.x = Functions.lerp(tilt.x, thisTilt.x, 0.1);
			tilt.y = Functions.lerp(tilt.y, thisTilt.y, 0.1);
		} else {
			tilt.set(0.0);
		}
		
		for (int i = 0; i < numStars; i++) {
			stars[i].setTilt(-tilt.x, -tilt.y);
			stars[i].calculateBands();
			stars[i].render();
		}
		
		letterbox.render();
	}
	
}
