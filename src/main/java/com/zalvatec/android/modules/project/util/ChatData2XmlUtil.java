/*
 * Builds outgoing text by plain concatenation: an XMPP headline stanza addressed to name, with the
 * sender built from the stored push token, and a JSON payload carrying the ids with referer,
 * control type and the stored XMPP name.
 */
package com.zalvatec.android.modules.project.util;

import com.zalvatec.android.common.entity.base.UnProguard;
import com.zalvatec.android.common.utils.SharePreferenceUtil;

public class ChatData2XmlUtil extends UnProguard{

	public static String data2Xml(String name ,String idCt,String idCpinfo){
    	return "<message type =\"headline\" to = \""+name+"\" from = \""+SharePreferenceUtil.getUmPushToken()+"@liao-82/GIMI0.6\" resourcetype = \"0\" headProtrait = \"\" fromNickName=\"\"><body>{\"idVpage\":\"\",\"idCt\":\""+idCt+"\",\"idCpinfo\":\""+idCpinfo+"\"}</body></message>";
    }
	/**
	 * A null projectName leaves out both projectId and projectName; otherwise both keys are
	 * written, and a null projectId becomes the text "null".
	 */
	public static String data2json(String idCt ,String idCpinfo,String referer,String control_type,String projectId,String projectName){
		if(projectName == null){
			return "{\"idCt\":\""+idCt+"\",\"idCpinfo\":\""+idCpinfo+"\",\"referer\":\""+referer+"\",\"os\":\"android\",\"control_type\":\""+control_type+"\",\"from\":\""+SharePreferenceUtil.getXmppname()+"\"}";
		}else{
			return "{\"idCt\":\""+idCt+"\",\"idCpinfo\":\""+idCpinfo+"\",\"referer\":\""+referer+"\",\"os\":\"android\",\"control_type\":\""+control_type+"\",\"from\":\""+SharePreferenceUtil.getXmppname()+"\",\"projectId\":\""+projectId+"\",\"projectName\":\""+projectName+"\"}";
		}
	}
	
}
