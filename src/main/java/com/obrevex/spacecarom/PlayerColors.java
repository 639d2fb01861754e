/*
 * Maps a player number to that player's spaceship assets and colors, held in private fields that
 * setPlayer overwrites together and the getters read back.
 */
package com.obrevex.spacecarom;

import com.obrevex.library.graphics.math.Vec3;

public class PlayerColors
{
	/**
	 * Starts as player 0, so every field is set before any getter runs.
	 */
	public PlayerColors()
	{
		setPlayer(0);
	}

	/**
	 * 0 chooses blue and 1 red; any other value, negative or above 1, falls through to green. Each
	 * call makes new Vec3 objects, so vectors returned by earlier getter calls keep the old
	 * colors.
	 */
	public void setPlayer(int player)
	{
		if (player == 0)
		{
			spritesheetImageResource = R.drawable.blue_spaceship_spritesheet;
			spritesheetControlResource = R.xml.blue_spaceship_spritesheet;
			// Frame names come from String.format, which pads the frame number to three digits:
			// frame 7 gives BlueSpaceship.007.png.
			flipbookFormat = "BlueSpaceship.%03d.png";
			debrisFormat = "blue_debris.%03d.png";
			stationaryTexture = "BlueSpaceship.png";
			litTargetTexture = "TargetBlue.png";
			// Components stay in the 0 to 1 range, and the blue player's three colors grow lighter
			// from label to blinker to flash.
			labelColor = new Vec3(0.2, 0.2, 1.0);
			blinkerColor = new Vec3(0.4, 0.4, 1.0);
			flashColor = new Vec3(0.6, 0.6, 1.0);
			colorName = "Blue";
		}
		else if (player == 1)
		{
			spritesheetImageResource = R.drawable.red_spaceship_spritesheet;
			spritesheetControlResource = R.xml.red_spaceship_spritesheet;
			flipbookFormat = "RedSpaceship.%03d.png";
			debrisFormat = "red_debris.%03d.png";
			stationaryTexture = "RedSpaceship.png";
			litTargetTexture = "TargetRed.png";
			labelColor = new Vec3(1.0, 0.2, 0.2);
			blinkerColor = new Vec3(0.8, 0.0, 0.0);
			flashColor = new Vec3(1.0, 0.6, 0.6);
			colorName = "Red";
		}
		else
		{
			spritesheetImageResource = R.drawable.green_spaceship_spritesheet;
			spritesheetControlResource = R.xml.green_spaceship_spritesheet;
			flipbookFormat = "GreenSpaceship.%03d.png";
			debrisFormat = "green_debris.%03d.png";
			stationaryTexture = "GreenSpaceship.png";
			litTargetTexture = "TargetGreen.png";
			labelColor = new Vec3(0.0, 1.0, 0.0);
			blinkerColor = new Vec3(0.0, 0.8, 0.0);
			flashColor = new Vec3(0.8, 1.0, 0.8);
			colorName = "Green";
		}
	}

	public int getSpritesheetImageResource()
	{
		return spritesheetImageResource;
	}

	public int getSpritesheetControlResource()
	{
		return spritesheetControlResource;
	}

	public String getFlipbookFormat()
	{
		return flipbookFormat;
	}

	public String getDebrisFormat()
	{
		return debrisFormat;
	}

	public String getStationaryTexture()
	{
		return stationaryTexture;
	}

	public String getLitTargetTexture()
	{
		return litTargetTexture;
	}

	public Vec3 getLabelColor()
	{
		return labelColor;
	}

	public Vec3 getBlinkerColor()
	{
		return blinkerColor;
	}

	public Vec3 getFlashColor()
	{
		return flashColor;
	}

	public String getColorName()
	{
		return colorName;
	}

	/**
	 * Android resource ids taken from the generated R class for the chosen color.
	 */
	private int spritesheetImageResource;
	private int spritesheetControlResource;
	private String flipbookFormat;
	private String debrisFormat;
	private String stationaryTexture;
	private String litTargetTexture;
	private Vec3 labelColor;
	private Vec3 blinkerColor;
	private Vec3 flashColor;
	private String colorName;
}
