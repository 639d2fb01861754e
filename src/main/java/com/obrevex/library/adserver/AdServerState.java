/*
 * Holds the parsed ad list, a canvas and a fetch timestamp, and converts them to and from a
 * line-based text format. That format has a timestamp line, one Ad line of key/value tokens per
 * ad, and an AdCanvasBegin…AdCanvasEnd block. Ads whose appName matches this app are dropped on
 * add, and totalWeight sums the kept weights for weighted random picks. Image indices run over the
 * ads, then the canvas.
 */
package com.obrevex.library.adserver;

import com.obrevex.library.util.ScriptLine;
import com.obrevex.library.util.ScriptReader;

import java.util.Random;
import java.util.Vector;

public class AdServerState {
    private String appName;

    private Vector<Ad> ads;
    private int totalWeight;
    private long timestamp;
    private Random random;

    public AdCanvas canvas;

    public AdServerState(String appName) {
        this.appName = appName;

        ads = new Vector<Ad>();
        totalWeight = 0;
        timestamp = 0;
        random = new Random(System.currentTimeMillis());

        canvas = new AdCanvas();
    }

    /**
     * Walks the ads until the running weight passes pick. With weights 3, 1, 2 (total 6), picks
     * 0–2 give ad 0, pick 3 gives ad 1, and picks 4–5 give ad 2. An empty list yields a blank Ad,
     * never null.
     */
    public Ad getRandomAd() {
        Ad ad;
        if (totalWeight <= 0) {
            ad = new Ad();
        } else {
            int pick = random.nextInt(totalWeight);
            int index = 0;
            for (int count = 0; count + ads.get(index).weight <= pick; ++index) {
                count += ads.get(index).weight;
            }
            ad = ads.get(index);
        }
        return ad;
    }

    public void reset() {
        ads.clear();
        totalWeight = 0;
        timestamp = 0;

        canvas.reset();
    }

    public void setTimestamp() {
        timestamp = System.currentTimeMillis();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void addAd(Ad ad) {
        // Ads for this app itself are skipped.
        if (!ad.appName.equals(appName)) {
            ads.add(ad);
            totalWeight += ad.weight;
        }
    }

    public int numAds() {
        return ads.size();
    }

    /**
     * An out-of-range index returns a new blank Ad instead of throwing.
     */
    public Ad getAd(int i) {
        if (i < ads.size()) {
            return ads.get(i);
        } else {
            return new Ad();
        }
    }

    public int numAdImages() {
        int result = ads.size();
        if (!canvas.filename.equals("")) {
            ++result;
        }
        return result;
    }

    /**
     * Any index at or past the ad count returns the canvas.
     */
    public AdImage getAdImage(int i) {
        if (i < ads.size()) {
            return ads.get(i);
        } else {
            return canvas;
        }
    }

    /**
     * Ads are re-added through addAd, so the app filter and totalWeight are reapplied. The Ad
     * objects are shared, while the canvas is a new copy.
     */
    public void copy(AdServerState rhs) {
        reset();

        timestamp = rhs.timestamp;
        for (int i = 0; i < rhs.ads.size(); ++i) {
            addAd(rhs.ads.get(i));
        }

        canvas = new AdCanvas(rhs.canvas);
    }

    public void fromString(String is) {
        // Tokens are split on spaces and tabs.
        ScriptReader sr = new ScriptReader(is, " \t");

        // Parsing replaces all previous contents, including the canvas.
        reset();

        String token;
        while(sr.areMoreLines()) {
            ScriptLine sl = sr.getNextLine();
            token = sl.getFirstToken();
            if (token.equals("timestamp")) {
                timestamp = sl.getNextTokenLong();
            } else if (token.equals("Ad")) {
                Ad ad = new Ad();
                while(sl.areMoreTokens()) {
                    token = sl.getNextToken();
                    if (token.equals("filename")) {
                        ad.filename = sl.getNextToken();
                    } else if (token.equals("app_name")) {
                        ad.appName = sl.getNextToken();
                    } else if (token.equals("url")) {
                        ad.url = sl.getNextToken();
                    } else if (token.equals("weight")) {
                        // A missing weight keeps the default of 1.
                        ad.weight = sl.getNextTokenInt();
                    } else if (token.equals("size")) {
                        ad.size = sl.getNextTokenInt();
                    } else if (token.equals("extra_filename")) {
                        ad.extra.filename = sl.getNextToken();
                    } else if (token.equals("extra_size")) {
                        ad.extra.size = sl.getNextTokenInt();
                    }
                }
                addAd(ad);
            } else if (token.equals("AdCanvasBegin")) {
                // The canvas reads its own lines up to AdCanvasEnd from the same reader.
                canvas.fromScriptReader(sr);
            }
        }
    }

    /**
     * Empty string fields are left out, since a space-split token cannot hold them; parsing then
     * restores their "" defaults. Weight and size are always written.
     */
    public String toString() {
        String result = "";
        result += "timestamp " + timestamp + "\n";
        for (int i = 0; i < ads.size(); ++i) {
            result += "Ad ";
            Ad ad = ads.get(i);
            if (!ad.filename.equals("")) {
                result += " filename " + ad.filename;
            }
            if (!ad.appName.equals("")) {
                result += " app_name " + ad.appName;
            }
            if (!ad.url.equals("")) {
                result += " url " + ad.url;
            }
            if (!ad.extra.filename.equals("")) {
                result += " extra_filename " + ad.extra.filename;
                result += " extra_size " + ad.extra.size;
            }
            result += " weight " + ad.weight;
            result += " size " + ad.size;
            result += "\n";
        }
        result += canvas.toString();
        return result;
    }
}
