/*
 * Draws a rectangle as a four-vertex OpenGL ES 1.1 triangle strip from client arrays mirrored into
 * native-order direct buffers. Each setter edits its float array, copies it into the matching
 * buffer and rewinds the buffer to position 0, so render can hand the buffers straight to GL.
 * Colors are kept premultiplied by alpha, with the plain RGB saved in origColor so that alpha can
 * change later. A static field remembers the last texture bound by any Quad, so repeated binds are
 * skipped.
 */
package com.obrevex.library.graphics.primitives;

import android.opengl.GLES11;

import com.obrevex.library.graphics.rendering.Texture;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A class that draws a textured quad.
 */
public class Quad implements Renderable
{
	private static final int FLOAT_SIZE = 4;
	private static final int NUM_VERTICES = 4;
	/**
	 * Shared by all quads; it holds the last texture bound here. Binds made outside Quad are not
	 * seen, so whoever makes one (texture loading, also after a new context) calls
	 * forgetCurrentTexture.
	 */
	private static int currentTextureName=0;
	
	/** Makes the next quad bind its texture again: no texture has this name. */
	public static void forgetCurrentTexture()
	{
		currentTextureName = Integer.MIN_VALUE;
	}
	
	private FloatBuffer vertexBuffer;
	private FloatBuffer colorBuffer;
	private FloatBuffer textureBuffer;
	
	private float[] vertices;
	private float[] textureCoords;
	private float[] colors;
	/**
	 * Plain RGB for each vertex: the values that setAlpha scales.
	 */
	private float[][] origColor = new float[NUM_VERTICES][3];
		
	private Texture texture;

	private Rectangle bounds;

	private float alpha; // 0.0 (transparent) to 1.0 (opaque)

	private String name;

	private ByteBuffer cbb;

	private ByteBuffer vbb;

	private ByteBuffer tbb;
	
	public Quad(float inMinX, float inMinY, float inMaxX, float inMaxY) {
		vertices = new float[NUM_VERTICES*2];
		colors = new float[NUM_VERTICES*4];
		textureCoords= new float[NUM_VERTICES*2];
		landscape = false;
		alpha = 1.0f;
		bounds = new Rectangle(inMinX,inMinY,inMaxX,inMaxY);
		
		// Each buffer is allocated before the setter that fills it runs, which is why setCorners
		// and setColor come after their allocations.
		vbb = ByteBuffer.allocateDirect(vertices.length * FLOAT_SIZE);
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();
		
		setCorners(inMinX,inMinY,inMaxX,inMaxY);

		cbb = ByteBuffer.allocateDirect(colors.length * FLOAT_SIZE);
		cbb.order(ByteOrder.nativeOrder());
		colorBuffer = cbb.asFloatBuffer();
		// Starts opaque white; this also sets each vertex alpha, which the three-argument setColor
		// reads.
		setColor(1,1,1,1);
		
		tbb = ByteBuffer.allocateDirect(textureCoords.length * FLOAT_SIZE);
		tbb.order(ByteOrder.nativeOrder());
		textureBuffer = tbb.asFloatBuffer();
		// The coordinates stay all zeros until a texture is set.
		textureBuffer.put(textureCoords);
		((Buffer) textureBuffer).position(0);
	}
	
	public Quad() {
		this(0,0,0,0);
	}

	/**
	 * Keeps each vertex's current alpha and premultiplies the new RGB by it, e.g. alpha 0.5 and
	 * red 1 stores 0.5; the alpha field is left as it is.
	 */
	public void setColor(float red, float green, float blue) {
		for(int i=0; i<NUM_VERTICES; i++) {
			origColor[i][0] = red;
			origColor[i][1] = green;
			origColor[i][2] = blue;
			colors[i*4] = colors[i*4+3] * red;
			colors[i*4+1] = colors[i*4+3] * green;
			colors[i*4+2] = colors[i*4+3] * blue;
		}
		colorBuffer.put(colors);
		((Buffer) colorBuffer).position(0);
	}	
	
	public void setColor(float red, float green, float blue, float alpha) {
		for(int i=0; i<NUM_VERTICES; i++) {
			origColor[i][0] = red;
			origColor[i][1] = green;
			origColor[i][2] = blue;
			colors[i*4] = red * alpha;
			colors[i*4+1] = green * alpha;
			colors[i*4+2] = blue * alpha;
			colors[i*4+3] = alpha;
		}
		colorBuffer.put(colors);
		((Buffer) colorBuffer).position(0);
		this.alpha = alpha;
	}

	public void setAlpha(float alpha) {
		for(int i=0; i<NUM_VERTICES; i++) {
			colors[i*4+0] = origColor[i][0] * alpha;
			colors[i*4+1] = origColor[i][1] * alpha;
			colors[i*4+2] = origColor[i][2] * alpha;
			colors[i*4+3] = alpha;
		}
		colorBuffer.put(colors);
		((Buffer) colorBuffer).position(0);
		this.alpha = alpha;
	}

	/**
	 * Changes only the alpha channel and leaves the stored RGB as premultiplied before.
	 */
	public void setAlphaNoPreMult(float alpha) {
		for(int i=0; i<NUM_VERTICES; i++) {
			colors[i*4+3] = alpha;
		}
		colorBuffer.put(colors);
		((Buffer) colorBuffer).position(0);
		this.alpha = alpha;
	}
	
	public float getAlpha() {
		return alpha;
	}
	
	private boolean landscape;
	
	public void setLandscape(boolean inLandscape) {
		landscape = inLandscape;
		refreshTexture();
	}
	
	public void setTexture(Texture inTexture) {
		texture = inTexture;
		refreshTexture();
	}
	
	/**
	 * Vertices come in strip order (minX,minY), (maxX,minY), (minX,maxY), (maxX,maxY). Portrait
	 * gives the low-y vertices maxt. Landscape makes s follow y and t follow x, a quarter turn.
	 * With no texture, the coordinates are left unchanged.
	 */
	private void refreshTexture() {
		if(texture != null) {
			if(landscape) {
				textureCoords[0] = texture.maxs;
				textureCoords[1] = texture.maxt;
				textureCoords[2] = texture.maxs;
				textureCoords[3] = texture.mint;
				textureCoords[4] = texture.mins;
				textureCoords[5] = texture.maxt;
				textureCoords[6] = texture.mins;
				textureCoords[7] = texture.mint;
				textureBuffer.put(textureCoords);
				((Buffer) textureBuffer).position(0);
			} else {
				textureCoords[0] = texture.mins;
				textureCoords[1] = texture.maxt;
				textureCoords[2] = texture.maxs;
				textureCoords[3] = texture.maxt;
				textureCoords[4] = texture.mins;
				textureCoords[5] = texture.mint;
				textureCoords[6] = texture.maxs;
				textureCoords[7] = texture.mint;
				textureBuffer.put(textureCoords);
				((Buffer) textureBuffer).position(0);
			}
		}
	}
	
	/**
	 * Sets the corners of the quad based on the arguments.
	 **/
	public void setCorners( float inMinX, float inMinY, float inMaxX, float inMaxY )
	{
		// Bottom edge, then top edge: with GL_TRIANGLE_STRIP this makes two triangles covering the
		// rectangle. The bounds field keeps the constructor's values.
		vertices[0] = inMinX;
		vertices[1] = inMinY;
		vertices[2] = inMaxX;
		vertices[3] = inMinY;
		vertices[4] = inMinX;
		vertices[5] = inMaxY;
		vertices[6] = inMaxX;
		vertices[7] = inMaxY;
		vertexBuffer.put(vertices);
		((Buffer) vertexBuffer).position(0);
	}

	/**
	 * Translates the quad's corners by the values of the arguments.
	 **/
	public void translateCorners( float x, float y )
	{
		for ( int i=0 ; i<NUM_VERTICES ; i++ ) {
			vertices[i*2] += x;
			vertices[i*2+1] += y;
		}
		vertexBuffer.put(vertices);
		((Buffer) vertexBuffer).position(0);
	}
	
	public void render()
	{
		
		if(texture != null) {
			// The bind is skipped when this texture is the one a Quad bound last.
			if(texture.name != currentTextureName) {
				GLES11.glBindTexture(GLES11.GL_TEXTURE_2D,texture.name);
			
				currentTextureName = texture.name;
			}
		} else {
			// Without a texture, texturing is turned off for this draw only and turned back on
			// afterwards, so GL_TEXTURE_2D is expected to be enabled otherwise.
			GLES11.glDisable(GLES11.GL_TEXTURE_2D);
		}
		
		// Only the array pointers are set here; the vertex, color and texture-coordinate client
		// arrays must already be enabled.
		GLES11.glVertexPointer(2, GLES11.GL_FLOAT, 0, vertexBuffer);
		
		GLES11.glColorPointer(4, GLES11.GL_FLOAT, 0,	colorBuffer);

		GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0,	textureBuffer);


		GLES11.glDrawArrays(GLES11.GL_TRIANGLE_STRIP, 0, NUM_VERTICES);
		
		if(texture == null) {
			GLES11.glEnable(GLES11.GL_TEXTURE_2D);
		}
	}

	public Rectangle getBounds()
	{
		return bounds;
	}

	public void	setFlipbookFrame( int inFrame )
	{
		// Not used for quads
	}

	@Override
	public void setName(String inName)
	{
		name = inName;
	}

	@Override
	public String getName()
	{
		return name;
	}
}
