/*
 * Flattens an XML stream, read as UTF-8, into a map from element name to its text, passing over
 * the wrapper elements named by DIANPING and AUTHS. The parser walks the events once: a
 * non-wrapper start tag sets the current key, a text event sets the current value, and a
 * non-wrapper end tag stores the pair.
 */
package com.zalvatec.android.modules.user.utils;

import android.util.Xml;

import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class SwitchParseUtil {
    private static final String DIANPING = "dianpin";
    private static final String AUTHS = "auths";
    private static final String CODE_SCHEME = "UTF-8";



    /**
     * For input <auths><a>1</a><b/></auths> the result is {a=1, b=""}. A name that appears twice
     * keeps the value from its last closing tag, because HashMap.put overwrites.
     */
    public static HashMap<String, String> parse(InputStream is) throws Exception {
        HashMap<String,String> hashmap = null;
        XmlPullParser pullParser = Xml.newPullParser();
        pullParser.setInput(is, CODE_SCHEME);
        int eventType = pullParser.getEventType();
        String key = "";
        String value = "";
        while(eventType != XmlPullParser.END_DOCUMENT){
            switch (eventType) {
            case XmlPullParser.START_DOCUMENT:
                hashmap = new HashMap<String,String>();
                break;
            case XmlPullParser.START_TAG:
                if(!pullParser.getName().equals(DIANPING) && !pullParser.getName().equals(AUTHS)){
                    key = pullParser.getName();
                    // Resetting here keeps an empty element from inheriting whitespace or text
                    // read before its start tag.
                    value = "";
                }
                break;
            case XmlPullParser.END_TAG:
                if(!pullParser.getName().equals(DIANPING) && !pullParser.getName().equals(AUTHS)){
                    // Stores the text seen since the most recent non-wrapper start tag (empty if
                    // none) under that tag.
                    hashmap.put(key, value);
                }
                break;
            case XmlPullParser.TEXT:
                value = pullParser.getText();
                break;
            }
            eventType = pullParser.next();
        }
        return hashmap;
    }
}
