/*
 * Reads an XML list of dict elements holding key/string pairs into SearchLabelBean objects, in
 * document order. The pull-parser loop keeps the bean being built and which field the next string
 * fills: a key's text cid, name or desc picks the field, and a closing dict adds the bean to the
 * list. Array tags are matched but change nothing, so nested arrays are not tracked.
 */
package com.zalvatec.android.modules.user.utils;

import android.util.Xml;

import com.zalvatec.android.modules.user.entity.SearchLabelBean;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class SearchLabelParseUtil {
	private static final String STRING = "string";
	private static final String ARRAY = "array";
	private static final String DICT = "dict";
	private static final String KEY = "key";
	private static final String DESC = "desc";
	private static final String NAME = "name";
	private static final String CID = "cid";
	private static final String CODE_SCHEME = "UTF-8";
	private static final int CID_INT = 1;
	private static final int NAME_INT = 2;
	private static final int DESC_INT = 3;

	public static List<SearchLabelBean> parse(InputStream is) throws Exception {
		List<SearchLabelBean> result = null;
		SearchLabelBean curSearchLabelBean = null;
		int curFeild = 0;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, CODE_SCHEME);
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				// Created on the start-document event, which the parser reports first, so a
				// document with no dicts yields an empty list rather than null.
				result = new ArrayList<SearchLabelBean>();
				break;
			case XmlPullParser.START_TAG:
				if (parser.getName().equals(ARRAY)) {
				} else if (parser.getName().equals(DICT)) {
					curSearchLabelBean = new SearchLabelBean();
				} else if (parser.getName().equals(KEY)) {
					// Moves to the key's text so getText returns the key name.
					parser.next();
					if (parser.getText().equals(CID)) {
						curFeild = CID_INT;
					} else if (parser.getText().equals(NAME)) {
						curFeild = NAME_INT;
					} else if (parser.getText().equals(DESC)) {
						curFeild = DESC_INT;
					}
				} else if (parser.getName().equals(STRING)) {
					parser.next();
					String content = parser.getText();
					switch (curFeild) {
					case CID_INT:
						curSearchLabelBean.setCid(content);
						break;
					case NAME_INT:
						curSearchLabelBean.setName(content);
						break;
					case DESC_INT:
						// Stores the raw text; only cate, people and money below also set
						// descCode, and any other text leaves descCode untouched.
						curSearchLabelBean.setDesc(content);
						// 1 = category, 2 = people, 3 = money
						if ("cate".equals(content)) {
							curSearchLabelBean.setDescCode(1);
						} else if ("people".equals(content)) {
							curSearchLabelBean.setDescCode(2);
						} else if ("money".equals(content)) {
							curSearchLabelBean.setDescCode(3);
						}
					default:
						break;
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if (parser.getName().equals(ARRAY)) {
				} else if (parser.getName().equals(DICT)) {
					// Only a closing dict adds to the list, so pairs outside a dict are never
					// collected, and the bean is cleared for the next dict.
					result.add(curSearchLabelBean);
					curSearchLabelBean = null;
				} else if (parser.getName().equals(KEY)) {
				} else if (parser.getName().equals(STRING)) {
					curFeild = 0;
				}
				break;
			default:
				break;
			}
			eventType = parser.next();
		}
		return result;
	}
}
