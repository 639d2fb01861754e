/*
 * Gives the app its ads. initialize loads the last saved state from a serialized String in the
 * app-private FAAS directory. refresh starts an AdFetcher when that state is older than refreshAge
 * or force is set. Each getter first merges a finished fetch into the live state and writes it
 * back to disk. initialize must run before refresh or cleanup, since both use dir.
 */
package com.obrevex.library.adserver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class AdServer {
    public static final String AD_SERVER_DIRNAME = "FAAS";
    private static final String STATE_FILENAME = "AdServerState.txt";
    /**
     * 7 days × 24 h × 3600 s × 1000 ms = 604800000.
     */
    private static final long AD_SERVER_REFRESH_AGE = 604800000; // One week

    private String appName;
    private String stateFilename;
    private Activity activity;
    private AdFetcher fetcher;
    private AdServerState state;
    private File dir;
    private File statefile;
    private long refreshAge;
    private boolean force = false;

    public AdServer(String appName, String stateFilename, Activity activity) {
        this.appName = appName;
        this.stateFilename = stateFilename;
        this.activity = activity;
        state = new AdServerState(appName);
        refreshAge = AD_SERVER_REFRESH_AGE;
        fetcher = null;
    }

    public void setRefreshAge(long value) {
        refreshAge = value;
    }

    /**
     * getDir creates the directory when it does not exist yet.
     */
    public void initialize(Context context) {
        dir = context.getDir(AD_SERVER_DIRNAME, Context.MODE_PRIVATE);

        statefile = new File(dir, AdServer.STATE_FILENAME);
        String statefileString = "";
        // A missing or unreadable file leaves state empty with timestamp 0, so the next refresh
        // always fetches.
        if (statefile.exists()) {
            try {
                FileInputStream fis = new FileInputStream(statefile);
                ObjectInputStream ois = new ObjectInputStream(fis);
                statefileString = (String)ois.readObject();
                ois.close();
            } catch (IOException e) {
                Log.e("FrabjousLibrary", "IOException in AdServer");
            } catch (ClassNotFoundException e) {
                Log.e("FrabjousLibrary", "ClassNotFoundException " + e.getMessage());
            } catch (ClassCastException e) {
                Log.e("FrabjousLibrary", "ClassCastException " + e.getMessage());
            }
            if (!statefileString.equals("")) {
                state.fromString(statefileString);
                // The text form carries no directory, so each image, including the canvas, gets
                // dir again.
                for (int i = 0; i < state.numAdImages(); ++i) state.getAdImage(i).dir = dir;
            }
        }
    }

    public void setForce(boolean val) {
        force = val;
    }

    public Ad getAd() {
        checkForSomethingNew();
        return state.getRandomAd();
    }

    public AdCanvas getAdCanvas() {
        checkForSomethingNew();
        return state.canvas;
    }

    public String getAdCanvasImageFilename() {
        checkForSomethingNew();
        if (!state.canvas.filename.equals("")) {
            return state.canvas.filename;
        }
        return "";
    }

    /**
     * state.copy replaces the live ads and canvas with the fetcher's. The result is saved in the
     * same serialized-String form that initialize reads.
     */
    private void checkForSomethingNew() {
        boolean somethingNew = false;
        if (fetcher != null) {
            somethingNew = fetcher.hasSomethingNew();
        }
        if (somethingNew) {
            state.copy(fetcher.getState());
            // Write state file to internal.
            try {
                FileOutputStream out = new FileOutputStream(statefile);
                ObjectOutputStream oos = new ObjectOutputStream(out);
                oos.writeObject(state.toString());
                out.close();
                fetcher.somethingNewGotten();
            } catch (FileNotFoundException e) {
                Log.e("SpaceCarom", "FileNotFoundException on write " + e.getMessage());
            } catch (IOException e) {
                Log.e("SpaceCarom", "IOException " + e.getMessage());
            }

        }
    }
    public void refresh() {
        // A timestamp of 0 makes the age huge, so a never-fetched state always triggers a
        // download.
        long age = System.currentTimeMillis() - state.getTimestamp();
        if (age > refreshAge || force) {
            // Files not named by the current state are deleted before the new fetch starts.
            cleanup();
            fetcher = new AdFetcher(appName, stateFilename, dir);
            fetcher.setForce(force);
            fetcher.execute();
        }
    }

    /**
     * Keeps the state file and any file named as an image or extra in the current state, and
     * deletes everything else in dir. For the canvas index, getAd returns a blank Ad, so only the
     * canvas filename matches there.
     */
    public void cleanup() {
        String[] files = dir.list();
        String thisfile;
        for (int i = 0; i < files.length; ++i) {
            thisfile = files[i];
            if (thisfile.equals(AdServer.STATE_FILENAME)) {
                continue;
            }
            boolean outdated = true;
            for (int j = 0; j < state.numAdImages(); ++j) {
                if (thisfile.equals(state.getAdImage(j).filename) || thisfile.equals(state.getAd(j).extra.filename)) {
                    outdated = false;
                }
            }
            if (outdated) {
                // Delete file.
                File toDelete = new File(dir, thisfile);
                toDelete.delete();
            }
        }
    }

    /**
     * fetchAds checks isCancelled between images, so an image already in progress may still finish
     * first.
     */
    public void cancelRefresh() {
        if (fetcher != null) {
            fetcher.cancel(true);
        }
    }

    public void followAd(String url) {
        Intent openBrowser = new Intent(android.content.Intent.ACTION_VIEW);
        openBrowser.setData(Uri.parse(url));
        activity.startActivity(openBrowser);
    }
}
