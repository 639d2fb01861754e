/*
 * Axis-aligned rectangle given by its min and max corners, with a containment test, overlap area
 * and bounding union. Its fields are public and mutable: unionWithRectangle returns a new object,
 * while set overwrites in place.
 */
package com.obrevex.library.graphics.primitives;

public class Rectangle	
{
	public float	minx, miny, maxx, maxy;
	
	public Rectangle()
	{
		this.minx = 0;
		this.miny = 0;
		this.maxx = 0;
		this.maxy = 0;
	}

	public Rectangle( Rectangle rhs )
	{
		this.minx = rhs.minx;
		this.miny = rhs.miny;
		this.maxx = rhs.maxx;
		this.maxy = rhs.maxy;
	}

	public Rectangle( float inMinX, float inMinY, float inMaxX, float inMaxY )
	{
		this.minx = inMinX;
		this.miny = inMinY;
		this.maxx = inMaxX;
		this.maxy = inMaxY;
	}

	/**
	 * Points on the edges count as inside.
	 */
	public boolean contains( float inX, float inY )
	{
		return  ( inX >= minx && inX <= maxx &&
				  inY >= miny && inY <= maxy );
	}
	
	/**
	 * On each axis, overlapA and overlapB are the distances from one range's start to the other's
	 * end. A distance up to the shorter extent is the overlap itself, the smaller one if both
	 * qualify. If both exceed it, one range contains the other. A disjoint range leaves 0. E.g. x
	 * ranges [0,4] and [3,10]: overlapA 1, overlapB 10, shorter extent 4, width 1.
	 */
	public float intersectingArea( Rectangle rect )
	{
		float maxwidth = Math.min(this.maxx-this.minx, rect.maxx-rect.minx);
		float maxlength = Math.min(this.maxy-this.miny, rect.maxy-rect.miny);
		
		float width = 0;
		float overlapA = this.maxx - rect.minx;
		float overlapB = rect.maxx - this.minx;
		
		if( !(overlapA<=0 && overlapB<=0) )
		{
			if(overlapA>0 && overlapA<=maxwidth)
			{
				if(overlapB>0&&overlapB<=maxwidth)
				{
					width = Math.min(overlapA,overlapB);
				}
				else
				{
					width = overlapA;
				}
			}
			else if(overlapB>0&&overlapB<=maxwidth)
			{
				width = overlapB;
			}
			else if(overlapA>0&&overlapB>0)
			{
				// one range lies inside the other: the overlap is the smaller extent
				width = maxwidth;
			}
			

			float length = 0;
			overlapA = this.maxy - rect.miny;
			overlapB = rect.maxy - this.miny;

			if( !(overlapA<=0 && overlapB<=0) )
			{
				if(overlapA>0 && overlapA<=maxlength)
				{
					if(overlapB>0&&overlapB<=maxlength)
					{
						length = Math.min(overlapA,overlapB);
					}
					else
					{
						length = overlapA;
					}
				}
				else if(overlapB>0&&overlapB<=maxlength)
				{
					length = overlapB;
				}
				else if(overlapA>0&&overlapB>0)
				{
					length = maxlength;
				}
				return width * length;
			}
		}
		return 0;
	}
	
	public Rectangle unionWithRectangle(Rectangle rect)
	{
		Rectangle result = new Rectangle();
		
		result.minx = this.minx < rect.minx ? this.minx : rect.minx;
		result.miny = this.miny < rect.miny ? this.miny : rect.miny;

		result.maxx = this.maxx > rect.maxx ? this.maxx : rect.maxx;
		result.maxy = this.maxy > rect.maxy ? this.maxy : rect.maxy;
		return result;
	}
	
	public void set( float inMinX, float inMinY, float inMaxX, float inMaxY )
	{
		minx = inMinX;
		miny = inMinY;
		maxx = inMaxX;
		maxy = inMaxY;
	}
}
