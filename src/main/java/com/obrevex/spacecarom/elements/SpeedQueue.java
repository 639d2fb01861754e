package com.obrevex.spacecarom.elements;

import com.obrevex.library.util.ScriptLine;
import com.obrevex.library.util.ScriptReader;

import java.util.LinkedList;

/**
 * Keeps the times of the most recent lit targets, oldest first, capped at
 * TARGETS_PER_SPEED_ACHIEVEMENT entries.
 */
public class SpeedQueue {
	private static final int TARGETS_PER_SPEED_ACHIEVEMENT = 20;
	/**
	 * timestamps of all lit targets
	 */
	private LinkedList<Double> targetTimes;
	/**
	 * time of the last update
	 */
	private double time;
	/**
	 * targets lit total
	 */
	private int targetsLit;


	public SpeedQueue() {
		targetTimes = new LinkedList<Double>();
		reset();
	}

	public void reset() {
		targetTimes.clear();
		time = 0.0;
		// Seeds the queue with the start time, so getTime has an entry and the first purge
		// measures from reset.
		targetTimes.add(new Double(time));
		targetsLit = 0;
	}

	/**
	 * 
	 * @param inTime current time, time of this target lighting
	 * @return shortest (fastest) time of all targets purged from the back of the queue, or 0 if none were purged
	 */
	public double lightTarget(double inTime) {
		time = inTime;
		targetTimes.add(new Double(time));
		targetsLit++;
		double result = 0.0;
		// Reset leaves one entry, so the 20th light makes 21 and purges the 0.0 seed. Lit at time
		// 30, that returns 30.
		while (targetTimes.size() > TARGETS_PER_SPEED_ACHIEVEMENT) {
			double thisTime = time - targetTimes.removeFirst();
			// A result of 0 means none measured yet, so the first purged span is always taken.
			if (result <= 0.0 || thisTime < result)
				result = thisTime;
		}
		return result;
	}

	/**
	 * called when a lit target is hit
	 * removes the top time off the stack since that target is no longer lit
	 */
	public void unlightTarget() {
		// Drops the newest time. LinkedList throws if the queue is empty.
		targetTimes.removeLast();
	}

	public int getTargetsLit() {
		return targetsLit;
	}

	public double getTime(double inTime) {
		time = inTime;
		// Time elapsed since the oldest queued target. If the queue is empty, peekFirst gives null
		// and unboxing it fails.
		return time - targetTimes.peekFirst();
	}

	public String toString() {
		String result = "SpeedQueueBegin";
		int size = targetTimes.size();
		result += " size " + size;
		result += " time " + time;
		result += " targetsLit " + targetsLit;
		result += "\n";

		result += "target_times";
		// Moves each entry to the back, so after size passes the queue is back in its original
		// order.
		for (int i = 0; i < size; i++) {
			double thisTime = targetTimes.peekFirst();
			result += " " + thisTime;
			Double thisTimeBracketed = targetTimes.removeFirst();
			targetTimes.add(thisTimeBracketed);
		}
		result += "\n";

		result += "SpeedQueueEnd\n";
		return result;
	}

	public void fromScriptReader(ScriptReader reader) {
		ScriptLine line = reader.getThisLine();
		String token = line.getFirstToken(); // SpeedQueueBegin
		int size = 0;
		// parse header options
		while (line.areMoreTokens()) {
			token = line.getNextToken();
			if (token.equals("size")) {
				// The size token must be read before the target_times line, because it bounds how
				// many times are read.
				size = line.getNextTokenInt();
			} else if (token.equals("time")) {
				time = line.getNextTokenDouble();
			} else if (token.equals("targetsLit")) {
				targetsLit = line.getNextTokenInt();
			}
		}

		// grab time data
		while (reader.areMoreLines()) {
			line = reader.getNextLine();
			token = line.getFirstToken();
			if (token.equals("SpeedQueueEnd"))
				break;
			else if (token.equals("target_times")) {
				// The queue is replaced only when a target_times line appears. With size 0 it ends
				// empty.
				targetTimes.clear();
				int count = 0;
				while (count < size) {
					if (line.areMoreTokens()) {
						double thisTime = line.getNextTokenDouble();
						targetTimes.add(new Double(thisTime));
					}

					++count;
				}
			}
		}
	}

}
