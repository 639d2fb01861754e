/*
 * Adds a per-axis scale on top of the translated sprite, applied after the translation so the
 * sprite grows about its local origin. ScaleXAvar and ScaleYAvar expose the two factors to
 * animation.
 */
package com.obrevex.library.graphics.sprites;

import android.opengl.GLES11;

import com.obrevex.library.graphics.animation.Avar;
import com.obrevex.library.graphics.math.Vec2;
import com.obrevex.library.graphics.primitives.Rectangle;

public class ScalingSprite extends TranslatingSprite {

    public Vec2 scale = new Vec2(1.0, 1.0);
    
    public ScalingSprite() {
        this(0,0,1,1);
    }
    
    public ScalingSprite(float minx, float miny, float maxx, float maxy) {
        super(minx, miny, maxx, maxy);
    }

    @Override
    public void preRender() {
        super.preRender();
        
        // The inherited preRender has already pushed and translated the matrix, and the inherited
        // postRender pops it, so this scale is undone along with it.
        GLES11.glScalef((float) scale.x, (float) scale.y, 1);
    }
    
    @Override
    public void postRender() {
        super.postRender();
    }
    
    @Override
    public Rectangle getBounds() {
        // Scales the local corners, then offsets them by position: minx 0, maxx 2, scale.x 3 and
        // position.x 5 give x from 5 to 11.
        return new Rectangle((float) (minx * scale.x + position.x),
                             (float) (miny * scale.y + position.y),
                             (float) (maxx * scale.x + position.x),
                             (float) (maxy * scale.y + position.y));
    }
    
    public class ScaleXAvar extends Avar {

        @Override
        public double getValue() {
            return scale.x;
        }

        @Override
        public void setValue(double val) {
            scale.x = val;
        }
        
    }
    
    public class ScaleYAvar extends Avar {

        @Override
        public double getValue() {
            return scale.y;
        }

        @Override
        public void setValue(double val) {
            scale.y = val;
        }
        
    }
    
}
