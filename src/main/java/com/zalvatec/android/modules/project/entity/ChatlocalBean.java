/*
 * Flat holder for one locally stored chat record or conversation summary. Every field is a String,
 * so numeric values such as type and voice_seconds must be parsed by whoever reads them. fastjson
 * fills the fields through setters named after the JSON keys, so renaming an accessor changes
 * which key it reads. No field is checked, and any of them may be null when its key is absent.
 */
package com.zalvatec.android.modules.project.entity;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;

/**
 * 本地保存的一条聊天记录或会话摘要（fastjson解析本地文件）
 */
public class ChatlocalBean extends UnProguard implements Serializable {
	/**
	 * Keep this value unchanged so that serialized copies remain readable after fields are added.
	 */
	private static final long serialVersionUID = 2015122810000002L;
	private String name;
	private String time;
	private String content;//文字或语音文件路径
	/**
	 * Holds the integer codes as text: "0" for a text message and "1" for a voice message.
	 */
	private String type;//消息类型 TongBaoAdapter.TEXT_MSG/VOICE_MSG
	/**
	 * The value is stored as written; nothing here limits it to the two values noted above.
	 */
	private String from;//me 或 worker
	/**
	 * Stored as text. A reader must parse it before using it as a number, for example in
	 * TongBaoAdapter's rounded display.
	 */
	private String voice_seconds;
	private String heardicon;//头像
	private String channel_id;
	private String idCt;
	private String project_id;
	private String vpage;
	private String project_from;
	private String uid;//客服的用户ID
	private String username;//客服的账号

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getVoice_seconds() {
		return voice_seconds;
	}

	/**
	 * fastjson matches this setter to the voice_seconds key, so renaming it stops that key from
	 * filling the field.
	 */
	public void setVoice_seconds(String voice_seconds) {
		this.voice_seconds = voice_seconds;
	}

	public String getHeardicon() {
		return heardicon;
	}

	public void setHeardicon(String heardicon) {
		this.heardicon = heardicon;
	}

	public String getChannel_id() {
		return channel_id;
	}

	/**
	 * fastjson matches this setter to the channel_id key. The underscore keeps the name in line
	 * with the stored key.
	 */
	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}

	public String getIdCt() {
		return idCt;
	}

	public void setIdCt(String idCt) {
		this.idCt = idCt;
	}

	public String getProject_id() {
		return project_id;
	}

	/**
	 * fastjson matches this setter to the project_id key. Renaming it leaves the field null after
	 * parsing.
	 */
	public void setProject_id(String project_id) {
		this.project_id = project_id;
	}

	public String getVpage() {
		return vpage;
	}

	public void setVpage(String vpage) {
		this.vpage = vpage;
	}

	public String getProject_from() {
		return project_from;
	}

	public void setProject_from(String project_from) {
		this.project_from = project_from;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
