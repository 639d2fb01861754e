/*
 * Base for renderables whose properties are animated through named Avar objects kept in one table.
 * The constructor registers alpha under "alpha", using an inner Avar that reads and writes the
 * alpha field. The whole table can be handed to or removed from an Animation, cleared of
 * keyframes, or filled from a recording script line.
 */
package com.obrevex.library.graphics.primitives;

import com.obrevex.library.graphics.animation.Animation;
import com.obrevex.library.graphics.animation.Avar;
import com.obrevex.library.util.ScriptLine;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;

abstract public class AnimatedRenderable implements Renderable
{
	public float	alpha = 1;
	protected String name = "";
	protected Hashtable<String,Avar>	allAvars = new Hashtable<String,Avar>();
	
	public void setAlpha( float alpha )
	{
		this.alpha = alpha;
	}
	
	public float getAlpha()	{return alpha;}

	public void setName(String inName)
	{
		this.name = inName;
	}

	public String getName()
	{
		return this.name;
	}

	public AnimatedRenderable()
	{
		allAvars.put("alpha",new AlphaAvar());
	}
	
	/**
	 * Exposes the enclosing alpha field as an avar, narrowing to float on write.
	 */
	public class AlphaAvar extends Avar
	{
		public double getValue()
		{
			return alpha;
		}
		public void setValue(double inValue)
		{
			alpha = (float)inValue;
		}
	}
	
	public void addAvar( String avarName, Avar avar )
	{
		allAvars.put(avarName, avar);
	}
	
	public void removeAvar( String avarName )
	{
		allAvars.remove(avarName);
	}
	
	public void addAvarsToAnimation(Animation animation)
	{
		Enumeration<String>	keys = allAvars.keys();
		while ( keys.hasMoreElements() )
		{
			String thisName = keys.nextElement();
			animation.addAvar(allAvars.get(thisName));
		}
	}
	
	public void removeAvarsFromAnimation( Animation animation )
	{
		Collection<Avar> avars = allAvars.values();
		for ( Avar thisAvar : avars )
		{
			animation.removeAvar(thisAvar);
		}
	}
	
	public void clearAllKeyframes()
	{
		for ( Avar thisAvar : allAvars.values() )
		{
			thisAvar.clearAllKeyframes();
		}
	}

	public String	debugString()
	{
		return "";
	}
	
	/**
	 * Reads name { ... } blocks until a closing brace. A known avar parses its own block from the
	 * line, then is reset and calculate(0, 0) is called on it. For an unknown name, tokens are
	 * skipped up to the next "}", which ends only that block, so the outer loop goes on.
	 */
	public void fromRecordingScriptLine( ScriptLine line )
	{
		boolean done = false;
		while(!done && line.areMoreTokens())
		{
			String token = line.getNextToken();
			if(token.equals("{"))
			{
				continue;
			}
			else if(token.equals("}"))
			{
				done = true;
			}
			else
			{
				Avar avar = allAvars.get(token);
				if(avar != null)
				{
					avar.fromScriptLine(line);
					avar.reset();
					avar.calculate(0, 0);
				}
				else
				{
					// Skip the unknown avar's block
					while(!token.equals("}"))
					{
						token = line.getNextToken();
					}
				}
			}
		}
	}
}
