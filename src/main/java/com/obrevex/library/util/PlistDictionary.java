package com.obrevex.library.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Parses a plist resource file and keeps its dictionaries, reals and integers. */
public class PlistDictionary {
	/**
	 * Only dict, real and integer values are kept, each in its own table, so one key can hold a
	 * value in more than one table. Strings, booleans, arrays and other tags are dropped.
	 */
	private Hashtable<String, PlistDictionary> dictionaries;
	private Hashtable<String, Float> reals;		// for the real and integer tags.
	private Hashtable<String, Integer> integers;
	
	public PlistDictionary()
	{
		super();
		dictionaries = new Hashtable<String, PlistDictionary>();
		reals = new Hashtable<String, Float>();
		integers = new Hashtable<String, Integer>();
	}
	
	/** Parses a plist file.  Place the file in /res/xml/ and refer to it using its R.xml id.
	 * @param context the applications context.
	 * @param plistResource the res.xml reference id.
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public void parseFile(Context context, int plistResource) throws XmlPullParserException, IOException
	{
		Resources res = context.getResources();
		boolean inPlist = false;
		
		XmlResourceParser xml = res.getXml(plistResource);
		
		try {
			// Iterate through the events.
			xml.next();
			int eventType = xml.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				// At the start of a tag <tag>, check whether it opens the plist or a dictionary.
				if (eventType == XmlPullParser.START_TAG) 
				{
					String tag = xml.getName();
				
					// right now, if a plist is spotted, declare we are within it.
					if (tag.equals("plist")) inPlist = true;
				
					// parseDict reads through the matching </dict> and stores into this instance. A
					// second top-level dict merges into the same tables, and later keys replace
					// earlier ones.
					if (inPlist && tag.equals("dict")) parseDict(xml);
				}
				else if (eventType == XmlPullParser.END_TAG)
				{
					String tag = xml.getName();
					if (tag.equals("plist")) inPlist = false;
				}
			
				eventType = xml.next();
			} // end while
		} finally {
			xml.close();
		}
	}
		
	/** Recursively parses all of the plist's <dict> sections. */
	private void parseDict(XmlResourceParser xml) throws XmlPullParserException, IOException
	{
		boolean done = false;
		String currentTag = "";					// the current tag.
		String currentKey = "";					// keep track of keys so we can match their values.
		
		// Moves past the <dict> start tag the caller just read. Without this step, the loop would
		// see that tag again and recurse forever.
		xml.next();
		int eventType = xml.getEventType();
		
		while (done == false && eventType != XmlPullParser.END_DOCUMENT) {

			// At the start of a tag <tag>, either descend into a nested dictionary or remember the tag.
			if (eventType == XmlPullParser.START_TAG)
			{
				String tag = xml.getName();
				
				if (tag.equals("dict"))
				{
					PlistDictionary newplist = new PlistDictionary();
					// The recursive call returns after the nested </dict>, so this loop resumes
					// after it. The nested dictionary is filed under the key read before it.
					newplist.parseDict(xml);
					dictionaries.put(currentKey, newplist);
				}
				else {
					currentTag = tag;
				}
			}
			else if (eventType == XmlPullParser.END_TAG)
			{
				String tag = xml.getName();
				if (tag.equals("dict"))
				{
					return;
				}
			}
			else if (eventType == XmlPullParser.TEXT)
			{
				if (currentTag.equals("key"))
				{
					currentKey = xml.getText();
				}
				
				// Values are stored under the most recently read key.
				if (currentTag.equals("real"))
				{
					// A malformed number throws an unchecked NumberFormatException, which leaves
					// parseFile uncaught.
					reals.put(currentKey, Float.parseFloat(xml.getText()));
				}
				if (currentTag.equals("integer"))
				{
					integers.put(currentKey, Integer.parseInt(xml.getText()));
				}
			}

			eventType = xml.next();
		} // end while
	}
	
	/** Gets an enumeration of the dictionary keys. */
	public Enumeration<String> getDictionaryKeys()
	{
		// Hashtable gives its keys in no fixed order.
		return dictionaries.keys();
	}
	
	/** Gets the dictionary at the key. */
	public PlistDictionary getDictionary(String key)
	{
		return dictionaries.get(key);
	}
	
	/** Gets the float that has the specified key. */
	public float getFloat(String key)
	{
		// A key that is absent unboxes null and throws NullPointerException. The same holds for
		// getInt.
		return reals.get(key).floatValue();
	}
	
	/** Gets the int that has the specified key. */
	public int getInt(String key)
	{
		return integers.get(key).intValue();
	}
}
