package com.obrevex.library.util;

import java.util.Vector;

/** This class hold the tokenized contents of a line of the script. */
public class ScriptLine {
	
	private Vector<String> tokens;
	/**
	 * counter is the index of the next token to be read.
	 */
	private int counter;
	private int lineNumber;
	
	/** Constructor of default instance. */
	public ScriptLine()
	{
		this(0);
	}
	
	public ScriptLine(int lineNumber) 
	{
		super();
		
		tokens = new Vector<String>();
		counter = 0;
		this.lineNumber = lineNumber;
	}
	
	public ScriptLine(String[] array)
	{
		tokens = new Vector<String>(array.length);
		for (int i = 0; i < array.length; ++i)
		{
			tokens.add(array[i]);
		}
		counter = 0;
		// Lines built from an array report line 0 in warnings.
		lineNumber = 0;
	}
	
	/** Adds a token to the list. */
	public void add(String token)
	{
		tokens.add(token);
	}
	
	/** Resets the counter. */
	public void reset()
	{
		counter = 0;
	}
	
	/** Returns true if there are more tokens to get. */
	public boolean areMoreTokens()
	{
		return counter < tokens.size();
	}
	
	/** Resets the counter and gets the first token. */
	public String getFirstToken()
	{
		counter = 0;
		return getNextToken();
	}
	
	/** Moves the counter back one element. */
	public void backup()
	{
		// Never goes below zero.
		if (counter > 0) counter--;
	}
	
	/** Returns the next token.  If you request one past the end, this will throw an exception. */
	public String getNextToken()
	{
		// The counter is advanced before get runs. A read past the end therefore throws
		// ArrayIndexOutOfBoundsException and still leaves the counter one further on.
		return tokens.get(counter++);
	}
	
	/** Returns the next token as an int.  Warns and returns 0 if there is a format error.
	 * The counter is incremented even if there is a format error. */
	public int getNextTokenInt()
	{
		int result = 0;
		try {
			// The bad token is consumed, so the caller continues with the one after it.
			result = Integer.parseInt(tokens.get(counter++));
		} catch (NumberFormatException e) {
			warn("Int expected.  Returning zero.");
		}
		return result;
	}

	/** Returns true if the next token, starting at the current counter, is an int. */
	public boolean isNextTokenInt()
	{
		// These checks only peek and never move the counter. At the end of the line they throw
		// instead of returning false, because only NumberFormatException is caught.
		boolean result = false;
		try {
			Integer.parseInt(tokens.get(counter));
			result = true;
		} catch (NumberFormatException e) {
		}
		return result;
	}
	
	/** Retrieves the next token and returns it as a long.
	 * The counter is incremented even if the return statement is the result of an exception. */
	public long getNextTokenLong()
	{
		long result = 0;
		try {
			result = Long.parseLong(tokens.get(counter++));
		} catch (NumberFormatException e) {
			warn("Long expected.  Returning zero.");
		}
		return result;
	}
	
	/** Returns true if the next token, starting at the current counter, is a long. */
	public boolean isNextTokenLong()
	{
		boolean result = false;
		try {
			Long.parseLong(tokens.get(counter));
			result = true;
		} catch (NumberFormatException e) {
		}
		return result;
	}
	
	/** Returns the next token as a float.
	 * Warns and returns 0 if there is a format error.  The counter is incremented even if there is an exception. */
	public float getNextTokenFloat()
	{
		float result = 0.0f;
		try {
			result = Float.parseFloat(tokens.get(counter++));
		} catch (NumberFormatException e) {
			warn("Float expected.  Returning zero.");
		}
		return result;
	}
	
	/** Returns true if the next token, starting at the current counter, is a float. */
	public boolean isNextTokenFloat()
	{
		boolean result = false;
		try {
			// Integer text also parses as a float. Test isNextTokenInt first when both readings
			// are possible.
			Float.parseFloat(tokens.get(counter));
			result = true;
		} catch (NumberFormatException e) {
		}
		return result;
	}
	
	/** Returns the next token as a double.
	 * Warns and returns 0 if there is a format error. */
	public double getNextTokenDouble()
	{
		double result = 0;
		try {
			result = Double.parseDouble(tokens.get(counter++));
		} catch (NumberFormatException e) {
			warn("Double expected.  Returning zero.");
		}
		return result;
	}
	
	/** Returns true if the next token, starting at the current counter, is a double. */
	public boolean isNextTokenDouble()
	{
		boolean result = false;
		try {
			Double.parseDouble(tokens.get(counter));
			result = true;
		} catch (NumberFormatException e) {
		}
		return result;
	}
	
	/** Prints a warning. */
	public void warn(String message)
	{
		// Positions are 1-based. The typed getters warn after moving past the bad token, so the
		// counter is that token's position.
		int location = counter;
		System.err.println("Line " + lineNumber + " token " + location + ":  " + message);
	}

	/** Gets the number of tokens in the line. */
	public int size()
	{
		return tokens.size();
	}
	
	/** Gets the token at the specified location. */
	public String get(int i)
	{
		return tokens.get(i);
	}
	
	/** Removes the token at the specified location. */
	public void remove(int i)
	{
		tokens.remove(i);
	}

}
