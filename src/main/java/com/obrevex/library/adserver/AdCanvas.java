/*
 * Holds a canvas image with its pixel size and a list of clickable regions. fromScriptReader reads
 * a header line of key/value tokens, then one AdRegion line per region until an AdCanvasEnd line.
 * toString writes the same line layout, starting with the AdCanvasBegin tag that
 * AdServerState.fromString looks for before handing the reader to this class.
 */
package com.obrevex.library.adserver;

import com.obrevex.library.util.ScriptLine;
import com.obrevex.library.util.ScriptReader;

import java.util.Vector;

public class AdCanvas extends AdImage {

    public int width;
    public int height;

    public Vector<AdRegion> regions;

    public AdCanvas() {
        super();

        regions = new Vector<AdRegion>();
    }

    /**
     * The region list is a new Vector, but the AdRegion objects in it are shared with rhs.
     */
    public AdCanvas(AdCanvas rhs) {
        super(rhs);

        width = rhs.width;
        height = rhs.height;
        regions = new Vector<AdRegion>();
        for (AdRegion region : rhs.regions) {
            regions.add(region);
        }
    }

    /**
     * Only the regions and filename are cleared; width, height and size keep their old values.
     */
    public void reset() {
        regions.clear();
        filename = "";
    }

    /**
     * Expects the reader's current line to be the canvas header, and advances the same reader, so
     * the caller resumes after the block.
     */
    public void fromScriptReader(ScriptReader sr) {
        if (sr.areMoreLines()) {
            regions.clear();
            filename = "";

            ScriptLine sl = sr.getThisLine();
            // The first token is the line's tag, read only to move past it. Unknown keys are
            // skipped one token at a time, so a key/value pair such as "foo 5" is passed over
            // harmlessly.
            String token = sl.getFirstToken();
            while (sl.areMoreTokens()) {
                token = sl.getNextToken();
                if (token.equals("filename")) {
                    filename = sl.getNextToken();
                } else if (token.equals("size")) {
                    size = sl.getNextTokenInt();
                } else if (token.equals("width")) {
                    width = sl.getNextTokenInt();
                } else if (token.equals("height")) {
                    height = sl.getNextTokenInt();
                }
            }

            // Lines that are neither AdRegion nor AdCanvasEnd are ignored. If the input ends
            // without AdCanvasEnd, every region read up to that point is kept.
            while (sr.areMoreLines()) {
                sl = sr.getNextLine();
                token = sl.getFirstToken();
                if (token.equals("AdCanvasEnd")) {
                    // Stops on the end marker so the caller's loop reads the lines after the
                    // block.
                    return;
                } else if (token.equals("AdRegion")) {
                    AdRegion region = new AdRegion();
                    while (sl.areMoreTokens()) {
                        token = sl.getNextToken();
                        if (token.equals("url")) {
                            region.url = sl.getNextToken();
                        } else if (token.equals("x")) {
                            region.x = sl.getNextTokenInt();
                        } else if (token.equals("y")) {
                            region.y = sl.getNextTokenInt();
                        } else if (token.equals("width")) {
                            region.width = sl.getNextTokenInt();
                        } else if (token.equals("height")) {
                            region.height = sl.getNextTokenInt();
                        }
                    }
                    regions.add(region);
                }
            }
        }
    }

    @Override
    public String toString() {
        String result = "";
        result += "AdCanvasBegin";
        result += " filename " + filename;
        result += " size " + size;
        result += " width " + width;
        result += " height " + height;
        result += "\n";
        for (AdRegion region : regions) {
            result += "AdRegion ";
            if (region.url != "") {
                result += " url " + region.url;
            }
            result += " x " + region.x;
            result += " y " + region.y;
            result += " width " + region.width;
            result += " height " + region.height;
            result += "\n";
        }
        result += "AdCanvasEnd\n";
        return result;
    }
}
