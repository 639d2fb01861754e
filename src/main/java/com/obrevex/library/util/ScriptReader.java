package com.obrevex.library.util;

import java.util.StringTokenizer;
import java.util.Vector;

/** This takes a script as input and reads it line by line. Each valid line gets tokenized and stored for parsing by the caller.
 * To interpret the results, make calls to areMoreLines() and getNextLine() and process the special getThisLine(). */
public class ScriptReader {
	private Vector<ScriptLine> commands;
	private int counter;
	
	/** Creates this instance and populates the commands vector with tokenized lines of code using the default delimiters.
	 * After construction, you can step through the commands using the method getNextLine() and its associated methods. */
	public ScriptReader(String in)
	{
		// The default separators are space, tab and '='. So "speed = 5" and "speed=5" both give
		// the tokens speed and 5.
		this(in, " \t=");
	}
	
	/** Creates this instance and populates the commands vector with tokenized lines of code.
	 * After construction, you can step through the commands using the method getNextLine() and its associated methods. */
	public ScriptReader(String in, String separators)
	{
		super();
		commands = new Vector<ScriptLine>();
		counter = 0;
		
		// Declare working variables.
		ScriptLine thisCommand = null;
		
		// Read the input and tokenize.
		int lineNumber = 0;
		
		// On CRLF input each line keeps a trailing '\r', which sticks to the last token unless it
		// is a separator.
		String[] lines = in.split("\n");
		for (String thisLine: lines) // scan the lines.
		{
			++lineNumber;
			StringTokenizer thisLineTokenized = new StringTokenizer(thisLine, separators);
			// Empty lines and lines holding only separators are skipped, but they are still
			// counted for line numbers.
			if (thisLineTokenized.countTokens() != 0)
			{
				// Only the first token is checked for '#', so a '#' later in the line stays a
				// token. Tokens are never empty, so substring(0, 1) is always valid.
				String token = thisLineTokenized.nextToken();
				
				// make sure first token is not a comment token.
				if (!token.substring(0, 1).equals("#"))
				{
					// If thisCommand is null, instantiate it and create the first entry in the list.
					if (thisCommand == null)
					{
						// A continued command keeps the line number of its first line.
						thisCommand = new ScriptLine(lineNumber);
					}
					
					// Add the first token and all the remaining ones to the current instruction.
					thisCommand.add(token);
					while (thisLineTokenized.hasMoreTokens()) thisCommand.add(thisLineTokenized.nextToken());
					
					// if thisCommand.get(thisCommand.size()-1) is a backslash, delete it.  Don't create a new entry in the list.
					int size = thisCommand.size();
					// A lone "\" as the last token joins the next non-blank, non-comment line to
					// this command. If the input ends during a continuation, the pending command
					// is not added.
					if (thisCommand.get(size-1).equals("\\"))
					{
						thisCommand.remove(size-1);
					}
					else { // This is the regular way that thisCommand gets added to commands.  Reset thisCommand to null.
						commands.add(thisCommand);
						thisCommand = null;
					}
				}
			}
		} // end scanning lines.
		
		reset();
	}
	
	/** Resets the counter to start over. */
	public void reset()
	{
		counter = 0;
	}
	
	/** Returns true if there are more lines to process. */
	public boolean areMoreLines()
	{
		return counter < commands.size();
	}
	
	/** Gets the current line, the one last returned by getNextLine(), or the first line if none was read yet. */
	public ScriptLine getThisLine()
	{
		// With no commands this throws, because it reads index 0.
		return counter == 0 ? commands.get(0) : commands.get(counter-1);
	}
	
	/** Gets the next line to process or parse. */
	public ScriptLine getNextLine()
	{
		return commands.get(counter++);
	}
}
