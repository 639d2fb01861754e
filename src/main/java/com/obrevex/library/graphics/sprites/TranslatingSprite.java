/*
 * Moves the stationary sprite by a position offset, wrapping its draw in a pushed and translated
 * matrix. It registers avars named positionX and positionY so animation can drive the offset.
 */
package com.obrevex.library.graphics.sprites;

import android.opengl.GLES11;

import com.obrevex.library.graphics.animation.Avar;
import com.obrevex.library.graphics.math.Vec2;
import com.obrevex.library.graphics.primitives.Rectangle;

public class TranslatingSprite extends StationarySprite {

    public Vec2 position = new Vec2(0.0,0.0);

    public TranslatingSprite() {
        this(0,0,1,1);
    }
    
    public TranslatingSprite(float minx, float miny, float maxx, float maxy) {
        super(minx, miny, maxx, maxy);
        addAvar("positionX", new PositionXAvar());
        addAvar("positionY", new PositionYAvar());

    }

    @Override
    public void preRender() {
        // The parent's texture and blend setup run first. The push here is matched by the pop in
        // postRender, and subclasses call this before adding their own transforms, so one pop
        // clears them all.
        super.preRender();
        GLES11.glPushMatrix();
        GLES11.glTranslatef((float) position.x, (float) position.y, 0);
    }
    
    @Override
    public void postRender() {
        // Pops before the parent restores blending, mirroring the order in preRender.
        GLES11.glPopMatrix();
        super.postRender();
    }
    
    @Override
    public Rectangle getBounds() {
        // Shifts the local corners by position: bounds (0,0,1,1) at position (3,4) give (3,4,4,5).
        return new Rectangle(minx + (float) position.x,
                             miny + (float) position.y,
                             maxx + (float) position.x,
                             maxy + (float) position.y);
    }
    
    
    public class PositionXAvar extends Avar {

        @Override
        public double getValue() {
            return position.x;
        }

        @Override
        public void setValue(double val) {
            position.x = val;
        }
        
    }
    
    public class PositionYAvar extends Avar {

        @Override
        public double getValue() {
            return position.y;
        }

        @Override
        public void setValue(double val) {
            position.y = val;
        }
        
    }
    
}
