/*
 * Adds a per-axis scale and a rotation about the z axis to the translated sprite, all inside the
 * matrix the parent pushes and pops. The scale factors and angle are exposed to animation through
 * avars.
 */
package com.obrevex.library.graphics.sprites;

import android.opengl.GLES11;

import com.obrevex.library.graphics.animation.Avar;
import com.obrevex.library.graphics.math.Vec2;
import com.obrevex.library.graphics.primitives.Rectangle;

public class TransformingSprite extends TranslatingSprite {

    public Vec2 scale = new Vec2(1.0, 1.0);
    public float rotation;

    public TransformingSprite(float minx, float miny, float maxx, float maxy) {
            super(minx, miny, maxx, maxy);
        rotation = 0;
    }
    
    @Override
    public void preRender() {
        super.preRender();
        
        // Fixed-function GL applies the last call first to vertices, so each point is rotated
        // (glRotatef takes degrees), then scaled, then translated. A nonuniform scale therefore
        // stretches the already rotated shape.
        GLES11.glScalef((float) scale.x, (float) scale.y, 1);
        GLES11.glRotatef(rotation,0,0,1);
    }
    
    @Override
    public void postRender() {
        super.postRender();
    }
    
    @Override
    public Rectangle getBounds() {
        // Uses only scale and position, matching the scaling sprite; rotation does not enter this
        // box.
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
    
    public class RotationAvar extends Avar {

        @Override
        public double getValue() {
            return rotation;
        }

        @Override
        public void setValue(double val) {
            // Narrowed to float because rotation is stored as, and passed to glRotatef as, a
            // float.
            rotation = (float) val;
        }
        
    }
    
}
