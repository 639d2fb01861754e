package com.obrevex.library.graphics.math;

//The Ran RNG

public class UniformRandom {
	public long u, v, w;
	
	/** seeds the Ran */
	public UniformRandom(long seed)
	{
		reseed(seed);
	}
	
	public UniformRandom()
	{
		reseed(0);
	}
	
	/** reseeds the generator */
	public void reseed(long seed)
	{
		// The same seed always gives the same sequence. The steps between assignments mix the seed
		// into all three state words.
		v = 4101842887655102017L;
		w = 1;
		u = v^seed;
		getInt64();
		v = u;
		getInt64();
		w = v;
		getInt64();
	}
	
	/**  generate all long numbers */
	public long getInt64()
	{
		u = u * 2862933555777941757L + 7046029254386353087L;
		v ^= v >> 17;
		v ^= v << 31;
		v ^= v >> 8;
		w = 4294957665L * (w & 0xffffffffL) + (w >>> 32);
		long x = u ^ (u << 21);
		x ^= x >> 35;
		x ^= x << 4;
		// Non-negative except for Long.MIN_VALUE, which Math.abs returns unchanged.
		return Math.abs((x + v) ^ w); 
	}
	
	/** generates a double in [0, 1] */
	public double getDouble()
	{
		return 1.0842021724855044e-19 * getInt64();
	}
	
	/** generate int 0..max-1 */
	public int getInt(int max)
	{
		return (int)(getDouble() * max);
	}
	
	/** all ints */
	public int getInt()
	{
		// Keeps only the low 32 bits, so the result can be negative.
		return (int)getInt64();
	}
}
