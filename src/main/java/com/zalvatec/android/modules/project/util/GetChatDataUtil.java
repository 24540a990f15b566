/*
 * Builds the text frames, URLs and file names the chat client uses, and reads a few server
 * replies. Frames are built by string concatenation, and only the message body in postMessage is
 * JSON-escaped; every other argument goes in as is. getUrl and getConnectUrl read the list given
 * to setRealName, so that setter must run first. getTbUserInfo looks up a user on a new thread and
 * reports the first match through the callback set by setInfoCallback.
 */
package com.zalvatec.android.modules.project.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvatec.android.common.entity.base.UnProguard;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.modules.project.entity.ChatUserDataBean;
import com.zalvatec.android.modules.project.entity.RealmName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GetChatDataUtil extends UnProguard{
	/**
	 * Inserted unquoted into the login frame and used as the channel query value in both polling
	 * URLs.
	 */
	public  String channel="20891";
	private infoCallback infocallback;
	/**
	 * Stays null until setRealName is called; each entry's li value supplies the host and tm
	 * parameter for the polling URLs.
	 */
	public List<RealmName> realmNames;

	public void setRealName(List<RealmName> realmNames){
		this.realmNames=realmNames;
	}

	/**
	 * 获取聊天用户列表信息
	 * @param name
	 * @param args
	 * @return
	 */
	public String getUserListData(String name,String args)
	{
		// An empty args gives a frame with only the name key, for example name list yields
		// 5:::{"name":"list"}; otherwise args is added as a quoted string, and a null args throws
		// here.
		if(args.equals("")){
			return "5:::"+"{\"name\":"+"\"" +name+"\"}";
		}else{
			return "5:::"+"{\"name\":"+"\"" +name+"\""+","+"\"args\":"+"\""+args+"\"}";
		}
	}

	public String setService(String serviceName){
		// Unlike getUserListData, the service name is wrapped in a one-element JSON array.
		return "5:::"+"{\"name\":"+"\"" +"set_service"+"\""+","+"\"args\":"+"[\""+serviceName+"\"]"+"}";
	}

	//{"from_user":"12495","to_user":"54245","message":{"style":{"fontFamily":"宋体","fontSize":"14","bold":false,"italic":false,"underline":false},"message":"pp"},"format":"json","client_time":"1448268884"}
	/**
	 * 组装发送消息
	 * @param user
	 * @param toUser
	 * @param message
	 * @return
	 */
	public String postMessage(String user,String toUser,String message){
		Date   dt=new Date();
		// Client time is in whole seconds, so 12345678 ms becomes 12345 after integer division.
		Long time=dt.getTime()/1000;     
		String client_time = String.valueOf(time);
		// JSON.toJSONString quotes and escapes the message text, so no extra quotes are added
		// around it, while the user ids go in raw between quotes.
		return "4:::"+"{\"from_user\":"+"\"" +user+"\""+","+"\"to_user\":"+"\""+toUser+"\"" +","+"\"message\":"+"{\"style\":"+"{\"fontFamily\":"+"\""+"宋体"+"\""+","+"\"fontSize\":\"14\",\"bold\":false,\"italic\":false,\"underline\":false},\"message\":"+JSON.toJSONString(message)+"}"+","+"\"format\":"+"\""+"json"+"\""+","+"\"client_time\":"+"\""+client_time+"\""+"}";
	}

	public String postAudioFile(String id_cpinfo,String id_admin,String id_group,String imgdata,String imgheard,String type){
		// Returns a one-element JSON array; all six values are inserted as quoted strings without
		// escaping.
		return "[{\"id_cpinfo\":\""+id_cpinfo+"\",\"id_admin\":\""+id_admin+"\",\"id_group\":\""+id_group+"\",\"imgdata\":\""+imgdata+"\",\"imgheard\":\""+imgheard+"\",\"type\":\""+type+"\"}]";
	}

	@SuppressLint("SimpleDateFormat")
	public String returnTime(){  
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
		String date = sDateFormat.format(new Date());  
		return date;  
	}

	public String getLoginData(){
		String data = "5:::{\"name\":\"login\",\"args\":[{\"channel_id\":"+channel+",\"username\":\"\",\"password\":\"\",\"usertype\":\"guester\",\"proto_ver\":1.0}]}";
		return data;
	}

	public String getSession_id(String text){
		// Returns the text before the first colon; text without a colon makes indexOf return -1
		// and substring throw.
		String result = text.substring(0, text.indexOf(":"));
		return result;
	}

	public String getUrl(int index){
		Date   dt=new Date();
		Long time =dt.getTime();//获取开始时间戳
		// Host and the tm query value come from the stored li URL; the index must be within the
		// list, and a missing tm appears as the text null.
		String realmUrl=realmNames.get(index).getli();
		String host=Uri.parse(realmUrl).getHost();
		String t = String.valueOf(time);
		String tm=Uri.parse(realmUrl).getQueryParameter("tm");
		// The http scheme and port 80 are fixed whatever the realm URL itself uses.
		String url = "http://"+host+":80/tbim-1/1/?tm="+tm+"&channel="+channel+"&t="+t;
		return url;
	}

	public String getConnectUrl(int index,String sessionId){
		Date   dt=new Date();
		Long time =dt.getTime();//获取开始时间戳
		String realmUrl=realmNames.get(index).getli();
		String host=Uri.parse(realmUrl).getHost();
		String t = String.valueOf(time);
		String tm=Uri.parse(realmUrl).getQueryParameter("tm");
		// Same as getUrl except that the session id is inserted as a path segment under
		// xhr-polling.
		String url = "http://"+host+":80/tbim-1/1/xhr-polling/"+sessionId+"?tm="+tm+"&channel="+channel+"&t="+t;
		return url;
	}

	public String getFileName(String channel_id){  
		String userID;
		// A null or empty stored user id both fall back to visitor; for example, no user with
		// channel 7 gives visitor7.txt, and user 42 with an empty channel gives 42.txt.
		if(SharePreferenceUtil.getUserid() == null){
			userID="";
		}else{
			userID = SharePreferenceUtil.getUserid();
		}
		if(userID.equals("")){
			userID="visitor";
		}

		if(channel_id.equals(""))
			return userID+".txt";
		else
			return userID+channel_id+".txt";

	}  

	public interface infoCallback{
		void getUserInfo(String adminId,String cpInfoId);
	}

	public void  setInfoCallback(infoCallback infocallback){     
		this.infocallback=infocallback;     
	}   

	public void getTbUserInfo(final String name_admin,final String channel_id){

		new Thread(new Runnable(){
			public void run() {
				// The reply is split on 52( and then on ); so that the text between those markers
				// is parsed as a JSON object.
				String Url="http://chat.example//amfphp/getwayxml.php?jsoncallback=jQuery18006827082778422405_1451353585052&id_cpinfo="+channel_id+"&id_ct=1&doType=GetAllUserBycpid&extra_data=aa%253D10%2526cc%253D20&_=1451353585637";
				String result = TongBaoHttpUtil.get(Url, null, null);
				// No reply, or no 52( marker, ends the thread without calling back.
				if (result == null) return;
				String[] parts = result.split("52\\(");
				if (parts.length < 2) return;
				String content = parts[1].split("\\);")[0];
				JSONObject con=JSON.parseObject(content);

				List<ChatUserDataBean> userListDatas = new ArrayList<ChatUserDataBean>();
				userListDatas = JSON.parseArray(con.getString("data"), ChatUserDataBean.class);
				// Only the first name match, ignoring case, is reported; the callback runs on this
				// worker thread and must be set beforehand.
				for(ChatUserDataBean userData : userListDatas){
					if(userData.getName_admin().equalsIgnoreCase(name_admin)){
						infocallback.getUserInfo(userData.getId_admin(),userData.getId_cpinfo());
						break;
					}
				}
			}
		}).start();

	}

	public String getVoiceUrl(String data){
		JSONObject jo1 = JSON.parseObject(JSON.parseObject(data).getString("data"));
		// The data field is itself a JSON string, parsed again; mp3 is appended directly to its
		// url value with no dot added.
		return jo1.getString("url")+"mp3";
	}

	/**
	 * 发送语音消息格式
	 * @param seconds
	 * @param url
	 * @return
	 */
	public String sendVoiceUrl(float seconds,String url){
		// Float formatting keeps the decimal, so 3 seconds gives [audio duration=3.0]url[/audio].
		return "[audio duration="+seconds+"]"+url+"[/audio]";
	}

	//收起键盘
	public void hideKeyBoard(Context context, View view){
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	//弹出键盘
	public void showKeyBoard(Context context, View view) {
		((InputMethodManager) (context.getSystemService(Context.INPUT_METHOD_SERVICE)))
		.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

}
