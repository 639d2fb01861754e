package com.obrevex.library.graphics.math;

//point in 3d space, or a colour (r, g, b in x, y, z)
public class Vec3 {
	/*vector stuff */
	
	//sum this with right
	public Vec3 plus(Vec3 rhs)
	{
		return new Vec3(this.x + rhs.x, this.y + rhs.y, this.z + rhs.z);
	}
	
	//difference of this and right
	public Vec3 minus(Vec3 rhs)
	{
		return new Vec3(this.x - rhs.x, this.y - rhs.y, this.z - rhs.z);
	}
	
	//in place normalize
	public Vec3 normalize()
	{
		double len = Math.sqrt(this.x*this.x+this.y*this.y+this.z*this.z);
		if(len > 0)
		{
			this.x /= len;
			this.y /= len;
			this.z /= len;
		}
		return this;
	}
	
	//component wise mult
	public Vec3 times(Vec3 rhs)
	{
		return new Vec3(this.x*rhs.x, this.y*rhs.y, this.z*rhs.z);
	}
	
	//scalar mult
	public Vec3 times(double rhs)
	{
		return new Vec3(this.x*rhs, this.y*rhs, this.z*rhs);
	}
	
	//in place scalar mult
	public Vec3 timesEquals(double scalar)
	{
		this.x *= scalar;
		this.y *= scalar;
		this.z *= scalar;
		return this;
	}
	
	//in place transform by a matrix
	public Vec3 timesEquals(Matrix4 mat)
	{
		return this.set(mat.times(this));
	}
	
	//set all components to a value
	public Vec3 set(double val)
	{
		return this.set(val, val, val);
	}
	
	public Vec3 set(double x, double y, double z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}
	
	public Vec3 set(Vec3 rhs)
	{
		return this.set(rhs.x, rhs.y, rhs.z);
	}
	
	//set component 0, 1 or 2 (x, y, z)
	public void setComponent(int index, double val)
	{
		if (index == 0) x = val;
		else if (index == 1) y = val;
		else z = val;
	}
	
	//colour components
	public float r() { return (float) x; }
	public float g() { return (float) y; }
	public float b() { return (float) z; }
	
	public double x,y,z;
	
	/*Constructors*/
	public Vec3(double x, double y, double z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	//default is (0,0,0)
	public Vec3()
	{
		this(0,0,0);
	}
	
	//set all components to a value
	public Vec3(double val)
	{
		this(val, val, val);
	}
	
	public Vec3(Vec3 point)
	{
		this(point.x, point.y, point.z);
	}
}
