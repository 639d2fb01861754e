/*
 * Scores streaks of lit targets: each lit target adds inRow times multiplier, so the third target
 * in a row at multiplier 2 adds 6. resetTargetScore breaks the streak. The score, streak and
 * multiplier round-trip as one line of key-value pairs between begin and end markers.
 */
package com.obrevex.spacecarom.elements;

import com.obrevex.library.scorekeeper.ScoreKeeper;
import com.obrevex.library.util.ScriptLine;
import com.obrevex.library.util.ScriptReader;

public class SpaceCaromScoreKeeper extends ScoreKeeper {
	
	/**
	 * Number of targets lit since the last resetTargetScore; the next target adds inRow + 1 times
	 * multiplier.
	 */
	private int inRow = 0;
	
	// scales the points awarded for each lit target
	public int multiplier = 1;
	

	public void resetTargetScore() {
		inRow = 0;
		addToScore(0);
	}
	
	public void lightTarget() {
		inRow++;
		addToScore(inRow * multiplier);
	}	
	
	public int getInRow() {
		return inRow;
	}
	
	public String toString() {
		String result = "";
		
		result += "SpaceCaromScoreKeeperBegin";
		{
			result += " score " + score;
			result += " inRow " + inRow;
			result += " multiplier " + multiplier;
			result += "\n";
		}
		result += "SpaceCaromScoreKeeperEnd" + "\n";
		
		return result;
	}
	
	/**
	 * The reader must be on the SpaceCaromScoreKeeperBegin line. Missing keys keep their current
	 * values, and unknown tokens are skipped.
	 */
	public void fromScriptReader(ScriptReader reader) {
		ScriptLine line;
		String command;
		String token;
		
		if (reader.areMoreLines()) {
			line = reader.getThisLine();
			command = line.getFirstToken();
			{
				while (line.areMoreTokens()) {
					token = line.getNextToken();
					if (token.equals("score")) {
						score = line.getNextTokenInt();
					} else if (token.equals("inRow")) {
						inRow = line.getNextTokenInt();
					} else if (token.equals("multiplier")) {
						multiplier = line.getNextTokenInt();
					}
				}
			}
		}
		
		// Consumes lines up to the end marker, so the reader is left just past this block.
		while (reader.areMoreLines()) {
			line = reader.getNextLine();
			command = line.getFirstToken();
			
			if (command.equals("SpaceCaromScoreKeeperEnd")) {
				break;
			}
			
		}
	}
	
	
}
