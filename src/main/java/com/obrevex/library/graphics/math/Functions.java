package com.obrevex.library.graphics.math;

public class Functions {
	public static final double EPSILON = 0.0000001;
	public static float lerp(float a, float b, float t)
	{
		// t is not clamped, so lerp(2, 4, 1.5) is 5.
		return a + (b - a) * t;
	}
	public static double lerp(double a, double b, double t)
	{
		return a + (b - a) * t;
	}
	public static Vec2 lerp(Vec2 a, Vec2 b, double t) 
	{
		return a.plus(b.minus(a).times(t));
	}
	public static Vec3 lerp(Vec3 a, Vec3 b, double t) 
	{
		return a.plus(b.minus(a).times(t));
	}
	
	//given min a and max b, find t in value v. If equals a, t = 0, b, t = 1
	public static float inverse_lerp(float a, float b, float value)
	{
		// Equal ends return infinity whatever the value, so relerp then yields infinity or NaN.
		if(a == b) return Float.POSITIVE_INFINITY;
		// Not clamped: a 2, b 4, value 5 gives 1.5.
		return (value - a) / (b - a);
	}
	public static double inverse_lerp(double a, double b, double value)
	{
		if(a == b) return Double.POSITIVE_INFINITY;
		return (value - a) / (b - a);
	}
	
	//given a value within the range [a,b], returns remap of value from [c,d]
	public static double relerp(double froma, double fromb, double toa, double tob, double value)
	{
		//find lerp
		double t = inverse_lerp(froma, fromb, value);
		//remap between c,d
		return lerp(toa, tob, t);
	}
	//solves ax^2 + bx + c = 0
	public double[] quadraticFormula(double a, double b, double c)
	{
		double[] result = new double[2];
		//if a is close to 0, use linear solution
		if(Math.abs(a) < EPSILON)
		{
			result[0] = -c / b;
			result[1] = result[0];
		}
		else
		{
			double inrad = b * b - 4 * a * c;
			//negative = inf
			if(inrad < 0)
			{
				// No real roots is signalled by infinity in both slots, which callers must test
				// for.
				result[0] = Double.POSITIVE_INFINITY;
				result[1] = Double.POSITIVE_INFINITY;
			}
			else
			{
				inrad = Math.sqrt(inrad);
				// Example: a 1, b -3, c 2 gives 2 then 1. For positive a the first root is the
				// larger.
				result[0] = (-b + inrad) / (2 * a);
				result[1] = (-b - inrad) / (2 * a);
			}
		}
		
		return result;
	}
	
	//like clamp in hlsl
	public static float clamp(float a, float b, float value)
	{
		// Expects a <= b. A NaN value passes through unchanged, since every comparison with it
		// fails.
		return value < a ? a : (value > b ? b : value);
	}

	public static double clamp(double a, double b, double value)
	{
		return value < a ? a : (value > b ? b : value);
	}
	
	//returns a smooth [0,1] from [a,b] to use in lerping
	public static double smooth(double a, double b, double val)
	{
		// Both ends are tested before dividing, so a equal to b never divides by zero.
		if(val <= a)
			return 0;
		else if(val >= b)
			return 1;
		else
		{
			double frac = (val - a) / (b - a);
			// Smoothstep curve: frac 0.25 gives 0.15625, frac 0.5 gives 0.5.
			return frac * frac * (3 - 2 * frac);
		}
	}
	
	public static void hsv2rgb(Vec3 hsv, Vec3 result)
	{
		result.set(0);
		//just val when saturation is 0
		float v = (float)hsv.z;
		// Zero saturation is gray, with all three channels equal to v.
		if(hsv.y == 0)
			result.set(v);
		else
		{
			//get the hue, divided into 6 parts, chop sextant with floor and get fractional part
			float h = (float)hsv.x * 6;
			// Hue in [0,1] maps to sextant i and fraction f. Hue 0.25 gives h 1.5, i 1, f 0.5.
			int i = (int) Math.floor(h);
			float f = h - i;
			
			//calculate p, q, t based on my val, the sat, and f;
			float p = v * (1 - (float)hsv.y);
			float q = v * (1 - (float)hsv.y * f );
			float t = v * (1 - (float)hsv.y * (1 - f));
			//result is val, p, q, t rearranged
			switch(i)
			{
			case 6: // hue 1.0 is red again, as hue 0
			case 0:
				result.x = v;
				result.y = t;
				result.z = p;
				break;
			case 1:
				result.x = q;
				result.y = v;
				result.z = p;
				break;
			case 2:
				result.x = p;
				result.y = v;
				result.z = t;
				break;
			case 3:
				result.x = p;
				result.y = q;
				result.z = v;
				break;
			case 4:
				result.x = t;
				result.y = p;
				result.z = v;
				break;
			case 5:
			default:
				//otherwise use v p q
				result.x = v;
				result.y = p;
				result.z = q;
				break;
			}
		}
	}
}
