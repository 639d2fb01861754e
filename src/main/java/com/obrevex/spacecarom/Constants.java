/*
 * Holds the game's fixed settings in one class of public static final fields: the preferred screen
 * size and letterbox extents, colors, texture file names and counts, sound levels and sound flags.
 * Most values are compile-time constants. The Vec3 colors and the background texture name are
 * built when the class loads. The meteor name table and its count are kept side by side, so both
 * must be edited together.
 */
package com.obrevex.spacecarom;

import com.obrevex.library.graphics.math.Vec3;

public class Constants {
	public static final float PREF_SCREEN_WIDTH = 320.0f;	// when the preferred aspect ratio is matched, these are the screen's width and height.
	public static final float PREF_SCREEN_HEIGHT = 480.0f;
	
	/**
	 * Each extent is half of the matching preferred screen size, so the letterbox runs from minus
	 * to plus these values around a centered origin: 320 / 2 = 160 and 480 / 2 = 240.
	 */
	public static final float LETTERBOX_MAX_X = 160.0f;			// The x and y values of the letterbox in OpenGL landscape.
	public static final float LETTERBOX_MAX_Y = 240.0f;
	
	public static final String VERSION = "3.0.1";
	
	public static final boolean BACKGROUND_LANDSCAPE = false;
	
	/**
	 * Color components are red, green and blue in the range 0 to 1, not 0 to 255.
	 */
	public static final Vec3 BACKGROUND_COLOR = new Vec3( 0.0, 				0.0, 			0.1647 			);	// background is deep blue
	public static final Vec3 OUTER_SPACE_COLOR = new Vec3( 0.0, 			0.0, 			0.075 			);	// outer space is darker blue
	
	public static final int NUM_SPACESHIP_TEXTURES = 120;
	public static final int NUM_DISPLAYS_BEFORE_RATE_ALERT = 25;
	
	public static final float BACKGROUND_SIZE = 32.0f;							// all background objects are this size in any direction.
	/**
	 * Unlike the other texture names, this is not a file name. It is the drawable resource id
	 * written as a decimal string, so any code that looks textures up by name must accept both
	 * forms.
	 */
	public static final String TextureNameBackground = Integer.toString(R.drawable.background);
	
	public static final String TextureNameVertLevelBackground = "LevelVertBackground.png";
	public static final String TextureNameVertLevelGlass = "LevelVertGlass.png";
	public static final String TextureNameVertLevelBubble = "LevelVertBubble.png";
	
	public static final String TextureNameHorizLevelBackground = "LevelHorizBackground.png";
	public static final String TextureNameHorizLevelBubble = "LevelHorizBubble.png";
	public static final String TextureNameHorizLevelGlass = "LevelHorizGlass.png";

	public static final String TextureNameGameTitle = "TitleRectangle.png";
	public static final String TextureNameGreenSpaceship = "GreenSpaceship.png";
	public static final String TextureNameBlueSpaceship = "BlueSpaceship.png";
	public static final String TextureNameRedSpaceship = "RedSpaceship.png";
	/**
	 * Matches the three colored spaceship texture names above, so adding a player color means
	 * adding both a texture name and raising this count.
	 */
	public static final int NUM_PLAYER_COLORS = 3;
	public static final String TextureNameSpaceshipThrusters = "SpaceshipThrusters.png";
	public static final String TextureNamePauseButton = "pause_button.png";
	
	public static final String TextureNameTopWall = "TopWall.png";
	public static final String TextureNameBottomWall = "BottomWall.png";
	public static final String TextureNameLeftWall = "LeftWall.png";
	public static final String TextureNameRightWall = "RightWall.png";
	
	public static final String TextureNameTopWallNeon = "TopWallNeon.png";
	public static final String TextureNameBottomWallNeon = "BottomWallNeon.png";
	public static final String TextureNameLeftWallNeon = "LeftWallNeon.png";
	public static final String TextureNameRightWallNeon = "RightWallNeon.png";
	
	public static final String TextureNameTargetRed = "TargetRed.png";
	public static final String TextureNameTargetBlue = "TargetBlue.png";
	public static final String TextureNameTargetGreen = "TargetGreen.png";
	public static final String TextureNameTargetOff = "TargetOff.png";		// an unlit target 
	
	public static final String TextureNameChaserThruster = "ChaserThruster.png";
	public static final String TextureNameChaserBlinker = "ChaserBlinker.png";
	
	public static final String TextureNameNeutralizer = "Neutralizer.png";
	public static final String TextureNameSliderKnob = "SliderKnob.png";
	public static final String TextureNameSliderSlot = "SliderSlot.png";
	public static final String TextureNameChosenBracket = "ChosenBracket.png";
	
	public static final int NUM_CHASER_FRAMES = 120;
	
	public static final Vec3 TEXT_COLOR = new Vec3( 1.0, 1.0, 0.25 );	// color to use when passing info plus highlighting with player color

	public static final Vec3 HIGHLIGHTED_TEXT_COLOR = new Vec3( 1.0, 1.0, 0.8 );	// slightly lighter colors to use when drawing new stuff on the level indicator
	public static final Vec3 PRIMARY_COLOR = new Vec3( 0.0, 0.9529, 0.243 );			// bright green
	public static final Vec3 SECONDARY_COLOR = new Vec3( 1.0, 0.4336, 0.10156 );			// orange
	public static final Vec3 TERTIARY_COLOR = new Vec3( 0.537, 0.537, 0.537 );		// gray
	/**
	 * Each byte component is divided by 255 to reach the 0 to 1 range used by the other colors,
	 * for example 0xf8 is 248 and 248 / 255 is about 0.9725.
	 */
	public static final Vec3 FOURTH_COLOR = new Vec3( 0x21/255.0, 0x16/255.0, 0xf8/255.0 );		// blue-violet (0x21, 0x16, 0xf8)
	public static final Vec3 HIGHLIGHTED_SECONDARY_COLOR = new Vec3( 1.0, 0.59, 0.39 );
	
	public static final int NUM_NEON_HUM_SOUNDS = 20;
	public static final int NUM_METEOR_TEXTURES = 10;
	/**
	 * Valid indices run from 0 to NUM_METEOR_TEXTURES - 1, that is 0 to 9. If the count grows past
	 * the array length, an index past 9 throws ArrayIndexOutOfBoundsException.
	 */
	public static final String[] meteorTextures = new String[] 	// Caution:  make sure NUM_METEOR_TEXTURES matches the number of files
	{
		  "Meteor00.png",
		  "Meteor01.png",
		  "Meteor02.png",
		  "Meteor03.png",
		  "Meteor04.png",
		  "Meteor05.png",
		  "Meteor06.png",
		  "Meteor07.png",
		  "Meteor08.png",
		  "Meteor09.png"
	};
	
	public static final int NUM_DEBRIS_TEXTURES = 14;
	public static final String TextureNameEngineDebris = "engine_debris.png";
	public static final String TextureNameDashboardScore = "dashboard_score.png";
	public static final String TextureNameDashboardDamage = "dashboard_damage.png";
	
	public static final String TextureNameFireball = "fireball.png";
	public static final String TextureNameShockwave = "Shockwave.png";
	
	/**
	 * The sound levels run from 0.05 to 1.0, with 1.0 as the loudest value defined here.
	 */
	public static final float SOUND_LEVEL_NEON_HUM = 0.05f;
	public static final float SOUND_LEVEL_SPACESHIP_WALL = 0.5f;
	public static final float SOUND_LEVEL_THRUSTER = 1.0f;
	
	public static final float SOUND_LEVEL_SPACESHIP_METEOR = 0.8f;
	public static final float SOUND_LEVEL_EXPLOSION = 1.0f;
	public static final float SOUND_LEVEL_SHOCKWAVE = 0.4f;
	
	public static final float SOUND_LEVEL_SPACESHIP_OTHER = 0.6f;
	
	public static final float SOUND_LEVEL_METEOR_WALL = 0.5f;
	public static final float SOUND_LEVEL_METEOR_METEOR = 0.4f;
	public static final float SOUND_LEVEL_METEOR_OTHER= 0.25f;
	
	public static final float SOUND_LEVEL_OTHER_WALL = 0.25f;
	public static final float SOUND_LEVEL_OTHER_OTHER= 0.3f;
	
	public static final float SOUND_LEVEL_TARGET = 0.6f;
	
	/**
	 * Each flag is a distinct power of two, one bit from 1 up to 2048, so any set of them combines
	 * with bitwise OR into one int and can be tested with AND. For example, SPACESHIP_WALL |
	 * METEOR_WALL is 1 | 128 = 129, and 129 & 128 is nonzero.
	 */
	public static final int SOUND_FLAG_SPACESHIP_WALL = 1;
	public static final int SOUND_FLAG_SPACESHIP_METEOR = 2;
	public static final int SOUND_FLAG_SPACESHIP_OTHER = 4;
	
	public static final int SOUND_FLAG_TARGET_ON = 8;
	public static final int SOUND_FLAG_TARGET_OFF = 16;
	
	public static final int SOUND_FLAG_METEOR_METEOR = 32;
	public static final int SOUND_FLAG_METEOR_OTHER = 64;
	public static final int SOUND_FLAG_METEOR_WALL = 128;
	
	public static final int SOUND_FLAG_OTHER_OTHER = 256;
	public static final int SOUND_FLAG_OTHER_WALL = 512;
	
	/**
	 * A new flag must take the next free power of two, 4096, or it will share a bit with an
	 * existing flag and the two can no longer be told apart.
	 */
	public static final int SOUND_FLAG_SPACESHIP_TARGET = 1024;
	public static final int SOUND_FLAG_SPACESHIP = 2048;
}
