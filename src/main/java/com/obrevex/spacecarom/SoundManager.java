/*
 * Declares Java entry points to a native sound library; every method is native, so each call goes
 * straight into the loaded code.
 */
package com.obrevex.spacecarom;

import android.content.res.AssetManager;

public class SoundManager {
	public native boolean startup();
	public native int loadSound(AssetManager am, String file);
	public native int playSound(int sound, float rolloff, float relativeGain, float positionRelativeToListener);
	public native int playSoundWithSourceId(int sound, float rolloff, float relativeGain, float positionRelativeToListener, int source);
	public native void adjustSource(int source, float rolloff, float relativeGain, float positionRelativeToListener);
	public native void adjustSourceVolume(int source, float gain);
	public native int loopSoundAsSource(int sound, int source);
	public native void stopSource(int source);
    public native int getDedicatedSource();
    public native void shutdown();

    static {
        // Runs when the class is first initialized, loading openal before soundmanager; if either
        // is missing, loadLibrary throws UnsatisfiedLinkError.
        System.loadLibrary("openal");
        System.loadLibrary("soundmanager");
    }
}
