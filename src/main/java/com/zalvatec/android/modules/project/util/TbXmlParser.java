/*
 * Downloads an XML document from a URL and stores the text right after each tongbao-android or
 * service start tag as a map key with an empty-string value. Repeated texts collapse into one key.
 * The stream is closed in finally before the map is returned.
 */
package com.zalvatec.android.modules.project.util;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TbXmlParser  extends UnProguard{

	// 在xml中读取tongbao-android和service节点值
	public static HashMap<String, String> URLReadXmlByPull(String xmlUrlPath) throws Exception{
		HashMap<String, String> result = new HashMap<String, String>();
		//需要解析的xml地址
		URL url=new URL(xmlUrlPath);
		XmlPullParserFactory pullParserFactory;
		pullParserFactory=XmlPullParserFactory.newInstance();
		XmlPullParser xmlPullParser=pullParserFactory.newPullParser();
		InputStream inputStream=url.openConnection().getInputStream();
		try {
		xmlPullParser.setInput(inputStream,"UTF-8");
		// 判断xml的标签元素
		int eventType=xmlPullParser.getEventType();
		while ( (eventType!=XmlPullParser.END_DOCUMENT)  ) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if(xmlPullParser.getName().equals("tongbao-android")){
					// Steps past the start tag so that getText reads the element's leading text.
					xmlPullParser.next();
					result.put(xmlPullParser.getText(), "");
				}else if(xmlPullParser.getName().equals("service")){
					xmlPullParser.next();
					result.put(xmlPullParser.getText(),"");
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			default:
				break;
			}
			eventType = xmlPullParser.next();

		}
		} finally {
			inputStream.close();
		}
		return result;
	}

}
