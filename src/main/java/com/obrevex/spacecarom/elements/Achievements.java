package com.obrevex.spacecarom.elements;

import com.obrevex.library.util.ScriptLine;
import com.obrevex.library.util.ScriptReader;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Tracks progress toward game achievements, both lifetime counters and streaks within the current
 * run. The game clock in time advances through update; damage, target lighting and level
 * completion arrive through incurDamage, incrementTargetsLifetime and completeLevel. Every report
 * goes through deferredReportAchievement, which stores a percentage in a get-or-create table and
 * flashes the AchievementBanner the first time an entry reaches 100. setSpeedQueue and
 * setAchievementBanner must be called before targets are lit or any report can reach 100. toString
 * and fromScriptReader round-trip all of this state as text.
 */
public class Achievements {
	
	//	Variables for inter-level Achievement tracking
	private int highScore = 0;			// achievement: highScore
	private int targetsLifetime = 0;	// achievement: 10000 points of light
	private int longestNoDamage = 0;	// longest stretch without damage, in hundredths of a second
	private int fastest20Targets = 0;	// achievement: 20 targets in [timeframe]
	/**
	 * Each lightTarget call returns a duration; a positive value is taken as the time for the
	 * latest run of targets.
	 */
	private SpeedQueue speedQueue;
	/**
	 * completeLevel uses the level the run began at to decide which level-range achievements can
	 * still count.
	 */
	private int startingLevel;

	/**
	 * Value of time at the most recent damage, or 0 after reset; the no-damage stretch is time
	 * minus this.
	 */
	private double lastDamageTime;
	public static final double NO_DAMAGE_ACHIEVEMENT = 180; // 3 minutes of no damage
	/**
	 * Set once the three-minute no-damage report fires. reset does not clear it, so that report is
	 * made at most once until fromScriptReader loads a state without the flag.
	 */
	private boolean noDamageAchieved;
	public static final String AchievementIDNoDamage = "com.obrevex.spacecarom.achieve.nodamage";
	public static final String AchievementNameNoDamage = "clean sweep";
	
	
	public static final int RUNNING_TARGETS_ACHIEVEMENT = 20;
	private boolean runningTargetsActive; // true until ship takes damage
	public static final String AchievementIDRunningTargets = "com.obrevex.spacecarom.achieve.runningtargets";
	public static final String AchievementNameRunningTargets = "expert target practice";
	
	public static final double SPEED_ACHIEVEMENT_DURATION = 60; // 1 minute to light 20 consecutive targets
	public static final String AchievementIDSpeed = "com.obrevex.spacecarom.achieve.speed";
	public static final String AchievementNameSpeed = "faster than light";
	
	public static final String AchievementIDPerfectThru10 = "com.obrevex.spacecarom.achieve.perfectthru10";
	public static final String AchievementNamePerfectThru10 = "a perfect 10";

	public static final String AchievementIDChaser = "com.obrevex.spacecarom.achieve.chaser";
	public static final String AchievementNameChaser = "thrill of the chase";
	
	public static final String AchievementID1Thru20 = "com.obrevex.spacecarom.achieve.1thru20";
	public static final String AchievementName1Thru20 = "brilliant half life";
	
	public static final String AchievementID21Thru40 = "com.obrevex.spacecarom.achieve.21thru40";
	public static final String AchievementName21Thru40 = "the better half";
	
	public static final String AchievementIDAll40 = "com.obrevex.spacecarom.achieve.all40";
	public static final String AchievementNameAll40 = "billions and billions";
	
	
	public static final String AchievementID10000Targets = "com.obrevex.spacecarom.achieve.10000targets";
	public static final String AchievementName10000Targets = "10,000 points of light";

	// keep track of values for looking up / saving Achievements
	private Hashtable<String, com.obrevex.spacecarom.elements.Achievement> currentAchievements = new Hashtable<String, com.obrevex.spacecarom.elements.Achievement>();
	
	// message user when we complete an achievement
	private AchievementBanner achievementBanner;
	
	/**
	 * Seconds accumulated by update since the last reset.
	 */
	private double time;

	public void setSpeedQueue(SpeedQueue inQueue) {
		speedQueue = inQueue;
	}
	
	public void setAchievementBanner(AchievementBanner inBanner) {
		achievementBanner = inBanner;
	}
	
	public int getHighScore() {
		return highScore;
	}
	
	public void setHighScore(int hi) {
		if (hi > highScore) {
			highScore = hi;
		}
	}
	
	public int getTargetsLifetime() {
		return targetsLifetime;
	}

	public int getLongestNoDamage() {
		return longestNoDamage;
	}
	
	public int getFastest20Targets() {
		return fastest20Targets;
	}
	
	public double getLastDamageTime() {
		return lastDamageTime;
	}

	public int getStartingLevel() {
		return startingLevel;
	}

	public void setStartingLevel(int startingLevel) {
		this.startingLevel = startingLevel;
	}
	
	/**
	 * Get-or-create: an unknown identifier gets a new 0% entry that is stored, so even a lookup
	 * adds a line to the saved list.
	 */
	public Achievement getAchievementForIdentifier(String identifier) {
		Achievement achievement = currentAchievements.get(identifier);
		if (achievement == null) {
			achievement = new Achievement(identifier);
			currentAchievements.put(identifier, achievement);
		}
		return achievement;
	}

	/**
	 * Starts a new run's clock and streaks. It leaves the lifetime counters, the high score,
	 * noDamageAchieved and the stored percentages alone.
	 */
	public void reset() {
		time = 0;
		lastDamageTime = 0;
		runningTargetsActive = true;
		cleanChaser = true;

		if (speedQueue != null) {
			speedQueue.reset();
		}
		
	}
	
	/**
	 * Once 180 seconds have passed since the last damage (or since reset), the clean sweep report
	 * fires.
	 */
	public void update(double timeInterval) {
		time = time + timeInterval;
		if (! noDamageAchieved && time - lastDamageTime >= NO_DAMAGE_ACHIEVEMENT) {
			reportNoDamageAchievement();
		}
	}
	
	/**
	 * A negative count unlights that many targets. A positive count lights each one at the current
	 * time. For zero or negative counts newFastest stays 0, so the fastest time is left alone.
	 */
	public void incrementTargetsLifetime(int targets) {
		targetsLifetime += targets;
		boolean speedAchieved = false;
		double newFastest = 0;
		
		if (targets < 0) {
			// Runs -targets times; for -3 the loop runs with i at 0, -1 and -2.
			for (int i = 0; i > targets; i--) {
				speedQueue.unlightTarget();
			}
		} else if (targets > 0) {

			// The first lit target seeds newFastest; each extra target in the same call can only
			// lower it.
			newFastest = speedQueue.lightTarget(time);
				
			// simultaneous targets - current fastest time wins
			for (int i = 1; i < targets; i++) {
				double thisFastest = speedQueue.lightTarget(time);
				// A non-positive earlier result counts as no result, so any later value replaces
				// it.
				if (newFastest <= 0 || thisFastest < newFastest) {
					newFastest = thisFastest;
				}
			}
		}
		
		// fastest20Targets is kept in hundredths of a second
		int hundredths =(int)(100 * newFastest);
		// No fastest time recorded yet: the first positive result is stored, and it reports the
		// speed achievement if it is within 60 seconds.
		if (fastest20Targets <= 0) {
			if (newFastest > 0) {
				if (newFastest <= SPEED_ACHIEVEMENT_DURATION) {
					reportSpeed();
				}
				// cached value only
				fastest20Targets = hundredths;
			}
		} else if (hundredths > 0 && hundredths < fastest20Targets) {
			if (fastest20Targets > SPEED_ACHIEVEMENT_DURATION &&
					newFastest > 0 && newFastest <= SPEED_ACHIEVEMENT_DURATION) {
				reportSpeed();
			}
			// cached value only
			fastest20Targets = hundredths;
		}

		// Crossing 10,000 lifetime targets completes the achievement and flashes the banner, but
		// only while it is below 100.
		Achievement achievement = getAchievementForIdentifier(AchievementID10000Targets);
		if (targetsLifetime >= 10000 && achievement.getPercentComplete() < 100) {
			deferredReportAchievement(AchievementID10000Targets, AchievementName10000Targets, 100);
		}
		
		if (speedAchieved) {
			reportSpeed();
		}

	}
	
	/**
	 * Keeps the current stretch only if it beats the record; with time 95.5 and lastDamageTime 10
	 * it stores 8550.
	 */
	public void reportLongestNoDamage() {
		double duration = time - lastDamageTime;
		int hundredths = (int)(100 * duration);
		if (hundredths > longestNoDamage) {
			longestNoDamage = hundredths;
		}
	}
	
	/**
	 * One percent per 100 targets, so 2500 targets give 25%; counts above 10,000 give values over
	 * 100, which setPercentComplete ignores.
	 */
	public void reportTargetsLifetime() {
		Achievement achievement = getAchievementForIdentifier(AchievementID10000Targets);
		achievement.setPercentComplete(targetsLifetime * .01);
	}
	
	// reportSpeed
	// fastest20Targets is already calculated
	public void reportSpeed() {
		deferredReportAchievement(AchievementIDSpeed, AchievementNameSpeed, 100);
	}

	
	public void reportRunningTargets() {
		deferredReportAchievement(AchievementIDRunningTargets, AchievementNameRunningTargets, 100);
	}
	
	
	// level specific achievements
	
	// no damage for three minutes
	public void reportNoDamageAchievement() {
		deferredReportAchievement(AchievementIDNoDamage, AchievementNameNoDamage, 100);
		noDamageAchieved = true;
	}
		
	// go through levels 1-10 without damage
	public void reportPerfectThrough10(double percent) {
		deferredReportAchievement(AchievementIDPerfectThru10, AchievementNamePerfectThru10, percent);
	}
	
	
	/**
	 * Cleared by damage, by a chaser hit or by breakRunningTargets; reset and each completeLevel
	 * set it back to true.
	 */
	private boolean cleanChaser;
	public void reportChaser() {
		deferredReportAchievement(AchievementIDChaser, AchievementNameChaser, 100);
	}
	
	
	// reports achievement progress for levels 1 thru 40
	public void reportAll40Levels(int level) {
		if (level == 40) {
			deferredReportAchievement(AchievementIDAll40, AchievementNameAll40, 100);
		} else if (level < 40) {
			deferredReportAchievement(AchievementIDAll40, AchievementNameAll40, level / 0.4);
		}
	}
	
	// reports achievement progress for 1 thru 20
	public void report1Through20(int level) {
		if (level == 20) {
			deferredReportAchievement(AchievementID1Thru20, AchievementName1Thru20, 100);
		} else if (level < 20) {
			deferredReportAchievement(AchievementID1Thru20, AchievementName1Thru20, level / 0.2);
		}
	}


	// reports achievement progress for 21 thru 40
	public void report21Through40(int level) {
		if (level == 40) {
			deferredReportAchievement(AchievementID21Thru40, AchievementName21Thru40, 100);
		} else if (level < 40) {
			deferredReportAchievement(AchievementID21Thru40, AchievementName21Thru40, (level-20) / 0.2);
		}
	}
	
	
	/**
	 * report the achievement in percent as necessary, show a banner
	 * if 100 percent. No change if this achievement has a higher
	 * percentage already.
	 * 
	 * @param achieveId Achievement identifier to use
	 * @param name Achievement name (string)
	 * @param percent Achievement completion percentage
	 */
	public void deferredReportAchievement(String achieveId, String name, double percent) {
		Achievement thisAchieve = getAchievementForIdentifier(achieveId);
		if (thisAchieve.getPercentComplete() < percent) {
			// The banner is only reached when the stored percentage is lower, so a repeat report
			// at 100 does not flash again.
			if (percent >= 100) {
				achievementBanner.flashAchievement(name);
			}
			thisAchieve.setPercentComplete(percent);
		}
	}

	/**
	 * Closes the current no-damage stretch the same way reportLongestNoDamage does, restarts it at
	 * the current time, and ends the running-targets and chaser streaks.
	 */
	public void incurDamage() {
		double duration = time - lastDamageTime;
		int hundredths = (int)(100 * duration);
		if (hundredths > longestNoDamage) {
			longestNoDamage = hundredths;
		}
		
		lastDamageTime = time;
		runningTargetsActive = false;
		cleanChaser = false;
		
	}
	
	public double getTimeNoDamage() {
		return time - lastDamageTime;
	}
	
	/**
	 * Call once per finished level, before the next level's events. Perfect-through-10 progress
	 * counts only for runs begun at level 1 with no damage or broken streak, so level 7 reports
	 * 70%.
	 */
	public void completeLevel(int level, int numChasers) {
		if (startingLevel == 1) {
			
			if (level <= 10 && runningTargetsActive) {
				reportPerfectThrough10(level * 10);
			}

			report1Through20(level);
		}
		
		if (startingLevel <= 21) {
			report21Through40(level);
		}
		
		if (numChasers > 0 && cleanChaser) {
			reportChaser();
		}

		reportAll40Levels(level);
		cleanChaser = true;
	}
	
	public void breakRunningTargets() {
		runningTargetsActive = false;
		cleanChaser = false;
	}
	
	public void hitByChaser() {
		cleanChaser = false;
	}
	
	
	/***********************************************
	//	current progress towards achievements
	//	{list} [list identifier] [percent complete]
	***********************************************/	
	
	private String toString_currentAchievements() {
		String result = "";
		result += "currentAchievementsBegin" + "\n";
		
		Enumeration<String> achieveNames = currentAchievements.keys();
		while (achieveNames.hasMoreElements()) {
			String thisName = achieveNames.nextElement();
			com.obrevex.spacecarom.elements.Achievement thisAchieve = currentAchievements.get(thisName);
			result += thisName + " " + thisAchieve.getPercentComplete() + "\n";
		}

		result += "currentAchievementsEnd" + "\n";
		return result;
	}
	
	/**
	 * Replaces the table with the entries read up to the currentAchievementsEnd line. Each
	 * percentage goes through setPercentComplete on a new entry, so values above 100 load as 0.
	 */
	private void fromScriptReader_currentAchievements(ScriptReader reader) {
		ScriptLine line;
		String command;
		
		String thisName;
		
		currentAchievements.clear();
		while (reader.areMoreLines()) {
			line = reader.getNextLine();
			command = line.getFirstToken();
			if (command.equals("currentAchievementsEnd")) {
				break;
			}
			
			thisName = command;
			com.obrevex.spacecarom.elements.Achievement thisAchieve = new com.obrevex.spacecarom.elements.Achievement(thisName);
			thisAchieve.setPercentComplete(line.getNextTokenDouble());
			
			currentAchievements.put(thisName, thisAchieve);
		}
	}
	
	
	
	/***********************************************
	//	[whole thing]
	//	
	//	AchievementsBegin [SC progress attributes] [list]
	//		[...]
	//	AchievementsEnd
	***********************************************/

	public String toString() {
		String result = "";
		
		//	whole thing begins and ends
		result += "AchievementsBegin";
		{
			//	SC progress attributes
			result += " highScore " + highScore;
			result += " targetsLifetime " + targetsLifetime;
			result += " longestNoDamage " + longestNoDamage;
			result += " fastest20Targets " + fastest20Targets;
			result += " startingLevel " + startingLevel;
			result += " time " + time;
			result += " lastDamageTime " + lastDamageTime;
			if (noDamageAchieved) {
				result += " noDamageAchieved";
			}
			if (runningTargetsActive) {
				result += " runningTargetsActive";
			}
			if (cleanChaser) {
				result += " cleanChaser";
			}
			result += "\n";
			
			//	list
			result += toString_currentAchievements();
			result += "\n";
		}
		result += "AchievementsEnd" + "\n";
		
		return result;
	}
	
	/**
	 * The reader must be positioned on the AchievementsBegin line. The flags are cleared first, so
	 * a flag missing from the line loads as false, and unknown tokens are skipped.
	 */
	public void fromScriptReader(ScriptReader reader) {
		ScriptLine line;
		String command;
		String token;
		
		if (reader.areMoreLines()) {
			
			//	SC progress attributes
			noDamageAchieved = false;
			runningTargetsActive = false;
			cleanChaser = false;
			
			line = reader.getThisLine();
			command = line.getFirstToken();
			{
				// SC progress attributes
				while (line.areMoreTokens()) {
					token = line.getNextToken();
					if (token.equals("highScore")) {
						highScore = line.getNextTokenInt();
					} else if (token.equals("targetsLifetime")) {
						targetsLifetime = line.getNextTokenInt();
					} else if (token.equals("longestNoDamage")) {
						longestNoDamage = line.getNextTokenInt();
					} else if (token.equals("fastest20Targets")) {
						fastest20Targets = line.getNextTokenInt();
					} else if (token.equals("startingLevel")) {
						startingLevel = line.getNextTokenInt();
					} else if (token.equals("time")) {
						time = line.getNextTokenFloat();
					} else if (token.equals("lastDamageTime")) {
						lastDamageTime = line.getNextTokenFloat();
					} else if (token.equals("noDamageAchieved")) {
						noDamageAchieved = true;
					} else if (token.equals("runningTargetsActive")) {
						runningTargetsActive = true;
					} else if (token.equals("cleanChaser")) {
						cleanChaser = true;
					}
				}
				
			}
		}
		
		// Scans the following lines until AchievementsEnd, handing the list block to
		// fromScriptReader_currentAchievements, which consumes lines up to its own end marker.
		while (reader.areMoreLines()) {
			line = reader.getNextLine();
			command = line.getFirstToken();
			
			if (command.equals("AchievementsEnd")) {
				break;

			} else if (command.equals("currentAchievementsBegin")) {
				// achievements "hashtable" (each achievement as a line)
				fromScriptReader_currentAchievements(reader);
				
			}
			
		}
		
	}
	
}
