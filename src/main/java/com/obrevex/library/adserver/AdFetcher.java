/*
 * Downloads ads in the background. It fetches a state text file from the server's base URL, parses
 * it into its own AdServerState, then saves each listed image, and each ad's extra file, into dir
 * when the local copy is missing or force is set. onPostExecute stores the result in somethingNew.
 * AdServer polls hasSomethingNew, takes getState, and after saving calls somethingNewGotten.
 */
package com.obrevex.library.adserver;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class AdFetcher extends AsyncTask<Void, Void, Boolean> {
    private AdServerState state;
    private String stateFilename;
    private File dir;
    private boolean somethingNew;
    private boolean force = false;

    /**
     * Read from the adserver.url system property, falling back to the default. File names are
     * appended directly, so the base must end with a slash.
     */
    private static final String AD_SERVER_URL = System.getProperty("adserver.url", "http://www.adserver.example/FAAS/");

    public AdFetcher(String appName, String fileName, File dir) {
        state = new AdServerState(appName);
        this.stateFilename = fileName;
        this.dir = dir;
    }

    public void setDir(File dir) {
        this.dir = dir;
    }

    /**
     * Handing out the state also clears the new-data flag.
     */
    synchronized public AdServerState getState() {
        somethingNew = false;
        return state;
    }

    synchronized public boolean hasSomethingNew() {
        return somethingNew;
    }

    synchronized public void somethingNewGotten() {
        somethingNew = false;
    }

    public void setForce(boolean val) {
        force = val;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The boolean goes to onPostExecute, which Android runs on the UI thread. A cancelled task
        // gets onCancelled instead, so the flag stays unchanged.
        return new Boolean(fetchAds());
    }

    @Override
    protected void onPostExecute(Boolean result) {
        somethingNew = result.booleanValue();
    }

    /**
     * Returns true only if the state file and every needed download succeeded. A failed image or
     * extra does not stop the later ones.
     */
    public boolean fetchAds() {
        boolean success = true;
        String statefile = "";

        // Read state file from server.
        if (dir == null) {
            // Without a directory nothing is fetched, and state keeps its empty contents.
            success = false;
        } else{
            try {
                URL url = new URL(AD_SERVER_URL + stateFilename);
                BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
                String inputLine;
                try {
                    while ((inputLine = in.readLine()) != null) {
                        // Lines are rejoined with "\n" so the parser sees the original line
                        // structure.
                        statefile += inputLine + "\n";
                    }
                } finally {
                    in.close();
                }
            } catch (MalformedURLException e) {
                Log.e("Quintgel", "MalformedURLException");
                success = false;
            } catch (IOException e) {
                Log.e("Quintgel", "IOException in AdFetcher");
                e.printStackTrace();
                success = false;
            }
        }

        if (success) {
            state.fromString(statefile);

            // Read images from server, put in dir.
            for (int i = 0; i < state.numAdImages(); ++i) {
                if (isCancelled()) {
                    // Cancelling leaves the parsed state in place but skips setting the timestamp.
                    return false;
                }

                String imageName = state.getAdImage(i).filename;
                // dir is not part of the text format, so it is attached here for later readers of
                // each image.
                state.getAdImage(i).dir = dir;
                File imageFile = new File(dir, imageName);
                // Canonical paths reject names like "../x" that would land outside dir.
                if (!isInsideDir(imageFile)) {
                    Log.e("Quintgel", "Invalid image filename in AdFetcher");
                    success = false;
                } else if (!imageFile.exists() || force) {
                    // Fetch.
                    try {
                        URL url = new URL(AD_SERVER_URL + imageName);
                        URLConnection ucon = url.openConnection();

                        InputStream is = ucon.getInputStream();
                        BufferedInputStream bis = new BufferedInputStream(is);
                        ByteArrayBuffer baf = new ByteArrayBuffer(state.getAdImage(i).size);
                        int current = 0;
                        try {
                            while ((current = bis.read()) != -1) {
                                baf.append((byte) current);
                            }
                        } finally {
                            bis.close();
                        }

                        // Only a download of exactly the declared byte count is written. For
                        // example, size 2048 with 2000 bytes received writes nothing and marks
                        // failure.
                        if (baf.length() == state.getAdImage(i).size) {
                            // Save to file.
                            FileOutputStream out = new FileOutputStream(imageFile);
                            try {
                                out.write(baf.toByteArray());
                            } finally {
                                out.close();
                            }
                        } else {
                            success = false;
                        }
                    } catch (MalformedURLException e) {
                        Log.e("Quintgel", "MalformedURLException");
                        success = false;
                    } catch (IOException e) {
                        Log.e("Quintgel", "IOException in AdFetcher");
                        e.printStackTrace();
                        success = false;
                    }
                }

                // Ad extra support.
                if (i < state.numAds() && state.getAd(i).extra != null && !state.getAd(i).extra.filename.equals("")) {
                    String extraName = state.getAd(i).extra.filename;
                    state.getAd(i).extra.dir = dir;
                    File extraData = new File(dir, extraName);
                    String extraString = "";
                    if (!isInsideDir(extraData)) {
                        Log.e("Library", "Invalid extra filename in AdFetcher");
                        success = false;
                    } else if (!extraData.exists() || force) {
                        // Fetch.
                        try {
                            URL url = new URL(AD_SERVER_URL + extraName);
                            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
                            String inputLine;
                            try {
                                while ((inputLine = in.readLine()) != null) {
                                    extraString += inputLine + "\n";
                                }
                            } finally {
                                in.close();
                            }
                            // Save to file.
                            FileOutputStream out = new FileOutputStream(extraData);
                            // The extra is stored as a serialized Java String, not raw text, so it
                            // must be read back with ObjectInputStream.
                            ObjectOutputStream oos = new ObjectOutputStream(out);
                            oos.writeObject(extraString);
                            out.close();
                        } catch (MalformedURLException e) {
                            Log.e("Library", "MalformedURLException");
                            success = false;
                        } catch (IOException e) {
                            Log.e("Library", "IOException in AdFetcher");
                            e.printStackTrace();
                            success = false;
                        }
                    }
                }

            }

            // The timestamp is set whenever the state file was read, even if some image downloads
            // failed.
            state.setTimestamp();
        }

        return success;
    }

    /**
     * True for dir itself or anything below it, after resolving ".." and links. For example,
     * "../x" under /d/FAAS resolves to /d/x and fails. Any IOException counts as outside.
     */
    private boolean isInsideDir(File file) {
        try {
            String basePath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
