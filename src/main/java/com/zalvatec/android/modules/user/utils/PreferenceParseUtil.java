/*
 * Turns an XML stream of nested array, dict, key and string elements into PreferenceBean nodes and
 * returns the root's contents. One pass over pull-parser events moves two cursors: the parent
 * under which each new dict is created, and the node whose title and code are being filled. A
 * key's text picks which field the following string sets; an array opened inside a dict makes that
 * dict the parent of the dicts nested in it, and closing the array steps back up.
 */
package com.zalvatec.android.modules.user.utils;

import android.util.Xml;

import com.zalvatec.android.modules.user.entity.PreferenceBean;

import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class PreferenceParseUtil {
	private static final String STRING = "string";
	private static final String CODE = "code";
	private static final String ARRAY = "array";
	private static final String DICT = "dict";
	private static final String KEY = "key";
	private static final String TITLE = "title";
	private static final String CODE_SCHEME = "UTF-8";
	private static final int TITIL_INT = 1;
	private static final int CODE_INT = 2;
	
	public static List<PreferenceBean> parse(InputStream is) throws Exception {
		PreferenceBean rootPreferenceBean = new PreferenceBean();
		PreferenceBean curParentPreferenceBean = null; 
		PreferenceBean curEditPreferenceBean = null; 
		int curFeild = 0;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, CODE_SCHEME);
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				curParentPreferenceBean = rootPreferenceBean;
				curEditPreferenceBean = null;
				break;
			case XmlPullParser.START_TAG:
				if (parser.getName().equals(ARRAY)) {
					// An array seen with no dict in progress, such as the outermost one, keeps the
					// current parent.
					if (curEditPreferenceBean != null) {
						curParentPreferenceBean = curEditPreferenceBean;
					}
				} else if (parser.getName().equals(DICT)) {
					curEditPreferenceBean = new PreferenceBean(curParentPreferenceBean);
				} else if (parser.getName().equals(KEY)) {
					parser.next();
					if (parser.getText().equals(TITLE)) {
						curFeild = TITIL_INT;
					} else if (parser.getText().equals(CODE)) {
						curFeild = CODE_INT;
					}
				} else if (parser.getName().equals(STRING)) {
					parser.next();
					String content = parser.getText();
					switch (curFeild) {
					case TITIL_INT:
						curEditPreferenceBean.setTitle(content);
						break;
					case CODE_INT:
						curEditPreferenceBean.setCode(content);
						break;
					default:
						break;
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if (parser.getName().equals(ARRAY)) {
					// The root has no parent, so closing the outermost array leaves the root as
					// parent; otherwise the enclosing dict becomes the edited node again, so keys
					// after the nested array still fill it.
					if (curParentPreferenceBean.getParent() != null) {
						curEditPreferenceBean = curParentPreferenceBean;
						curParentPreferenceBean = curParentPreferenceBean.getParent();
					}
				} else if (parser.getName().equals(DICT)) {
					curEditPreferenceBean = null;
				} else if (parser.getName().equals(KEY)) {
				} else if (parser.getName().equals(STRING)) {
					// Resetting after each string keeps a field choice from carrying over, so each
					// title or code key applies to one string only.
					curFeild = 0;
				}
				break;
			default:
				break;
			}
			eventType = parser.next();
		}
		return rootPreferenceBean.getContents();
	}
}
