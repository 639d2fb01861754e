/*
 * Hosts the game in a single activity. onCreate works out the device's natural orientation, forces
 * landscape, picks a preferred aspect ratio and logical screen size for the GL view, sets display
 * flags on the shared GameController, loads any saved state and starts the ad server. onPause and
 * onResume stop and restart the view, the orientation listener and the game, in that order. As the
 * GameStateSaver, it stores the controller's toString text as one serialized String in a private
 * file and hands it back through setRestoreString. GameController must be assigned before
 * loadGameState runs, since loading writes into it.
 */
package com.obrevex.spacecarom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.obrevex.library.adserver.AdServer;
import com.obrevex.library.graphics.accelopot.AcceloPot;
import com.obrevex.library.graphics.accelopot.AcceloPotThread;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SpaceCarom extends Activity implements GameStateSaver
{
	GLView glview;
	
	static final int RC_REQUEST = 10001;
	
	private boolean landscapeDevice;
	
	// The game controller.
	private GameController gameController;
	
	private AdServer adServer;
	
    // The name of the file to save the game state to.
    private static final String FILENAME = "SpaceCarom.data";
    
    // AcceloPot for device orientation
    private AcceloPotThread acceloPotThread;
    private AcceloPot acceloPot;
	
    /** Called when the activity is first created. */
    //	-------------------------------------------------------------------------------------------
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        int diswidth, disheight, rot;
        
        // The display is measured before the landscape request so that its size and rotation still
        // describe how the device is being held.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        
        diswidth = display.getWidth();
        disheight = display.getHeight();
        rot = display.getRotation();
        // A portrait-shaped display at rotation 0 or 180 means the device is naturally portrait. A
        // portrait-shaped display at 90 or 270 means it is naturally landscape. For example, a
        // landscape tablet held upright reports rotation 90 with height greater than width, so
        // landscapeDevice becomes true.
        if (disheight > diswidth)
        {
        	if (rot == Surface.ROTATION_0 || rot == Surface.ROTATION_180)
        		landscapeDevice = false;
        	else
        		landscapeDevice = true;
        }
        else
        {
        	if (rot == Surface.ROTATION_0 || rot == Surface.ROTATION_180)
        		landscapeDevice = true;
        	else
        		landscapeDevice = false;
        }
        
        // The sizes are read again after the landscape request, and those later values feed the
        // sizing and the metrics checks below.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        diswidth = display.getWidth();
        disheight = display.getHeight();
        display.getMetrics(metrics);
        int newWidthPixels = metrics.widthPixels;
        int newHeightPixels = metrics.heightPixels;
        rot = display.getRotation();
        
        int width, height;
        // The sides are sorted so that width is always the shorter side and height the longer,
        // whichever way round the display reports them.
        if (diswidth > disheight)
        {
        	width = disheight;
        	height = diswidth;
        }
        else
        {
        	width = diswidth;
        	height = disheight;
        }
    	
        // The thread gets the detected natural orientation, while the shared pot is always set to
        // landscape to match the forced orientation.
        acceloPotThread = new AcceloPotThread(this, landscapeDevice);
        acceloPot = AcceloPot.sharedAcceloPot();
        acceloPot.setLandscape(true);
        acceloPotThread.run();
        
        boolean widescreen = false;
        boolean tallscreen = false;
        // The long side over the short side picks one of three buckets. 1024x768 gives 1.333,
        // which is at most 1.43, so it is widescreen with a 4:3 target and prefwidth 360. 800x480
        // gives 1.667, which is at least 1.63, so it is tallscreen with 1.775 and prefheight 568.
        // 480x320 gives 1.5, which keeps the defaults from Constants.
        float ar = (float) height / width;
        float prefar = 1.5f;
        float prefwidth = Constants.PREF_SCREEN_WIDTH;
        float prefheight = Constants.PREF_SCREEN_HEIGHT;
        if (ar <= 1.43f)
        {
        	prefar = 1.3333334f;
        	prefwidth = 360.0f;
        	widescreen = true;
        }
        else if (ar >= 1.63)
        {
        	prefar = 1.775f;
        	prefheight = 568.0f;
        	tallscreen = true;
        }
        // The view gets the real pixel size together with the preferred ratio and logical size
        // chosen above.
        glview = new GLView(this, width, height, prefar, prefwidth, prefheight);
        setContentView(glview);
        
        gameController = GameController.sharedGameController();
        gameController.setGameStateSaver(this);
        
        gameController.setLcd(true);
        // This uses the metrics from the second read. A reported height below 500 pixels, such as
        // 320 on a 480x320 screen, marks the game as low-res.
        if (metrics.heightPixels < 500)
        {
        	gameController.setLowRes(true);
        }
        
        // Both operands are ints, so the quotient is truncated before the comparison. For example,
        // 1080 pixels at 320 dpi gives 3, which sets big stars but not big screen. A quotient of 4
        // or more gives the reverse.
        if (metrics.heightPixels / metrics.densityDpi > 3.5f)
        {
        	gameController.setBigScreen(true);
        }
        gameController.setUseBigStars(metrics.heightPixels / metrics.densityDpi < 3.5f);
        gameController.setWideScreen(widescreen);
        gameController.setTallScreen(tallscreen);
        // This must come after gameController is assigned and configured, because loading passes
        // the stored string straight into it.
        loadGameState();
        
        
        // Setup ad server
        String rootFileName = "AdsSpaceCarom-";
        // Only the tall bucket gets its own ad list; widescreen and regular screens share the
        // regular file.
        if (tallscreen)
        {
        	rootFileName = rootFileName + "android-tall.txt";
        	adServer = new AdServer("SpaceCarom", rootFileName, this);
        }
        else
        {
        	rootFileName = rootFileName + "android-reg.txt";
        	adServer = new AdServer("SpaceCarom", rootFileName, this);
        }
        adServer.setRefreshAge(86400L);
    	adServer.initialize(getApplicationContext());
    	
    	// The controller keeps a reference to the same ad server that onResume refreshes.
    	gameController.adServer = this.adServer;
    	
    	// While this activity is in front, the volume keys adjust the music stream, which is the
    	// stream the game's audio is expected to use.
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
        Log.d("SpaceCarom", "<<< Activity.onCreate");
    }
    
    
	//	-------------------------------------------------------------------------------------------
	public void onPause()
	{
		super.onPause();
		glview.onPause();
		acceloPotThread.unregisterListener();
		// The game is hard-paused before its sound is shut down.
		pauseAndSaveGameState();
		gameController.shutdownSound();
	}

	
	//	-------------------------------------------------------------------------------------------
	public void onResume()
	{
		super.onResume();
		glview.onResume();
		acceloPotThread.registerListener();
		
		// The controller is fetched again and the saved file reloaded, so every resume restores
		// from whatever the file holds at that moment.
		gameController = GameController.sharedGameController();
		loadGameState();
		adServer.refresh();
		// Keeps the display from sleeping while the game is in the foreground.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	
	//	-------------------------------------------------------------------------------------------
	public void onDestroy()
	{
        super.onDestroy();
	}
	
	
	//	-------------------------------------------------------------------------------------------
	// Called when the activity has determined the result of a user interaction.
    @Override
    protected void onActivityResult(int request, int response, Intent data)
    {
    }
	
	
	//	-------------------------------------------------------------------------------------------
	// Load the game state from a file.
	public void loadGameState()
	{
		try
		{
			// On a first run there is no file, so the FileNotFoundException is ignored and the
			// controller keeps its current state.
			FileInputStream in = getApplicationContext().openFileInput(FILENAME);
    		ObjectInputStream ois = new ObjectInputStream(in);
    		// The file must hold exactly one String, as written by saveGameState. Any other object
    		// type ends in the ClassCastException branch.
    		String restoreString = (String) ois.readObject();
    		ois.close();
    		gameController.setRestoreString(restoreString);
		}
		catch (FileNotFoundException e)
		{
		}
		catch (IOException e)
		{
			Log.e("SpaceCarom", "IOException loadGameState" + e.getMessage());
		}
		catch (ClassNotFoundException e)
		{
			Log.e("SpaceCarom", "ClassNotFoundException " + e.getMessage());
		}
		catch (ClassCastException e)
		{
			Log.e("SpaceCarom", "ClassCastException " + e.getMessage());
		}
	}
	
	
	//	-------------------------------------------------------------------------------------------
	// This is different from the interface 'saveGameState, because it first tells the gameController
	//   that the activity is paused.
	public void pauseAndSaveGameState()
	{
		// Only hard-pauses the controller; this method itself opens no file.
		gameController.hardPauseGame();
	}
	
	
	//	-------------------------------------------------------------------------------------------
	// Save the game state, by passing in the output stream that the state data will be written to.
	public void saveGameState()
	{
		try
		{
			// MODE_PRIVATE replaces the previous file, so only the latest state is kept.
			FileOutputStream out = getApplicationContext().openFileOutput(FILENAME, Context.MODE_PRIVATE);
        	ObjectOutputStream oos = new ObjectOutputStream(out);
        	// The controller's toString output is the whole saved state, and loadGameState hands
        	// the same text back through setRestoreString.
        	oos.writeObject(gameController.toString());
        	oos.close();
		}
	    catch (FileNotFoundException e)
	    {
	    	Log.e("SpaceCarom", "FileNotFoundException on write " + e.getMessage());
	    }
	    catch (IOException e)
	    {
	    	Log.e("SpaceCarom", "IOException saveGameState" + e.getMessage());
	    }
	}
	
	
	//	-------------------------------------------------------------------------------------------
	// Display the web site in external browser
	public void displayWebsite()
	{
		String url = "http://www.game-site.example/";
		Intent websiteIntent = new Intent(Intent.ACTION_VIEW);
		websiteIntent.setData(Uri.parse(url));
		startActivity(websiteIntent);
	}
	
	
	//	-------------------------------------------------------------------------------------------
	// Display the user guide in external browser
	public void displayUserGuide()
	{
		String url = "http://www.game-site.example/userguide.html";
		Intent userGuideIntent = new Intent(Intent.ACTION_VIEW);
		userGuideIntent.setData(Uri.parse(url));
		startActivity(userGuideIntent);
	}
	
	
	//	-------------------------------------------------------------------------------------------
	// Bring up the app in the android market, to let one rate the app.
	public void displayAppInMarket()
	{
		String url = "market://details?id=com.obrevex.spacecarom";
		Intent displayAppIntent = new Intent(Intent.ACTION_VIEW);
		displayAppIntent.setData(Uri.parse(url));
		startActivity(displayAppIntent);
	}
	
	
	//	-------------------------------------------------------------------------------------------
	// Ask the user to rate the game, now, later or never.
	public void displayRateGameAlert()
	{
		// Make sure the alert is run on the UI thread.
		final SpaceCarom carom = this;
		// Dialogs must be built on the UI thread, and this method may be called from the game's
		// own thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(carom);
				builder.setTitle(R.string.rate_game_title);
				builder.setMessage(R.string.rate_game_message);
				builder.setPositiveButton(R.string.rate_game_ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// Save the game state so it doesn't display again, and redirect to the play market
						gameController.neverShowRateAlert = true;
						gameController.saveGameState();
						displayAppInMarket();
					}
				});
				
				builder.setNegativeButton(R.string.rate_game_never, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// Save the game state so it doesn't display again
						gameController.neverShowRateAlert = true;
						gameController.saveGameState();
					}
				});
				
				// "Later" leaves neverShowRateAlert unchanged, so the game may show the alert
				// again.
				builder.setNeutralButton(R.string.rate_game_later, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// Do nothing
					}
				});
	    		
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
		
	}
	
}
