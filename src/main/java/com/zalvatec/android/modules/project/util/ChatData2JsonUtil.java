/*
 * Builds the text records saved for chats by concatenation, each ending in a comma so records can
 * be appended to a file and the last comma trimmed on read. channel_id2String lists the channels
 * that have a summary file, LocalData fills blank summary fields from the stored summary through
 * readFile, and esc escapes each string value with fastjson.
 */
package com.zalvatec.android.modules.project.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvatec.android.common.entity.base.UnProguard;
import com.zalvatec.android.modules.project.entity.ChatlocalBean;
import com.zalvatec.android.modules.project.entity.WorkerBean;

import java.io.File;

public class ChatData2JsonUtil extends UnProguard{

	/**
	 * Example: channel_id [a, b] with only a's summary file present gives "a,"; an empty list
	 * gives "".
	 */
	public static String channel_id2String(){
		String channelList= "";
		GetChatDataUtil gcdu = new GetChatDataUtil();
	    for(int i=0;i<Const.channel_id.size();i++){
	    	File file2 = new File(FileSaveUtil.savelistFn +gcdu.getFileName(Const.channel_id.get(i)));
	    	if(FileSaveUtil.isFileExists(file2)){
		    		channelList = channelList + Const.channel_id.get(i);
		    		channelList = channelList + ",";
	    	}
	    }
	    return channelList;
	}
	
	/**
	 * type and seconds are written as quoted strings, not JSON numbers; from is fixed to "worker",
	 * while My2Json writes "me" and has no heardicon.
	 */
	public static String Worker2Json(String name,String time,String content,int type, float seconds,String heardicon){
		return "{\"name\":\""+esc(name)+"\",\"time\":\""+esc(time)+"\",\"content\":\""+esc(content)+"\",\"type\":\""+type+"\",\"from\":\"worker\",\"voice_seconds\":\""+seconds+"\",\"heardicon\":\""+esc(heardicon)+"\"},";
    }
    public static String My2Json(String name,String time,String content,int type,float seconds){
    	return "{\"name\":\""+esc(name)+"\",\"time\":\""+esc(time)+"\",\"content\":\""+esc(content)+"\",\"type\":\""+type+"\",\"from\":\"me\",\"voice_seconds\":\""+seconds+"\"},";
    }
    /**
     * The stored summary is consulted only when vpage is ""; then each "" argument takes its
     * stored value and a given wb is kept. String arguments must not be null, and wb may be null
     * only when vpage is "".
     */
    public static String LocalData(String name,String time,String content,String heardicon,WorkerBean wb ,String vpage ,String project_id,String from,String Channel_id){
    	if(vpage.equals("")){
    		ChatlocalBean tbub =  readFile(Channel_id);
    		if(tbub != null){
    			if(name.equals("")){
    				name = tbub.getName();
    			}
    			if(heardicon.equals("")){
    				heardicon = tbub.getHeardicon();
    			}
    			if(wb==null){
    				wb = new WorkerBean();
    				wb.setChannel_id(tbub.getChannel_id());
    				wb.setPlat_id(tbub.getIdCt());
    				wb.setNickname(tbub.getName());
    				wb.setUid(tbub.getUid());
    				wb.setUsername(tbub.getUsername());
    			}
    			if(vpage.equals("")){
    				vpage = tbub.getVpage();
    			}
    			if(project_id.equals("")){
    				project_id = tbub.getProject_id();
    			}
    			if(from.equals("")){
    				from = tbub.getProject_from();
    			}
    		}
    	}
    	return "{\"name\":\""+esc(name)+"\",\"time\":\""+esc(time)+"\",\"content\":\""+esc(content)+"\",\"heardicon\":\""+esc(heardicon)+"\",\"channel_id\":\""+esc(wb.getChannel_id())+"\",\"uid\":\""+esc(wb.getUid())+"\",\"idCt\":\""+esc(wb.getPlat_id())+"\",\"username\":\""+esc(wb.getUsername())+"\",\"vpage\":\""+esc(vpage)+"\",\"project_id\":\""+esc(project_id)+"\",\"project_from\":\""+esc(from)+"\"},";
    }
    /**
     * String.valueOf turns null into "null"; toJSONString quotes and escapes, and the substring
     * strips the outer quotes: a"b becomes a\"b.
     */
    private static String esc(Object s){
    	String j = JSON.toJSONString(String.valueOf(s));
    	return j.substring(1, j.length() - 1);
    }
    /**
     * Never returns null: a missing file gives an empty bean whose fields come out as "null"
     * through esc.
     */
    private static ChatlocalBean readFile(String channel_id){
    	GetChatDataUtil gcdu = new GetChatDataUtil();
    	File file2 = new File(FileSaveUtil.savelistFn +gcdu.getFileName(channel_id));
    	ChatlocalBean tbub = new ChatlocalBean();
    	if(FileSaveUtil.isFileExists(file2)){
    		String fileText = FileSaveUtil.readSDFile(FileSaveUtil.savelistFn +gcdu.getFileName(channel_id));
    		// Drops the trailing comma that LocalData writes after each record.
    		String content = fileText.substring(0, fileText.length() - 1);
    		JSONObject jo = JSON.parseObject(content);
    		tbub = new ChatlocalBean();
    		tbub.setName(jo.getString("name"));
    		tbub.setTime(jo.getString("time"));
    		tbub.setContent(jo.getString("content"));
    		tbub.setHeardicon(jo.getString("heardicon"));
    		tbub.setChannel_id(jo.getString("channel_id"));
    		tbub.setIdCt(jo.getString("idCt"));
    		tbub.setProject_id(jo.getString("project_id"));
    		tbub.setVpage(jo.getString("vpage"));
    		tbub.setProject_from(jo.getString("project_from"));
    		tbub.setUid(jo.getString("uid"));
    		tbub.setUsername(jo.getString("username"));
		}
		return tbub;
    }
}
