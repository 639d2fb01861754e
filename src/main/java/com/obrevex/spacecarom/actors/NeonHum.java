package com.obrevex.spacecarom.actors;

import android.content.res.AssetManager;

import com.obrevex.library.graphics.animation.Avar;
import com.obrevex.spacecarom.Constants;
import com.obrevex.spacecarom.SoundManager;

import java.util.Random;

/* Keeps track of the data associated with the looping neon sign hum noise.
 * It plays randomly chosen samples at staggered times on a small set of
 * sources, so that they bleed into one another.
 */
public class NeonHum {

	// the soundmanager itself
	private SoundManager soundManager;
	
	// We store all the sources and buffers here. There is
	// a limit of how many sources can play simultaneously. Don't tax that
	// too much.
	private int []sourceId;
	/**
	 * Holds 20 loaded samples. The playing arrays hold one entry per source.
	 */
	private int []soundId; // the local set, used to randomly play samples
	private int []playingSoundId;
	private int []playingSoundIndex;
	private static final int NUM_NEON_HUMS = 4;
	private int currentBuffer;
	
	// Time since the last sample was started
	private double time;
	private static final double STAGGER_TIME = 1.1;
	
	// The index of the sample most recently picked
	private int currentSound;
	
	// A random number generator for producing noises
	private Random rand;

	// If the neon hum updates are turned on or off
	private boolean soundOn;
	
	public double currentVolume;
	
	/**
	 * Reads and writes the outer currentVolume, so an animation of this value fades every source.
	 */
	public class VolumeAvar extends Avar {
		
		public double getValue() {
			return currentVolume;
		}
			
		public void setValue(double factor) {
			currentVolume = factor;
		}
	}
	
	// Varying things
	public double volume;
	public double maxVolume;
	
	public NeonHum(SoundManager soundManager, AssetManager am) {
		
		this.soundManager = soundManager;		
		soundOn = false;
		currentVolume = 0.0;
		volume = 1.0;
		maxVolume = 1.0;
		currentBuffer = 0;
		currentSound = 0;
		
		sourceId = new int[NUM_NEON_HUMS];
		playingSoundId = new int[NUM_NEON_HUMS];
		playingSoundIndex = new int[NUM_NEON_HUMS];
		for (int i = 0; i < NUM_NEON_HUMS; i++) {
			sourceId[i] = soundManager.getDedicatedSource();
			playingSoundId[i] = 0;
			playingSoundIndex[i] = -1;
		}
		
		// 20 hum sample files are loaded
		String soundName;
		soundId = new int[Constants.NUM_NEON_HUM_SOUNDS];
		for (int i = 0; i < Constants.NUM_NEON_HUM_SOUNDS; i++) {			
			// Loads neon_hum.000.wav through neon_hum.019.wav, matching nextInt(20) below.
			soundName = String.format("neon_hum.%03d.wav", i);
			soundId[i] = soundManager.loadSound(am, soundName);			
		}		
		// Random initialized to the current time
		rand = new Random(System.currentTimeMillis());
	}
	
	// update, this will change out the sounds. We have a timer to kick in the
	// sound process
	public void update(double timeInterval) {
		
		if (soundOn) {
			
			time += timeInterval;
			// Subtracting keeps the overshoot, so the stagger doesn't drift. At most one sample
			// starts per update, however long the interval.
			if (time >= STAGGER_TIME) {
				
				// make sure we're outside of it
				time -=  STAGGER_TIME;
				
				// Check the sound to see if it's currently playing. If it has
				// recently played, pick another one. This prevents the neon hum
				// from getting too close to any specific hum.
				boolean tooRecent = true;
				// This always ends: at most 4 of the 20 indices are excluded.
				while (tooRecent) {
					tooRecent = false;
					currentSound = rand.nextInt(Constants.NUM_NEON_HUM_SOUNDS);			
					
					for (int i = 0; i < NUM_NEON_HUMS; i++) {					
						
						// The initial -1 entries never match.
						if (currentSound == playingSoundIndex[i]) {
							tooRecent = true;
						}
					}
				}
				
				// Set all the associated data correctly
				// Play the new hum
				playingSoundIndex[currentBuffer] = currentSound;
				// Round-robin: each new sample replaces the oldest one on its source, so each
				// source restarts every 4.4 s.
				playingSoundId[currentBuffer] = soundId[currentSound];
				// The volume is a product. For example, 1.0 * 0.8 * 0.5 gives 0.4.
				soundManager.playSoundWithSourceId(
						playingSoundId[currentBuffer],						
						(float) (volume * maxVolume * currentVolume),
						1.0f,
						0.0f,
						sourceId[currentBuffer]);				
				// Set up indices and currentBuffer				
				currentBuffer++;
				// Wraps currentBuffer back into 0 to 3.
				if (currentBuffer >= NUM_NEON_HUMS) {
					currentBuffer -= NUM_NEON_HUMS;
				}
			}
			
			// update the volume for the sources
			for (int i = 0; i < NUM_NEON_HUMS; i++) {
				soundManager.adjustSourceVolume(sourceId[i], (float) (volume * maxVolume * currentVolume));
			}
			
		}
		
	}
	
	
	public void reset() {
		
		// Setting time to the stagger makes the first update after this start a sample at once.
		time = STAGGER_TIME;
		currentSound = 0;
		
	}
	
	
	public void startSound() {
		soundOn = true;
	}
	
	// stopSound, stops all the sources and silences the hum
	public void stopSound() {
		
		for (int i = 0; i < NUM_NEON_HUMS; i++) {
			soundManager.stopSource(sourceId[i]);
		}
		
		// A restart stays silent until something raises currentVolume again.
		currentVolume = 0.0;
		
		soundOn = false;
		
	}
	
}
