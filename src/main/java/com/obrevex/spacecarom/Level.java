/*
 * Holds the fixed table of 40 game level settings, kept in one static shared list. Each Level is a
 * plain record of public fields. getLevels fills the list once, in order from level 1 to level 40,
 * and returns the same list on every later call. Callers index it from zero, so level n sits at
 * index n - 1. No method here reads the fields; they are only set while the table is built.
 */
package com.obrevex.spacecarom;

import java.util.Vector;

public class Level
{
	/**
	 * Null until the first getLevels call, then the one shared list of all levels; nothing here
	 * resets it.
	 */
	static private Vector<Level> levels;

	/**
	 * Across the table targets range from 3 (levels 1, 5 and 7) to 15 (level 37).
	 */
	public int targets;
	/**
	 * Meteor counts run from 2 (levels 1 and 5) up to 17 (level 36).
	 */
	public int meteors;
	/**
	 * Between 0 and 4 per level; level 3 is the first with a nonzero value, and levels 33 and 39
	 * have the most.
	 */
	public int neutralizers;
	/**
	 * Only 0 or 1 in this table; it is 1 on every fifth level (5, 10, 15 and so on up to 40) and 0
	 * elsewhere.
	 */
	public int chasers;
	/**
	 * True on levels 7, 12, 17 and 22, then on 29, 30, 34, 35, 38, 39 and 40.
	 */
	public boolean shockwave;
	/**
	 * Set to 0.05 for every level in the table, so no level varies it.
	 */
	public float frictionFactor;
	/**
	 * Set to 0.0001 for every level in the table.
	 */
	public float damageFactor;
	/**
	 * Steps up by blocks of levels: 1 for levels 1 to 10, then 2, 3, 4, 6, 8 and 10 for each
	 * following block of five, ending at 10 for levels 36 to 40.
	 */
	public int multiplier;
	/**
	 * True on levels 4, 9, 14, 19, 24, 27, 29, 32, 34, 37, 39 and 40.
	 */
	public boolean toggleMode;	

	/**
	 * Builds the table on the first call and returns the static field itself, not a copy, so a
	 * change a caller makes to the list or to its Level objects is seen by every later caller.
	 */
	static public Vector<Level> getLevels()
	{
		// Only the first call finds null; after the 40 adds the field stays set, so the fill runs
		// once per loaded class.
		if (levels == null)
		{
			levels = new Vector<Level>();
			// One variable is reused: each block assigns a fresh Level before setting fields, so
			// every entry in the list is a distinct object.
			Level l;

			// Level 1
			l = new Level();
			// Level 1 is the base setup: no neutralizers, chasers, shockwave or toggleMode, and
			// the lowest multiplier of 1.
			l.targets = 3;
			l.meteors = 2;
			l.neutralizers = 0;
			l.chasers = 0;
			l.toggleMode = false;
	        l.shockwave = false;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 1;
			levels.add(l);

			// Level 2
			l = new Level();
			l.targets = 4;
			l.meteors = 4;
			l.neutralizers = 0;
			l.chasers = 0;
			l.toggleMode = false;
	        l.shockwave = false;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 1;
			levels.add(l);

			// Level 3
			l = new Level();
			l.targets = 4;
			l.meteors = 4;
			// Level 3 adds the first neutralizer.
			l.neutralizers = 1;
			l.chasers = 0;
			l.toggleMode = false;
	        l.shockwave = false;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 1;
			levels.add(l);

			// Level 4
			l = new Level();
			l.targets = 4;
			l.meteors = 4;
			l.neutralizers = 0;
			l.chasers = 0;
			// Level 4 is the first with toggleMode on; it returns every fifth level through 24 (9,
			// 14, 19, 24).
			l.toggleMode = true;
	        l.shockwave = false;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 1;
			levels.add(l);

			// Level 5
			l = new Level();
			l.targets = 3;
			l.meteors = 2;
			l.neutralizers = 0;
			// Level 5 is the first with a chaser, and it drops targets and meteors back to level
			// 1's values of 3 and 2.
			l.chasers = 1;
			l.toggleMode = false;
	        l.shockwave = false;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 1;
			levels.add(l);

			// Level 6
			l = new Level();
			l.targets = 5;
			// From level 6 on, the first level of each five-level block has the most meteors in
			// its block, for example 7 here against 3, 5, 5 and 3 for levels 7 to 10.
			l.meteors = 7;
			l.neutralizers = 0;
			l.chasers = 0;
			l.toggleMode = false;
	        l.shockwave = false;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 1;
			levels.add(l);

			// Level 7
			l = new Level();
			l.targets = 3;
			l.meteors = 3;
			l.neutralizers = 0;
			l.chasers = 0;
			l.toggleMode = false;
	        // Level 7 first turns on shockwave.
	        l.shockwave = true;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 1;
			levels.add(l);

			// Level 8
			l = new Level();
			l.targets = 7;
			l.meteors = 5;
			l.neutralizers = 1;
			l.chasers = 0;
			l.toggleMode = false;
	        l.shockwave = false;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 1;
			levels.add(l);

			// Level 9
			l = new Level();
			l.targets = 5;
			l.meteors = 5;
			l.neutralizers = 0;
			l.chasers = 0;
			l.toggleMode = true;
	        l.shockwave = false;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 1;
			levels.add(l);

			// Level 10
			l = new Level();
			l.targets = 4;
			l.meteors = 3;
			l.neutralizers = 0;
			l.chasers = 1;
			l.toggleMode = false;
	        l.shockwave = false;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 1;
			levels.add(l);

			// Level 11
			l = new Level();
			l.targets = 7;
			l.meteors = 9;
			l.neutralizers = 0;
			l.chasers = 0;
			l.toggleMode = false;
	        l.shockwave = false;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        // Level 11 starts the second multiplier block: multiplier becomes 2 and stays there
	        // through level 15.
	        l.multiplier = 2;
			levels.add(l);

			// Level 12
			l = new Level();
			l.targets = 5;
			l.meteors = 5;
			l.neutralizers = 0;
			l.chasers = 0;
			l.toggleMode = false;
	        l.shockwave = true;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 2;
			levels.add(l);

			// Level 13
			l = new Level();
			l.targets = 5;
			l.meteors = 5;
			l.neutralizers = 2;
			l.chasers = 0;
			l.toggleMode = false;
	        l.shockwave = false;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 2;
			levels.add(l);

			// Level 14
			l = new Level();
			l.targets = 7;
			l.meteors = 5;
			l.neutralizers = 0;
			l.chasers = 0;
			l.toggleMode = true;
	        l.shockwave = false;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 2;
			levels.add(l);

			// Level 15
			l = new Level();
			l.targets = 5;
			l.meteors = 5;
			l.neutralizers = 0;
			l.chasers = 1;
			l.toggleMode = false;
	        l.shockwave = false;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 2;
			levels.add(l);

			// Level 16
			l = new Level();
			l.targets = 9;
			l.meteors = 9;
			l.neutralizers = 0;
			l.chasers = 0;
			l.toggleMode = false;
	        l.shockwave = false;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 3;
			levels.add(l);

			// Level 17
			l = new Level();
			l.targets = 6;
			l.meteors = 7;
			l.neutralizers = 0;
			l.chasers = 0;
			l.toggleMode = false;
	        l.shockwave = true;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 3;
			levels.add(l);

			// Level 18
			l = new Level();
			l.targets = 7;
			l.meteors = 6;
			l.neutralizers = 2;
			l.chasers = 0;
			l.toggleMode = false;
	        l.shockwave = false;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 3;
			levels.add(l);

			// Level 19
			l = new Level();
			l.targets = 7;
			l.meteors = 5;
			l.neutralizers = 1;
			l.chasers = 0;
			l.toggleMode = true;
	        l.shockwave = false;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 3;
			levels.add(l);

			// Level 20
			l = new Level();
			l.targets = 7;
			l.meteors = 5;
			l.neutralizers = 0;
			l.chasers = 1;
			l.toggleMode = false;
	        l.shockwave = false;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 3;
			levels.add(l);

			// Level 21
			l = new Level();
			l.targets = 8;
			l.meteors = 12;
			l.neutralizers = 0;
			l.chasers = 0;
			l.toggleMode = false;
	        l.shockwave = false;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 4;
			levels.add(l);

			// Level 22
			l = new Level();
			l.targets = 7;
			l.meteors = 9;
			l.neutralizers = 0;
			l.chasers = 0;
			l.toggleMode = false;
	        l.shockwave = true;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 4;
			levels.add(l);

			// Level 23
			l = new Level();
			l.targets = 7;
			l.meteors = 6;
			l.neutralizers = 3;
			l.chasers = 0;
			l.toggleMode = false;
	        l.shockwave = false;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 4;
			levels.add(l);

			// Level 24
			l = new Level();
			l.targets = 9;
			l.meteors = 7;
			l.neutralizers = 0;
			l.chasers = 0;
			l.toggleMode = true;
	        l.shockwave = false;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 4;
			levels.add(l);

			// Level 25
			l = new Level();
			// Level 25 is the first to combine a chaser with a neutralizer.
			l.targets = 7;
			l.meteors = 5;
			l.neutralizers = 1;
			l.chasers = 1;
			l.toggleMode = false;
	        l.shockwave = false;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 4;
			levels.add(l);

			// Level 26
			l = new Level();
			l.targets = 8;
			l.meteors = 15;
			l.neutralizers = 0;
			l.chasers = 0;
			l.toggleMode = false;
	        l.shockwave = false;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 6;
			levels.add(l);

			// Level 27
			l = new Level();
			l.targets = 11;
			l.meteors = 8;
			l.neutralizers = 1;
			l.chasers = 0;
			l.toggleMode = true;
	        l.shockwave = false;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 6;
			levels.add(l);

			// Level 28
			l = new Level();
			l.targets = 8;
			l.meteors = 8;
			l.neutralizers = 3;
			l.chasers = 0;
			l.toggleMode = false;
	        l.shockwave = false;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 6;
			levels.add(l);

			// Level 29
			l = new Level();
			l.targets = 7;
			l.meteors = 8;
			l.neutralizers = 0;
			l.chasers = 0;
			l.toggleMode = true;
	        // Level 29 is the first with both toggleMode and shockwave on.
	        l.shockwave = true;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 6;
			levels.add(l);

			// Level 30
			l = new Level();
			l.targets = 7;
			l.meteors = 5;
			l.neutralizers = 1;
			l.chasers = 1;
			l.toggleMode = false;
	        l.shockwave = true;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 6;
			levels.add(l);

			// Level 31
			l = new Level();
			l.targets = 9;
			l.meteors = 16;
			l.neutralizers = 1;
			l.chasers = 0;
			l.toggleMode = false;
	        l.shockwave = false;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 8;
			levels.add(l);

			// Level 32
			l = new Level();
			l.targets = 13;
			l.meteors = 8;
			l.neutralizers = 1;
			l.chasers = 0;
			l.toggleMode = true;
	        l.shockwave = false;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 8;
			levels.add(l);

			// Level 33
			l = new Level();
			l.targets = 9;
			l.meteors = 10;
			l.neutralizers = 4;
			l.chasers = 0;
			l.toggleMode = false;
	        l.shockwave = false;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 8;
			levels.add(l);

			// Level 34
			l = new Level();
			l.targets = 7;
			l.meteors = 8;
			l.neutralizers = 2;
			l.chasers = 0;
			l.toggleMode = true;
	        l.shockwave = true;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 8;
			levels.add(l);

			// Level 35
			l = new Level();
			l.targets = 7;
			l.meteors = 6;
			l.neutralizers = 2;
			l.chasers = 1;
			l.toggleMode = false;
	        l.shockwave = true;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 8;
			levels.add(l);

			// Level 36
			l = new Level();
			l.targets = 9;
			l.meteors = 17;
			l.neutralizers = 2;
			l.chasers = 0;
			l.toggleMode = false;
	        l.shockwave = false;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 10;
			levels.add(l);

			// Level 37
			l = new Level();
			l.targets = 15;
			l.meteors = 8;
			l.neutralizers = 2;
			l.chasers = 0;
			l.toggleMode = true;
	        l.shockwave = false;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 10;
			levels.add(l);

			// Level 38
			l = new Level();
			l.targets = 9;
			l.meteors = 8;
			l.neutralizers = 3;
			l.chasers = 0;
			l.toggleMode = false;
	        l.shockwave = true;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 10;
			levels.add(l);

			// Level 39
			l = new Level();
			l.targets = 9;
			l.meteors = 8;
			l.neutralizers = 4;
			l.chasers = 0;
			l.toggleMode = true;
	        l.shockwave = true;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 10;
			levels.add(l);

			// Level 40
			l = new Level();
			l.targets = 7;
			l.meteors = 6;
			l.neutralizers = 1;
			l.chasers = 1;
			// Level 40, the last entry, turns on toggleMode, shockwave, a chaser and a neutralizer
			// together at the top multiplier of 10.
			l.toggleMode = true;
	        l.shockwave = true;
	        l.frictionFactor = 0.05F;
	        l.damageFactor = 0.0001F;
	        l.multiplier = 10;
			levels.add(l);
		}

		// After the first call the list holds 40 entries, so Vector.get with an index below 0 or
		// above 39 throws ArrayIndexOutOfBoundsException.
		return levels;
	}

}
