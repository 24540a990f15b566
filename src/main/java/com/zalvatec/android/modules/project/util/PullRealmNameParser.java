/*
 * Downloads an XML document from the given URL and collects li elements into RealmName objects
 * with a pull parser. Collection starts at the li whose xdata is fmsHostList and stops at the li
 * whose xdata is data. Each li in between becomes one entry holding its xdata and text. The input
 * stream is closed in the finally block whether parsing returns or throws.
 */
package com.zalvatec.android.modules.project.util;

import com.zalvatec.android.modules.project.entity.RealmName;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PullRealmNameParser{
	public static List<RealmName> URLReadXmlByPull(String xmlUrlPath) throws Exception{
		List<RealmName> listNews = new ArrayList<RealmName>();
		RealmName news = null;
		//需要解析的xml地址
		URL url=new URL(xmlUrlPath);
		XmlPullParserFactory pullParserFactory;
		// 从XML中读取到所有的realmName
		pullParserFactory=XmlPullParserFactory.newInstance();
		XmlPullParser xmlPullParser=pullParserFactory.newPullParser();
		InputStream inputStream=url.openConnection().getInputStream();
		try {
		xmlPullParser.setInput(inputStream,"UTF-8");
		// 判断xml的标签元素
		int eventType=xmlPullParser.getEventType();
		boolean isGoOn=true;
		while ((eventType!=XmlPullParser.END_DOCUMENT) && isGoOn) {
			String nodeName=xmlPullParser.getName();
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("li".equals(nodeName)) {
					String attribute= xmlPullParser.getAttributeValue(null,"xdata");//获取realName的xdata属性的值
					if(attribute.equals("fmsHostList")){//请求realmNames的值
						news = new RealmName();
					}else if(attribute.equals("data")){//请求realmNames结束
						isGoOn=false;
					}else{ //请求realmName的每一个realm的值
						// An li before fmsHostList is skipped because news is still null; after
						// each add, a fresh object waits for the next entry.
						if (news!= null) {
							news.setXdata(attribute);
							news.setli(xmlPullParser.nextText());//获取realmName的值
							listNews.add(news);//添加一个实例
							news=new RealmName();
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			default:
				break;
			}
			eventType = xmlPullParser.next();
		}
		return listNews;
		} finally {
			inputStream.close();
		}
	}
}
