/*
 * Loads bitmaps into OpenGL ES textures and keeps them in one process-wide table keyed by string,
 * reached through sharedTextureManager. Resource textures are keyed by the decimal resource id,
 * files by their file name, sprite frames by their plist key and created textures by the caller's
 * name. All of these share the same table, so a repeated key replaces the earlier entry. Each
 * loader generates a texture name, binds it, sets min and mag filtering to linear or nearest,
 * uploads pixels and records the s/t range the image actually covers. GL calls must run on the
 * thread holding the current GL context.
 */
package com.obrevex.library.graphics.rendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.opengl.GLES11;
import android.opengl.GLUtils;
import android.util.Log;

import com.obrevex.library.graphics.primitives.Quad;
import com.obrevex.library.util.PlistDictionary;

import java.io.File;
import java.io.IOException;
import java.nio.IntBuffer;
import java.util.Enumeration;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParserException;

public class TextureManager {
	
	private Hashtable<String, Texture> textures;
	
	private static TextureManager singleton = null;
	/**
	 * Creates the single instance lazily on the first call.
	 */
	public static TextureManager sharedTextureManager() {
		if (singleton == null) {
			singleton = new TextureManager();
		}
		
		return singleton;
	}
	
	private TextureManager() {
		textures = new Hashtable<String, Texture>();
	}
	
	public Texture loadImage(Context context, int resource, boolean filtered) {
		return loadImage(context, resource, filtered, false);
	}

	/**
	 * Decodes and uploads the bitmap at its own size and does not add it to the table; width and
	 * height equal sizes and sizet here, so unpadded coordinates span 0 to 1.
	 */
	public Texture loadImage(Context context, int resource, boolean filtered, boolean padded) {
	    // Read in the resource
	    Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resource);
	    
	    int sizex = bmp.getWidth();
	    int sizey = bmp.getHeight();
	    
	    int width = sizex;
	    int height = sizey;

	    Texture newText = new Texture();

	    newText.sizes = sizex;
	    newText.sizet = sizey;

	    newText.width = width;
	    newText.height = height;

	    int[] texnames = new int[1];
	    GLES11.glGenTextures(1, texnames, 0);
	    newText.name = texnames[0];
	    
	    GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, newText.name);
	    Quad.forgetCurrentTexture();

	    if (filtered) {
	        GLES11.glTexParameterx(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
	        GLES11.glTexParameterx(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
	    } else {
	        GLES11.glTexParameterx(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_NEAREST);
	        GLES11.glTexParameterx(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_NEAREST);
	    }

	    GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, bmp, 0);
	    // texImage2D has copied the pixels into GL, so the bitmap is recycled.
	    bmp.recycle();

	    if (padded)
	    {
	        // Padding moves each edge half a texel inward: for a 64-pixel-wide image mins is
	        // 0.5/64, about 0.0078, and maxs is 63.5/64, about 0.992.
	        newText.mins = (float)0.5/(float)width;
	        newText.mint = (float)0.5/(float)height;
	        newText.maxs = ((float)sizex-0.5f)/(float)width;
	        newText.maxt = ((float)sizey-0.5f)/(float)height;
	    }
	    else
	    {
	        newText.mins = 0.0f;
	        newText.mint = 0.0f;
	        newText.maxs = (float)sizex/(float)width;
	        newText.maxt = (float)sizey/(float)height;
	    }

	    return newText;
	}
	
	public Texture loadTexture(Context context, int resource, boolean filtered) {
		return loadTexture(context, resource, filtered, false);
	}
	
	public Texture loadTexture(Context context, int resource, boolean filtered, boolean padded) {
		Texture tex = loadImage(context, resource, filtered, padded);
		
		// Registered under the resource id as a string, so resource 42 is stored under "42", the
		// same key getTexture(int) and unloadTexture(int) build.
		textures.put(resource +"", tex);

		return tex;
	}
	
	public Texture loadDynamicTexture(File dir, String filename, boolean filtered) {
		File file = new File(dir, filename);
		
	    // Read in the resource
		String path = file.getAbsolutePath();
	    Bitmap bmp = BitmapFactory.decodeFile(path);
	    
	    Texture newText = null;
	    // A decode failure is logged and null is returned, with nothing added to the table.
	    if (bmp == null) {
	    	Log.e("FrabjousLibrary","Unable to load dynamic file " + filename);
	    } else {
		    // needed OpenGL texture sizes are powers of two
		    int sizex = bmp.getWidth();
		    int sizey = bmp.getHeight();
		    
		    int width = sizex;
		    int height = sizey;
		    
	        // Rounds up to the next power of two: 300 & 299 is nonzero, so i doubles up to 512;
	        // 256 & 255 is 0, so 256 stays.
	        if (width != 1 && (width & (width-1))!=0) {
	          int i = 1;
	          while ( i < width) i*=2;
	          width = i;
	        }

	        if (height != 1 && (height & (height-1))!=0) {
	           int i = 1;
	           while ( i < height) i*=2;
	           height = i;
	        }
	        
	        // Nearest power of two size for the Canvas
			Bitmap resizedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas can = new Canvas(resizedBitmap);
			can.drawBitmap(bmp, 0f, 0f, null);
			bmp.recycle();
		    
	        newText = new Texture();

		    newText.sizes = sizex;
		    newText.sizet = sizey;
	
		    newText.width = width;
		    newText.height = height;
	
		    int[] texnames = new int[1];
		    GLES11.glGenTextures(1, texnames, 0);
		    newText.name = texnames[0];
		    
		    GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, newText.name);
		    Quad.forgetCurrentTexture();
	
		    if (filtered) {
		        GLES11.glTexParameterx(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
		        GLES11.glTexParameterx(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
		    } else {
		        GLES11.glTexParameterx(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_NEAREST);
		        GLES11.glTexParameterx(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_NEAREST);
		    }
	
		    GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, resizedBitmap, 0);
		    resizedBitmap.recycle();
		    
	        newText.mins = 0.0f;
	        newText.mint = 0.0f;
	        newText.maxs = (float)sizex/(float)width;
	        newText.maxt = (float)sizey/(float)height;
	        
	        // Keyed by file name alone, not the directory, so the same name from two directories
	        // shares one entry.
	        textures.put(filename, newText);
	    }
	    
	    return newText;
	}
		
	public void loadSpriteSheet(Context context, int imgResource, int plistResource, boolean filtered, String name) {
		loadSpriteSheet(context, imgResource, plistResource, filtered, true, name);
	}
	
	/**
	 * The sheet image is registered under its resource id, then each entry in the plist's frames
	 * dictionary becomes a Texture that reuses the sheet's GL name with its own s/t window.
	 */
	public void loadSpriteSheet(Context context, int imgResource, int plistResource, boolean filtered, boolean buffered, String name) {

		Texture sheettex = loadImage(context, imgResource, filtered);
		
		textures.put(imgResource +"", sheettex);
		
		PlistDictionary controlFile = new PlistDictionary();
		try {
			// Parse errors are only printed; the method still goes on to read the frames
			// dictionary.
			controlFile.parseFile(context, plistResource);
		} catch (XmlPullParserException xppe) {
			xppe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		PlistDictionary framesDictionary = controlFile.getDictionary("frames");
		
		Enumeration<String> frameDictionaryKeys = framesDictionary.getDictionaryKeys();
		while (frameDictionaryKeys.hasMoreElements()) {
			String frameDictionaryKey = frameDictionaryKeys.nextElement();
			PlistDictionary frameDictionary = framesDictionary.getDictionary(frameDictionaryKey);
			float x = frameDictionary.getFloat("x");
			float y = frameDictionary.getFloat("y");
			float w = frameDictionary.getFloat("width");
			float h = frameDictionary.getFloat("height");
			
		    Texture tex = new Texture();
		    String texname = frameDictionaryKey;
		    tex.name = sheettex.name;

		    // For frames, width and height hold the frame size in pixels rounded to whole numbers,
		    // not a storage size, and sizes and sizet stay 0.
		    tex.width = Math.round(w);
		    tex.height = Math.round(h);

		    if (buffered)
		    {
		        // inset by half a pixel to avoid bleed
		        tex.mins = (0.5f + x)/sheettex.width;
		        // With x 10 and width 32 on a 256-wide sheet, mins is 10.5/256 and maxs is
		        // 41.5/256, keeping sampling off the neighbouring frame's edge pixels.
		        tex.mint = (0.5f + y)/sheettex.height;
		        tex.maxs = (x+w - 0.5f)/sheettex.width;
		        tex.maxt = (y+h - 0.5f)/sheettex.height;
		    }
		    else
		    {
		        tex.mins = x/sheettex.width;
		        tex.mint = y/sheettex.height;
		        tex.maxs = (x+w)/sheettex.width;
		        tex.maxt = (y+h)/sheettex.height;
		    }
		    
		    textures.put(texname, tex);
		}
	}
	
	public void unloadTexture(String textureName) {
		// The name must be in the table, otherwise tex is null and reading tex.name throws
		// NullPointerException. For a sprite frame this deletes the GL texture its whole sheet
		// shares.
		Texture tex = textures.get(textureName);
		int[] names = { tex.name };
		GLES11.glDeleteTextures(1, IntBuffer.wrap(names));
		textures.remove(textureName);
	}

	public void unloadTexture(int textureResource) {
		unloadTexture(Integer.toString(textureResource));
	}

	public void unloadSpriteSheet(Context context, int imgResource, int plistResource, String name) {

		// delete the sprite sheet texture
		Texture sheettex = textures.get(Integer.toString(imgResource));
		int[] names = { sheettex.name };
		GLES11.glDeleteTextures(1, IntBuffer.wrap(names));
		
		// remove the frame entries listed in the control file
		PlistDictionary controlFile = new PlistDictionary();
		// The plist is parsed again only to learn which frame keys to remove.
		try {
			controlFile.parseFile(context, plistResource);
		} catch (XmlPullParserException xppe) {
			xppe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		PlistDictionary framesDictionary = controlFile.getDictionary("frames");
		
		Enumeration<String> frameDictionaryKeys = framesDictionary.getDictionaryKeys();
		while (frameDictionaryKeys.hasMoreElements()) {
			String frameDictionaryKey = frameDictionaryKeys.nextElement();
			textures.remove(frameDictionaryKey);
		}
		
		// remove the sprite sheet from the hash table
		textures.remove(Integer.toString(imgResource));
	}
	
	public Texture getTexture(int resource) {
		return textures.get(resource +"");
	}

	public Texture getTexture(String texname) {
		return textures.get(texname);
	}

	/**
	 * Allocates an empty RGBA texture of power-of-two size with no pixel data and registers it
	 * under textureName.
	 */
	public Texture createTexture(String textureName, int sizex, int sizey, boolean filtered)
	{
		int width = sizex;
		int height = sizey;

        if (width != 1 && (width & (width-1))!=0) {
          int i = 1;
          while ( i < width) i*=2;
          width = i;
        }

        if (height != 1 && (height & (height-1))!=0) {
           int i = 1;
           while ( i < height) i*=2;
           height = i;
        }

		Texture newText = new Texture();

		newText.sizes = sizex;
		newText.sizet = sizey;

		newText.width = width;
		newText.height = height;

		int[] texnames = new int[1];
		GLES11.glGenTextures(1, texnames, 0);
		newText.name = texnames[0];
		
		GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, newText.name);
		Quad.forgetCurrentTexture();

		if (filtered) {
			GLES11.glTexParameterx(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
			GLES11.glTexParameterx(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
		} else {
			GLES11.glTexParameterx(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_NEAREST);
			GLES11.glTexParameterx(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_NEAREST);
		}

    	GLES11.glTexImage2D(GLES11.GL_TEXTURE_2D, 0, GLES11.GL_RGBA, width, height, 0, GLES11.GL_RGBA, GLES11.GL_UNSIGNED_BYTE, null);

    	// t coordinates are flipped vertically
    	newText.mins = 0;
    	// A 300 by 200 request gets 512 by 256 storage, mins 0, maxs 300/512 = 0.5859, mint
    	// 200/256 = 0.78125 and maxt 0.
    	newText.mint = (float)sizey/(float)height;
    	newText.maxs = (float)sizex/(float)width;
    	newText.maxt = 0.0f;
    	
    	textures.put(textureName, newText);
    	
    	return newText;
	}
	
	public void populateFlipbookTextures(Texture[] flipbook, int numFrames, String format)
	{
		// flipbook needs at least numFrames slots. Each slot gets the entry whose key is format
		// filled with the frame index, or null if no such key exists; for example "walk%02d.png"
		// with 3 gives "walk03.png".
		for (int i = 0; i < numFrames; i++ )
		{
			String filename = String.format(format, i);
			flipbook[i] = getTexture(filename);
		}
	}
}
