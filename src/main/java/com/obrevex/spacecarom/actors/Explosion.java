package com.obrevex.spacecarom.actors;

import android.opengl.GLES11;

import com.obrevex.library.graphics.math.Functions;
import com.obrevex.library.graphics.math.Vec2;
import com.obrevex.library.graphics.math.Vec3;
import com.obrevex.library.graphics.primitives.Quad;
import com.obrevex.library.graphics.primitives.Rectangle;
import com.obrevex.library.graphics.primitives.Renderable;
import com.obrevex.library.graphics.rendering.Texture;
import com.obrevex.library.graphics.rendering.TextureManager;
import com.obrevex.library.graphics.sprites.TransformingSprite;

import java.util.Random;

/**
 * Draws a ship explosion: additive fireballs that move outward, then debris and two engine pieces
 * rotated by the ship angle. Call startAnimating before update or render, and update until
 * isSpent.
 */
public class Explosion implements Renderable {
	
	// One for each fireball in the cloudball rendering.
	Quad []fireballQuads = new Quad[NUM_FIREBALLS];
	/**
	 * The arrays above can use this constant even though it is declared after them, because it is
	 * a compile-time constant.
	 */
	private static final int NUM_FIREBALLS = 1000;

	Vec2 []fireballPos = new Vec2[NUM_FIREBALLS];
	Vec2 []fireballVeloc = new Vec2[NUM_FIREBALLS];
	
	// engine particles
	private static final float ENGINE_X = 3.75f;
	private static final float ENGINE_Y = 1.875f;	
	TransformingSprite leftEngine;
	TransformingSprite rightEngine;
	
	Vec2 leftVeloc;
	Vec2 rightVeloc;
	double explosionTime;
	
	float leftRotationRate, rightRotationRate;
	float angle;

	private static final double BLOW_UP_DURATION = 1.25;
	
	// Members for debris 
	private static final int NUM_OUTER_DEBRIS = 14;
	private static final int NUM_INNER_DEBRIS = 6;
	/**
	 * Outer debris uses indices 0 to 13 and inner debris uses 14 to 19. Every debris array is
	 * indexed this way.
	 */
	private static final int NUM_DEBRIS = NUM_OUTER_DEBRIS + NUM_INNER_DEBRIS;
	TransformingSprite []debrisSprites;
	Vec2 []debrisPos;	
	float []debrisInitRotation;
	Vec2 []debrisVeloc;
	float []debrisSpinRate;
	float []debrisTumbleRate;
	
	/* This is the current texture set in the debris
	 * sprites. */
	private Texture []debrisTextures;
	
	/* This class's alpha is a function of how far into
	 * the explosion sequence we are. */
	public float alpha = 1.0f;
	
	// location of the explosion
	public Vec2 position = new Vec2();
	// offset added to the explosion's position
	public double xoffset = 0.0;
	public double yoffset = 0.0;
	
    // Required by Renderable.
    private String name;
	
    // Required by Renderable; the explosion has no bounds.
    public Rectangle getBounds() {
    	return null;
    }
	
	// This is for the Renderable interface; explosions have no flipbook.
	public void setFlipbookFrame(int index) { }
	
	// This is for the Renderable interface.
	public void setAlpha(float inAlpha) {
		alpha = inAlpha;
	}
	
	// This is for the Renderable interface.
	public float getAlpha() {
		return alpha;
	}
	
	// This is for the Renderable interface.
	public void setName(String inName) {
		name = inName;
	}
	
	// This is for the Renderable interface.
	public String getName() {
		return name;
	}
 	
	private Random random;
	
	// Temporary vector to store results of physics operations
	// in the update phase.
	private Vec2 physAccum;
	
	// We cross the grain here and setup the rendering to
	// allow for rotation to take place externally.
	public Explosion() {
		
		TextureManager textureManager = TextureManager.sharedTextureManager();
		Texture fireball = textureManager.getTexture("fireball.png");

		float min, max, proportion;
		Vec3 color;
		// Explosions built in the same millisecond get the same seed, so they get identical
		// layouts.
		random = new Random(System.currentTimeMillis());
		
		// Init the fireball structures
		for (int i = 0; i < NUM_FIREBALLS; i++) {
			// Get the render quadrilateral, its radius, position, and its
			// (radial) velocity set up
			min = 2.0f;
			max = 6.0f;
			proportion = random.nextFloat();
			// min is reused here as the fireball half-size, from 2 to 6, so quads are 4 to 12
			// units across.
			min = Functions.lerp(min, max, proportion);
			fireballQuads[i] = new Quad(-min, -min, min, min);		
			
			// Select a random color
			color = new Vec3(Functions.lerp(0.18f, 0.22f, random.nextFloat()),
					Functions.lerp(0.04f, 0.06f, random.nextFloat()),
					Functions.lerp(0.0f, 0.01f, random.nextFloat())).times(1.5);
			fireballQuads[i].setColor(color.r(), color.g(), color.b());
			
			fireballQuads[i].setTexture(fireball);
			
			// Set the position our of a quadratic blast distribution equation
			// K * radius^2
			min = 0.125f; // 0.125 == 1 / 8
			max = 1.0f;
			proportion = random.nextFloat();
			// The offset is squared and scaled by 7.5, so it runs from about 0.117 to 7.5 and most
			// fireballs sit near the centre. For example, 0.5 gives 0.25 * 7.5 = 1.875.
			float blastRadius = Functions.lerp(min, max, proportion);
			// Radius of the fireball blast, see the K * radius^2, scaled by half
			blastRadius = blastRadius * blastRadius * 15.0f * 0.5f;
			
			// Get the position and velocity too. Position and velocity
			// of a fireball should be in coordination.
			// First, randomly pick an angle.
			min = 0.0f;
			max = (float) (2.0f * Math.PI);
			proportion = random.nextFloat();
			float angle = Functions.lerp(min, max, proportion);
			// With x from sin and y from cos, angle 0 points along +y and the angle grows
			// clockwise.
			float x = blastRadius * (float) Math.sin(angle);
			float y = blastRadius * (float) Math.cos(angle);

			// Set in the position and radial velocity
			// variables.
			fireballPos[i] = new Vec2(x, y);			
			
			// Now set that v to the correct magnitude
			min = Functions.lerp(4.0f, 9.0f, random.nextFloat());
			// Velocity is the position times 4 to 9, so far fireballs move fastest and the cloud
			// expands evenly. For example, position (1, 0) times 5 gives a speed of 5.
			fireballVeloc[i] = new Vec2(x, y);
			fireballVeloc[i].timesEquals(min);				
		}
		
		// debris chunks and engine particles
		debrisSprites = new TransformingSprite[NUM_DEBRIS];
		debrisPos = new Vec2[NUM_DEBRIS];	
		debrisInitRotation = new float[NUM_DEBRIS];
		debrisVeloc = new Vec2[NUM_DEBRIS];
		debrisSpinRate = new float[NUM_DEBRIS];
		debrisTumbleRate = new float[NUM_DEBRIS];
		float width, height;
		float radius, angle;
		for (int i = 0; i < NUM_OUTER_DEBRIS; i++) {
			min = 3.0f;
			max = 4.5f;
			width = Functions.lerp(min, max, random.nextFloat());
			height = Functions.lerp(min, max, random.nextFloat());
			debrisSprites[i] = new TransformingSprite(-width, -height,
					width, height);
			// any orientation is okay, spin should help the issue,
			// it's chunky debris
			debrisSprites[i].setLandscape(true);			
			
			
			// Outer piece i sits at i/14 of a full turn on a radius of 11. Its facing is 180 minus
			// that angle in degrees, negated to follow the clockwise layout.
			radius = 11.0f;
			// fraction of a full turn (2 pi)
			angle = (float) (i / (float) NUM_OUTER_DEBRIS * 6.2831854820251465);
			// Position the debris in a circle outside of the ship.
			// Don't worry about current ship orientation, we'll rotate this
			// whole thing
			debrisPos[i] = new Vec2(radius * Math.sin(angle), radius * Math.cos(angle));
			
			// initial direction the debris faces
			debrisInitRotation[i] = (float) (180 + Math.toDegrees(-angle));			
			
			// velocity
			debrisVeloc[i] = debrisPos[i].normalized().times(random.nextFloat() * 25.0f);
			
			// spin amount
			debrisSpinRate[i] = Functions.lerp(-980.0f, 980.0f, random.nextFloat());		
			
			// Velocity points straight out from the centre with speed 0 to 25. Spin is ±980 and
			// tumble is ±10.
			debrisTumbleRate[i] = Functions.lerp(-10.0f, 10.0f, random.nextFloat());
		}
		
		// Loop for inner debris, i from 14 to 19.
		for (int i = NUM_OUTER_DEBRIS; i < NUM_OUTER_DEBRIS + NUM_INNER_DEBRIS; i++) {
			min = 3.0f;
			max = 4.5f;
			width = Functions.lerp(min, max, random.nextFloat());
			height = Functions.lerp(min, max, random.nextFloat());
			debrisSprites[i] = new TransformingSprite(-width, -height,
					width, height);
			// any orientation is okay, spin should help the issue,
			// it's chunky debris
			debrisSprites[i].setLandscape(true);	
			
			
			float buffer = random.nextFloat() * 0.5f;			
			radius = 3.5f; // somewhere in the ship
			// i starts at 14, so (i + buffer)/6 spans 2.33 to 3.25 turns. That gives six slots a
			// sixth of a turn apart, each jittered by up to half a slot. For example, i = 14 lands
			// at the same angle as 1/3 turn.
			angle = (float) ((i + buffer) / (float) NUM_INNER_DEBRIS * 6.2831854820251465);
			// Position the debris in a small circle inside the ship.
			// Don't worry about current ship orientation, we'll rotate this
			// whole thing
			debrisPos[i] = new Vec2(radius * Math.sin(angle), radius * Math.cos(angle));
			
			// initial direction the debris faces
			debrisInitRotation[i] = (float) (180 + Math.toDegrees(-angle));			
			
			// velocity
			debrisVeloc[i] = debrisPos[i].normalized().times(random.nextFloat() * 25.0f);
			
			// spin amount
			debrisSpinRate[i] = Functions.lerp(-980.0f, 980.0f, random.nextFloat());		
			
			debrisTumbleRate[i] = Functions.lerp(-10.0f, 10.0f, random.nextFloat());			
		
		}
		
		// The engines
		Texture engineDebrisTexture = textureManager.getTexture("engine_debris.png");
		// Engine sprites are 7.5 wide and 15 tall.
		width = ENGINE_X * 1.0f;
		height = ENGINE_Y * 4.0f;	
		
		// Left engine
		leftEngine = new TransformingSprite(-width, -height,
				width, height);
		leftEngine.setLandscape(true);
		leftEngine.setTexture(engineDebrisTexture);
		// Right engine
		rightEngine = new TransformingSprite(-width, -height,
				width, height);
		rightEngine.setLandscape(true);
		rightEngine.setTexture(engineDebrisTexture);

		physAccum = new Vec2(); // so update phase doesn't have to allocate
		
	} // End constructor
	

	// update, time step the animation
	public void update(double timeInterval) {
		
		// Increment the timer
		explosionTime += timeInterval;
		
		// Quadratic ease in for alpha
		alpha = (float) (explosionTime / BLOW_UP_DURATION);
		// Alpha = 1 - (t/1.25)^2, clamped at 0. For example, t = 0.625 gives 0.75. It reaches 0 at
		// 1.25, the same moment isSpent turns true.
		alpha = alpha * alpha;
		alpha = 1.0f - alpha;
		if (alpha < 0.0f) {
			alpha = 0.0f;
		}
		
		// The engine velocities stay null until startAnimating sets them.
		leftEngine.position.plusEquals(leftVeloc.times(timeInterval) );
		rightEngine.position.plusEquals(rightVeloc.times(timeInterval) );
		leftEngine.rotation += leftRotationRate * timeInterval;
		rightEngine.rotation += rightRotationRate * timeInterval;
		
		// update debris
		for (int i = 0; i < NUM_DEBRIS; i++) {			
			// Scaling happens in physAccum, so debrisVeloc keeps its value from frame to frame.
			physAccum.set( debrisVeloc[i]).timesEquals(timeInterval);			
			debrisSprites[i].position.plusEquals(physAccum);			
			debrisSprites[i].rotation += debrisSpinRate[i] * timeInterval;			
			// A sine on the x scale fakes a tumble. A negative value draws the piece mirrored.
			debrisSprites[i].scale.x = Math.sin(explosionTime * debrisTumbleRate[i]);
		}
		
	}
	
	public boolean isSpent() {
		// Matches the time at which alpha reaches 0.
		return (explosionTime >= BLOW_UP_DURATION);
	}
	
	
	// render
	public void render() {
		
		GLES11.glPushMatrix();
		GLES11.glTranslatef((float) position.x, (float) position.y, 0.0f);
		
		// Fireballs
		GLES11.glBlendFunc(GLES11.GL_SRC_ALPHA,GLES11.GL_ONE);
		// Additive blending makes overlapping fireballs brighten. The call after the loop restores
		// normal alpha blending for the debris.
		for (int i = 0; i < NUM_FIREBALLS; i++) {
						
			GLES11.glPushMatrix();
			// The position is computed from the start position plus velocity times elapsed time,
			// not integrated, so frame rate doesn't change the path.
			GLES11.glTranslatef((float) (fireballPos[i].x + fireballVeloc[i].x * explosionTime),
					(float) (fireballPos[i].y + fireballVeloc[i].y * explosionTime), 0.0f);
			
			fireballQuads[i].setAlpha(alpha);
			
			fireballQuads[i].render();
			GLES11.glPopMatrix();			
			
		}
		
		GLES11.glBlendFunc(GLES11.GL_SRC_ALPHA,GLES11.GL_ONE_MINUS_SRC_ALPHA);
		
	    // The rotation is applied after the fireballs, so only debris and engines turn with the
	    // ship.
	    GLES11.glRotatef(angle, 0.0f, 0.0f , 1.0f);
		for (int i = 0; i < NUM_DEBRIS; i++) {
	    	debrisSprites[i].alpha = alpha;
	    	debrisSprites[i].render();
	    }
		
		
		leftEngine.alpha = alpha;
		leftEngine.render();
		rightEngine.alpha = alpha;
		rightEngine.render();		
		
		// Pop off the transform
		GLES11.glPopMatrix();
		
	}
	
	
	// startAnimating, here the data members setup the state for
	// the explosion

	// The explosion plays at full size, relative to the actual ship size
	// we get its position and its angle.
	public void startAnimating(Vec2 inPosition, float shipAngle) {
		
		// position is a copy of the caller's Vec2, so the offsets leave the caller's vector alone.
		position = new Vec2(inPosition);
		position.x += xoffset;
		position.y += yoffset;
		explosionTime = 0.0;
		
		angle = shipAngle;
		
		// Bring back the engine particles
		
		leftEngine.position.x = -ENGINE_X;
		leftEngine.position.y = ENGINE_Y;
		leftEngine.rotation = 0.0f;
		rightEngine.position.x = ENGINE_X;
		rightEngine.position.y = ENGINE_Y;
		rightEngine.rotation = 0.0f;
		// For example, with jitter 0 and factor 10, the left velocity is (37.5, 37.5).
		leftVeloc = new Vec2(ENGINE_X + Functions.lerp(-0.5f, 0.5f, random.nextFloat()), ENGINE_X);
		// mult with lerp for scalar expansion
		leftVeloc = leftVeloc.times( Functions.lerp(0.00f, 15.0f, random.nextFloat()) );
		rightVeloc = new Vec2(Functions.lerp(-0.5, 0.5, random.nextFloat()) - ENGINE_X, ENGINE_X);
		// mult with lerp for scalar expansion
		rightVeloc = rightVeloc.times( Functions.lerp(0.00f, 15.0f, random.nextFloat()) );
		// The two rates have opposite signs, so the engines always spin in opposite senses.
		leftRotationRate = Functions.lerp(100.0f, 980.0f, random.nextFloat());
		rightRotationRate = Functions.lerp(-980.0f, -100.0f, random.nextFloat());
		
		for (int i = 0; i < NUM_DEBRIS; i++) {
			// Debris is reset to its laid-out start, so the same Explosion can be replayed.
			debrisSprites[i].position.set( debrisPos[i]);
			debrisSprites[i].rotation = debrisInitRotation[i];
		}
		
	}
	
	
	// setDebrisTextures, this allows us to have a mix of debris types
	public void setDebrisTextures(Texture debrisTexturesArg[]) {
		debrisTextures = debrisTexturesArg;
		for (int i = 0; i < NUM_DEBRIS; i++) {
			// Needs at least 14 textures. Inner pieces 14 to 19 reuse textures 0 to 5.
			debrisSprites[i].setTexture(debrisTextures[i % NUM_OUTER_DEBRIS]);
		}
		
	}
	
}
