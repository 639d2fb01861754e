package com.obrevex.library.graphics.math;

@SuppressWarnings("unused")
//point in 2d space, or similar, which doesn't use projective space
public class Vec2 {
	/*vector stuff */
	
	//sum this with right		
	public Vec2 plus(Vec2 rhs)
	{
		return new Vec2(this.x + rhs.x, this.y + rhs.y);
	}
	
	//add r to this
	public Vec2 plusEquals(Vec2 r)
	{
		// The Equals methods mutate this and return it for chaining. The others allocate a new
		// Vec2.
		this.x += r.x;
		this.y += r.y;
		return this;
	}

	//difference of this and right		
	public Vec2 minus(Vec2 rhs)
	{
		return new Vec2(this.x - rhs.x, this.y - rhs.y);
	}	
	
	//subtract right from this
	public Vec2 minusEquals(Vec2 r)
	{
		this.x -= r.x;
		this.y -= r.y;
		return this;
	}
		
	//negative
	public Vec2 negative()
	{
		return new Vec2(-this.x, -this.y);
	}
	//negate in place
	public Vec2 negate()
	{
		this.x = -this.x;
		this.y = -this.y;
		return this;
	}
	//dot prod
	public double dot(Vec2 rhs)
	{
		return this.x*rhs.x+this.y*rhs.y;
	}

	//vector length
	public double length()
	{
		return Math.sqrt(this.x*this.x+this.y*this.y);
	}
	
	//length squared without sqrt
	public double lengthSquared()
	{
		return this.x*this.x+this.y*this.y;
	}
	
	// new normalized vector : this is not changed
	public Vec2 normalized()
	{
		//careful not to divide by zero
		double len = this.length();
		// A zero vector comes back as a zero copy, not a unit vector.
		return (len > 0) ? (new Vec2(x/len, y/len)) : (new Vec2(this));
	}

	//in place normalize
	public Vec2 normalize()
	{
		double len = this.length();
		if(len > 0)
		{
			this.x /= len;
			this.y /= len;
		}
		return this;
	}
	
	//component wise mult
	public Vec2 times(Vec2 rhs)
	{
		return new Vec2(this.x*rhs.x, this.y*rhs.y);
	}
	
	//scalar mult
	public Vec2 times(double rhs)
	{
		return new Vec2(this.x*rhs, this.y*rhs);
	}
	//in place component mult
	public Vec2 timesEquals(Vec2 rhs) //component wise mult
	{
		this.x *= rhs.x;
		this.y *= rhs.y;
		return this;
	}
	
	//in place scalr mult
	public Vec2 timesEquals(double scalar)
	{
		this.x *= scalar;
		this.y *= scalar;
		return this;
	}
	
	//scalar division
	public Vec2 divide(double rhs)
	{
		// Dividing by zero gives infinity or NaN components, with no exception.
		return new Vec2(this.x/rhs, this.y/rhs);
	}
	
	//in place div by scalar
	public Vec2 divideEquals(double scalar)
	{
		this.x /= scalar;
		this.y /= scalar;
		return this;
	}
	
	//set all components to a value
	public Vec2 set(double val)
	{
		this.x = val;
		this.y = val;
		return this;
	}
	
	public Vec2 set(double x, double y)
	{
		this.x = x;
		this.y = y;
		return this;
	}
	
	public Vec2 set(Vec2 rhs)
	{
		this.x = rhs.x;
		this.y = rhs.y;
		return this;
	}

	/**
	 * Public and mutable. Labels and their Avars change position and scale in place, so a shared
	 * Vec2 shares every change.
	 */
	public double x,y;
	
	/*Constructors*/
	public Vec2(double x, double y)
	{
		this.x = x;
		this.y = y;
	}
	
	//default is (0,0)
	public Vec2()
	{
		this(0,0);
	}
	
	//set all components to a value
	public Vec2(double val)
	{
		this(val, val);
	}
	
	public Vec2(Vec2 point)
	{
		this(point.x, point.y);
	}
	
	public String toString()
	{
		return "[" + x + " " + y + "]";
	}
	
	/**
	 * Overloads rather than overrides Object.equals, so equals(Object) and collections still
	 * compare identity. Comparison is exact, with no epsilon.
	 */
	public boolean equals(Vec2 rhs)
	{
		return this.x == rhs.x && this.y == rhs.y;
	}
}
