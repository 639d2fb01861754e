/*
 * Records one collision: its time, two actor names and a strength. It also has a done flag that
 * CollisionEventQueue uses to replay each event once, and it writes itself as one space-separated
 * line that fromScriptLine reads back in the same order.
 */
package com.obrevex.spacecarom.elements;

import com.obrevex.library.util.ScriptLine;

public class CollisionEvent {

	public double time;
	public String name1;
	public String name2;
	float strength;
	boolean done;
	
	public CollisionEvent(double t, String name1, String name2, float s) {
		time = t;
		this.name1 = name1;
		this.name2 = name2;
		strength = s;
		done = false;
	}
	
	public CollisionEvent() {
		this(0,"","",0);
	}

	public String toString() {
		String result = "";
		result += time;
		result += " " + name1;
		result += " " + name2;
		result += " " + strength;
		result += "\n";
		return result;
	}
	
	/**
	 * The done flag is not part of the text, so a parsed event always starts as not yet played.
	 */
	public void fromScriptLine(ScriptLine line) {
		time = 0;
		strength = 0;
		done = false;
		time = line.getNextTokenDouble();
		name1 = line.getNextToken();
		name2 = line.getNextToken();
		strength = line.getNextTokenFloat();
	}
}
