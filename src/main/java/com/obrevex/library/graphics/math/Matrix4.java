package com.obrevex.library.graphics.math;

//Matrix mostly used for transformation, doesn't support division, transposition is easy though
public class Matrix4 {
	//calculate index from row, column
	static int index(int x, int y)
	{
		// Row-major with x as the row, so index(1,2) is 6.
		return x*4+y;
	}
	
	private double[] m;
	
	public Matrix4()
	{
		m = new double[16];
		identity();
	}
	
	/**
	 * Copies the 16 values, so later changes to rhs do not affect this matrix.
	 */
	public Matrix4(Matrix4 rhs)
	{
		m = new double[16];
		for(int i = 0; i < 16; ++i)
			m[i] = rhs.m[i];
	}
	
	public void set(Matrix4 rhs)
	{
		for(int i = 0; i < 16; ++i)
			m[i] = rhs.m[i];
	}
	//make identity matrix
	public void identity()
	{
		// Indices 0, 5, 10 and 15 are the diagonal, hence i % 5.
		for(int i = 0; i < 16; ++i)
			if(i % 5 == 0)
				m[i] = 1;
			else
				m[i] = 0;
	}
	
	/**
	 * Returns this * rhs. Points are row vectors, so a.times(b) applies a first, then b.
	 */
	public Matrix4 times(Matrix4 rhs)
	{
		Matrix4 result = new Matrix4();
		
		for(int i = 0; i < 4; ++i)
			for(int j = 0; j < 4; ++j)
			{
				double accum = 0;
				//go horizontally row i, column j
				for(int k =  0; k < 4; ++k)
				{
					//dot product
					accum += this.m[index(i,k)]*rhs.m[index(k,j)];
				}
				//set result in row i col j
				result.m[index(i,j)] = accum;
			}
		
		return result;
	}
	//4x4 times a 3 vector
	public Vec3 times(Vec3 point)
	{
		// Treats the point as a row vector with w = 1. The fourth column is ignored, so there is
		// no perspective divide.
		Vec3 result = new Vec3();
		
		for(int j = 0; j < 3; ++j)
		{
			double accum = 0;
			accum += point.x * m[index(0,j)];
			accum += point.y * m[index(1,j)];
			accum += point.z * m[index(2,j)];
			accum += m[index(3,j)];
			result.setComponent(j, accum);
		}
		
		return result;
	}
	//extremely important transformation matrices
	public static Matrix4 translate(double x, double y, double z)
	{
		// Translation sits in row 3 because points are row vectors multiplied on the left.
		Matrix4 result = new Matrix4();
		
		//set last row of matrix to x, y, z
		result.m[index(3,0)] = x;
		result.m[index(3,1)] = y;
		result.m[index(3,2)] = z;
		
		return result;
	}
	
	public static Matrix4 scale(double uniform)
	{
		Matrix4 result = new Matrix4();
		
		//set main diagonal to uniform value
		result.m[index(0,0)] = uniform;
		result.m[index(1,1)] = uniform;
		result.m[index(2,2)] = uniform;
		
		return result;
	}
	
	public static Matrix4 scale(double x, double y, double z)
	{
		Matrix4 result = new Matrix4();
		
		//main diagonal is xyz
		result.m[index(0,0)] = x;
		result.m[index(1,1)] = y;
		result.m[index(2,2)] = z;
		
		return result;
	}
	
	/**
	 * Turns y toward z, with the same sign layout as rotateAboutZ.
	 */
	public static Matrix4 rotateAboutX(double radians)
	{
		Matrix4 result = new Matrix4();
		
		//main diagonal is 1, except for y,z, which hold cosines
		result.m[index(1,1)] = result.m[index(2,2)] = Math.cos(radians);
		//sins
		result.m[index(1,2)] = Math.sin(radians);
		result.m[index(2,1)] = -Math.sin(radians);
		
		return result;
	}
	
	/**
	 * Turns z toward x.
	 */
	public static Matrix4 rotateAboutY(double radians)
	{
		Matrix4 result = new Matrix4();
		
		//same but with x and z
		result.m[index(0,0)] = result.m[index(2,2)] = Math.cos(radians);
		//sins
		result.m[index(2,0)] = Math.sin(radians);
		result.m[index(0,2)] = -Math.sin(radians);
		
		return result;
	}
	
	/**
	 * Turns x toward y: pi/2 radians maps (1,0,0) to (0,1,0).
	 */
	public static Matrix4 rotateAboutZ(double radians)
	{
		Matrix4 result = new Matrix4();
		
		//not rotating z
		result.m[index(0,0)] = result.m[index(1,1)] = Math.cos(radians);
		//sins
		result.m[index(0,1)] = Math.sin(radians);
		result.m[index(1,0)] = -Math.sin(radians);
		
		return result;
	}
	
	//transposing means swapping rows with columns
	void transpose()
	{
		// Visits only the six pairs above the diagonal. Visiting every pair would swap each one
		// back.
		for(int i = 0; i < 3; ++i)
			for(int j = i + 1; j < 4; ++j)
			{
				//swap i, j with j, i
				double temp = m[index(j,i)];
				m[index(j,i)] = m[index(i,j)];
				m[index(i,j)] = temp;
			}
	}
	
	void setRowCol(int row, int col, double value)
	{
		m[index(row,col)] = value;
	}
	
	double getRowCol(int row, int col)
	{
		return m[row * 4 + col];
	}
	
	public String toString()
	{
		String result = "";
		for(int i = 0; i < 4; ++i)
		{
			//each row
			for(int j = 0; j < 4; ++j)
			{
				//each element
				result += m[index(i,j)];
				result += " ";
			}
			//next line
			result += "\n";
		}
		return result;
	}

}
