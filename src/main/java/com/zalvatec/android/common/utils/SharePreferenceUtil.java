/*
 * Keeps the app's settings, login identity, social-account ids, tokens, last location, read
 * markers and one-time flags in one private SharedPreferences file, with a static getter and
 * setter per key. init must run first, because every getter and beginSet use the static
 * sharedPreferences field. Each setter calls beginSet to get a fresh Editor into the shared static
 * editor field, puts one or more values, and then calls endSet to commit. Login state is derived:
 * isLogin combines a stored flag with three account-id checks, and logout clears those values.
 * getPostDeviceId builds a composite device id once and then caches it under its own key.
 */
package com.zalvatec.android.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ami.bal.util.TelephoneUtil;
import com.zalvatec.android.modules.user.XlwbUser;

/**
 * The class holds no instance state; all state lives in the two static fields below, and every
 * member is used statically.
 */
@SuppressWarnings("deprecation")
public class SharePreferenceUtil {

	/**
	 * Stays null until init runs, so any getter or setter called before init throws
	 * NullPointerException.
	 */
	private static SharedPreferences sharedPreferences = null;
	/**
	 * Holds the Editor from the most recent beginSet; each setter replaces it and does not clear
	 * it after committing.
	 */
	private static SharedPreferences.Editor editor = null;

	/**
	 * File name for all values here; renaming it makes previously stored values unreachable,
	 * because every getter would then read a new, empty file.
	 */
	private static final String PREFERENCENAME = "settings_preference";
	// preference
	public static final String IS_FIRST_START = "is_first_start";
	/**
	 * Stored flag only; isLogin also reports true when any of the three account uid keys below is
	 * non-empty.
	 */
	public static final String IS_LOGIN = "is_login";
	public static final String IS_PUSH_MESSAGE = "is_push_message";
	// update
	public static final String IS_CHECK_UPDATE = "is_check_update";
	public static final String ISUPLOAD = "is_upload";
	public static final String TONGBAO_SIGN = "tongbao_sign";
	// 通宝服务已开启

	public static final String QQ_USER_UID = "qq.user.uid";
	/**
	 * A non-empty value under this key, QQ_USER_UID or XLWB_USER_UID alone makes isLogin return
	 * true.
	 */
	public static final String WX_USER_UID = "wx.user.uid";
	public static final String XLWB_USER_UID = "xlwb.user.uid";
	public static final String IS_CHECKED = "is_checked";
	public static final String IS_23G_CACHE = "is_23g_cache";
	public static final String IS_23G_UPLOAD = "is_23g_upload";
	public static final String ISBUSSINESS = "is_Bussiness";

	/**
	 * Stored as plain strings, with "" returned when the key is absent.
	 */
	public static final String XMPPREG = "xmppreg";
	public static final String XMPPNAME = "xmppname";
	public static final String XMPPPWD = "xmpppwd";
	public static final String MYPOST = "mypost";
	public static final String MYSTORE = "mystore";
	public static final String MYCONSULT = "myconsult";

	public static final String HAS_COLLECT_INFO = "has_collect_info";
	// preference
	public static final String PREFERENCES = "preferences";
	public static final String LAST_CHECKIN_TIME = "last_checkin_time";
	public static final String LAST_CONSULT_NAME = "last_consult_name";
	public static final String LAST_CONSULT_PHONE = "last_consult_phone";
	public static final String LAST_TOKEN_TIME = "last_token_time";
	public static final String LAST_DAILY_REPORT_TIME = "last_daily_report_time";// 每日上报时间
	public static final String TOKEN = "token";
	public static final String USERID = "userid";
	/**
	 * Written by setLoginUuid.
	 */
	public static final String LOGIN_UUID = "login_uuid";
	public static final String INTEGRAL = "integral";
	public static final String PHONENUM = "phonenum";
	public static final String SETPREFERENCETEXT = "set_preference_text";
	public static final String NICKNAME = "nickname";
	public static final String PORTRAIT = "portrait";
	public static final String SEX = "sex";
	public static final String FIRST_START_TIME = "first_start_time";

	// 地图
	public static final String LON = "lon";
	/**
	 * Latitude and longitude are kept as strings, so they are read back exactly as the caller
	 * formatted them.
	 */
	public static final String LAT = "lat";
	public static final String ADDR = "addr";
	/**
	 * getPostDeviceId checks this first; any non-empty value here is returned as is, and the
	 * generated id is then neither built nor stored.
	 */
	public static final String DEVICE_ID = "device_id";
	/**
	 * Cache for the id that getPostDeviceId generates, so it is built only once.
	 */
	public static final String POST_DEVICE_ID = "post_device_id";
	public static final String LAST_LOCATION_TIME = "last_location_time";

	// 已读的最后一个id
	public static final String PROJECT_LAST_READ_MESSAGE = "project_last_read_message";
	public static final String BBSNOTE_LAST_READ_MESSAGE = "bbsnote_last_read_message";
	public static final String PUSHMESS_LAST_READ_MESSAGE = "pushmess_last_read_message";
	public static final String ARTICAL_LAST_READ_MESSAGE = "artical_last_read_message";
	public static final String SEARCH_HISTORY = "search_history";
	public static final String UM_PUSH_TOKEN = "um_push_token";

	/**
	 * The refresh token and access token are stored separately and are not touched by logout.
	 */
	public static final String WX_REFERSH_TOKEN = "wx_refersh_token";
	public static final String WX_ACCESS_TOKEN = "wx_access_token";

	/**
	 * Guide and init flags all default to false, so a fresh install reports that nothing has been
	 * shown or initialised yet.
	 */
	public static final String HAS_GUIDE_MAIN = "has_guide_main";
	public static final String HAS_GUIDE_PROJECT = "has_guide_project";
	public static final String HAS_INIT_START = "has_init_start";
	public static final String HAS_INIT_END = "has_init_end";

	public static final String STORENAME = "storename";
	public static final String DETAILADRESS = "detailaddress";

	private static final int MODE_WORLD_READABLE = 1;

	/**
	 * Must run before any other call. getSharedPreferences returns the same file for the same
	 * name, so calling it again with another Context of the app reads the same data.
	 */
	public static void init(Context c) {
		sharedPreferences = c.getSharedPreferences(PREFERENCENAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * Clears the identity through twelve separate setters, each committing on its own. All three
	 * uids must be emptied, or isLogin stays true. userid becomes "" rather than being removed, so
	 * getUserid then returns "" and not its default "0". Token, login uuid, XMPP credentials and
	 * WeChat tokens are left unchanged.
	 */
	public static void logout() {
		setIsLogin(false);
		setNickname("");
		setPhonenum("");
		setPortrait("");
		setSex("");

		setPreferences("");
		setQQUid("");
		setUserid("");
		setXlwbUid("");
		setWXUid("");
		setAddr("");
		setIsChecked(false);
	}

	public static void setIsFirstStart(boolean input) {
		beginSet();
		if (editor != null) {
			editor.putBoolean(IS_FIRST_START, input);
		}
		endSet();
	}

	/**
	 * Defaults to true, so a fresh install reports a first start until setIsFirstStart(false) is
	 * committed.
	 */
	public static boolean isFirstStart() {
		return sharedPreferences.getBoolean(IS_FIRST_START, true);
	}

	public static void setFirstStartTime(long input) {
		beginSet();
		if (editor != null) {
			editor.putLong(FIRST_START_TIME, input);
		}
		endSet();
	}

	/**
	 * 0 means no time has been stored yet.
	 */
	public static long getFirstStartTime() {
		return sharedPreferences.getLong(FIRST_START_TIME, 0);
	}

	public static void setXmppreg(String input) {
		beginSet();
		if (editor != null) {
			editor.putString(XMPPREG, input);
		}
		endSet();
	}

	public static String getXmppreg() {
		return sharedPreferences.getString(XMPPREG, "");
	}

	public static void setXmppname(String input) {
		beginSet();
		if (editor != null) {
			editor.putString(XMPPNAME, input);
		}
		endSet();
	}

	public static String getXmppname() {
		return sharedPreferences.getString(XMPPNAME, "");
	}

	public static void setXmpppwd(String input) {
		beginSet();
		if (editor != null) {
			editor.putString(XMPPPWD, input);
		}
		endSet();
	}

	public static String getXmpppwd() {
		return sharedPreferences.getString(XMPPPWD, "");
	}

	/**
	 * Writing false here is not enough to make isLogin false while any account uid is still
	 * stored.
	 */
	public static void setIsLogin(boolean input) {
		beginSet();
		if (editor != null) {
			editor.putBoolean(IS_LOGIN, input);
		}
		endSet();
	}

	/**
	 * Example: IS_LOGIN is false and the QQ uid is "123", so isQQUserExits is true and this
	 * returns true.
	 */
	public static boolean isLogin() {
		return sharedPreferences.getBoolean(IS_LOGIN, false) || isXlwbUserExits() || isQQUserExits() || isWXUserExits();
	}

	public static void setIsChecked(boolean input) {
		beginSet();
		if (editor != null) {
			editor.putBoolean(IS_CHECKED, input);
		}
		endSet();
	}

	public static boolean isChecked() {
		return sharedPreferences.getBoolean(IS_CHECKED, false);
	}

	public static void setIsBusiness(boolean input) {
		beginSet();
		if (editor != null) {
			editor.putBoolean(ISBUSSINESS, input);
		}
		endSet();
	}

	public static boolean isBusiness() {
		return sharedPreferences.getBoolean(ISBUSSINESS, false);
	}

	public static void setIsUpLoad(boolean input) {
		beginSet();
		if (editor != null) {
			editor.putBoolean(ISUPLOAD, input);
		}
		endSet();
	}

	public static boolean isUpLoad() {
		return sharedPreferences.getBoolean(ISUPLOAD, false);
	}

	public static void setIsTongBaoSign(boolean input) {
		beginSet();
		if (editor != null) {
			editor.putBoolean(TONGBAO_SIGN, input);
		}
		endSet();
	}

	public static boolean isTongBaoSign() {
		return sharedPreferences.getBoolean(TONGBAO_SIGN, false);
	}

	public static void setPhonenum(String input) {
		beginSet();
		if (editor != null) {
			editor.putString(PHONENUM, input);
		}
		endSet();
	}



	/**
	 * A null uuid makes putString act as a removal, so getLoginUuid then returns "".
	 */
	public static void setLoginUuid(String uuid) {
		beginSet();
		editor.putString(LOGIN_UUID, uuid);
		endSet();
	}

	public static String getLoginUuid() {
		return sharedPreferences.getString(LOGIN_UUID, "");
	}

	/**
	 * Writes all four values in one commit. For a non-null user, the numeric id is turned into
	 * text by appending "", so an id of 12345 is stored as "12345". NICKNAME and PORTRAIT are the
	 * same keys that setNickname and setPortrait write, so the last writer wins. A null user
	 * clears these keys and the login flag.
	 */
	public static void setXlwbUser(XlwbUser in) {
		beginSet();
		if (in != null) {
			editor.putString(NICKNAME, in.getScreen_name());
			editor.putString(XLWB_USER_UID, in.getId() + "");
			editor.putString(PORTRAIT, in.getAvatar_large());
			editor.putBoolean(IS_LOGIN, true);
		} else {
			editor.putString(NICKNAME, "");
			editor.putString(XLWB_USER_UID, "");
			editor.putString(PORTRAIT, "");
			editor.putBoolean(IS_LOGIN, false);
		}
		endSet();
	}

	/**
	 * The push token is kept until it is overwritten, and logout leaves it unchanged.
	 */
	public static void setUmPushToken(String token) {
		beginSet();
		editor.putString(UM_PUSH_TOKEN, token);
		endSet();
	}

	public static String getUmPushToken() {
		return sharedPreferences.getString(UM_PUSH_TOKEN, "");
	}

	public static void setWxRefershToken(String token) {
		beginSet();
		editor.putString(WX_REFERSH_TOKEN, token);
		endSet();
	}

	public static String getWxRefershToken() {
		return sharedPreferences.getString(WX_REFERSH_TOKEN, "");
	}

	public static void setWxAccessToken(String token) {
		beginSet();
		editor.putString(WX_ACCESS_TOKEN, token);
		endSet();
	}

	public static String getWxAccessToken() {
		return sharedPreferences.getString(WX_ACCESS_TOKEN, "");
	}

	/**
	 * Each uid getter returns "" when the key is absent, which the matching exists check treats as
	 * no account.
	 */
	public static String getXlwbUid() {
		return sharedPreferences.getString(XLWB_USER_UID, "");
	}

	public static String getQQUid() {
		return sharedPreferences.getString(QQ_USER_UID, "");
	}

	public static String getWXUid() {
		return sharedPreferences.getString(WX_USER_UID, "");
	}

	/**
	 * TextUtils.isEmpty is true for null or a zero-length string, so only a stored non-empty uid
	 * counts.
	 */
	public static boolean isXlwbUserExits() {
		return !TextUtils.isEmpty(getXlwbUid());
	}

	public static boolean isQQUserExits() {
		return !TextUtils.isEmpty(getQQUid());
	}

	public static boolean isWXUserExits() {
		return !TextUtils.isEmpty(getWXUid());
	}

	public static String getPhonenum() {
		return sharedPreferences.getString(PHONENUM, "");
	}
	public static String getPreferenceText() {
		return sharedPreferences.getString(SETPREFERENCETEXT, "");
	}

	public static void setXlwbUid(String input) {
		beginSet();
		if (editor != null) {
			editor.putString(XLWB_USER_UID, input);
		}
		endSet();
	}

	public static void setQQUid(String input) {
		beginSet();
		if (editor != null) {
			editor.putString(QQ_USER_UID, input);
		}
		endSet();
	}

	public static void setWXUid(String input) {
		beginSet();
		if (editor != null) {
			editor.putString(WX_USER_UID, input);
		}
		endSet();
	}

	/**
	 * logout stores "" here, which differs from the absent-key default of getUserid.
	 */
	public static void setUserid(String input) {
		beginSet();
		if (editor != null) {
			editor.putString(USERID, input);
		}
		endSet();
	}

	/**
	 * "0" is returned only when the key has never been written; after logout it is "".
	 */
	public static String getUserid() {
		return sharedPreferences.getString(USERID, "0");
	}

	public static void setIntegral(String input) {
		beginSet();
		if (editor != null) {
			editor.putString(INTEGRAL, input);
		}
		endSet();
	}

	/**
	 * Points are kept as a string, with "0" as the default when nothing has been stored.
	 */
	public static String getIntegral() {
		return sharedPreferences.getString(INTEGRAL, "0");
	}

	public static void setPreferences(String input) {
		beginSet();
		if (editor != null) {
			editor.putString(PREFERENCES, input);
		}
		endSet();
	}

	public static String getPreferences() {
		return sharedPreferences.getString(PREFERENCES, "");
	}

	public static void setPortrait(String input) {
		beginSet();
		if (editor != null) {
			editor.putString(PORTRAIT, input);
		}
		endSet();
	}

	public static String getPortrait() {
		return sharedPreferences.getString(PORTRAIT, "");
	}

	public static void setNickname(String input) {
		beginSet();
		if (editor != null) {
			editor.putString(NICKNAME, input);
		}
		endSet();
	}

	public static String getNickname() {
		return sharedPreferences.getString(NICKNAME, "");
	}

	public static void setSex(String input) {
		beginSet();
		if (editor != null) {
			editor.putString(SEX, input);
		}
		endSet();
	}

	public static String getSex() {
		return sharedPreferences.getString(SEX, "");
	}

	public static void setIsPushMessage(boolean input) {
		beginSet();
		if (editor != null) {
			editor.putBoolean(IS_PUSH_MESSAGE, input);
		}
		endSet();
	}

	/**
	 * Defaults to true, so push stays on until setIsPushMessage(false) is committed.
	 */
	public static boolean isPushMessage() {
		return sharedPreferences.getBoolean(IS_PUSH_MESSAGE, true);
	}

	public static void setIs23gCache(boolean input) {
		beginSet();
		if (editor != null) {
			editor.putBoolean(IS_23G_CACHE, input);
		}
		endSet();
	}

	/**
	 * Both network flags default to true when unset.
	 */
	public static boolean is23gCache() {
		return sharedPreferences.getBoolean(IS_23G_CACHE, true);
	}

	public static void setIs23gUpload(boolean input) {
		beginSet();
		if (editor != null) {
			editor.putBoolean(IS_23G_UPLOAD, input);
		}
		endSet();
	}

	public static boolean is23gUpload() {
		return sharedPreferences.getBoolean(IS_23G_UPLOAD, true);
	}

	public static void setIsShowMypost(boolean input) {
		beginSet();
		if (editor != null) {
			editor.putBoolean(MYPOST, input);
		}
		endSet();
	}

	/**
	 * The three visibility flags default to true, so each item is shown until it is turned off.
	 */
	public static boolean isShowMypost() {
		return sharedPreferences.getBoolean(MYPOST, true);
	}

	public static void setIsShowMystore(boolean input) {
		beginSet();
		if (editor != null) {
			editor.putBoolean(MYSTORE, input);
		}
		endSet();
	}

	public static boolean isShowMystore() {
		return sharedPreferences.getBoolean(MYSTORE, true);
	}

	public static void setIsShowMyconsult(boolean input) {
		beginSet();
		if (editor != null) {
			editor.putBoolean(MYCONSULT, input);
		}
		endSet();
	}

	public static boolean isShowMyconsult() {
		return sharedPreferences.getBoolean(MYCONSULT, true);
	}

	public static void setIsCheckUpdate(boolean input) {
		beginSet();
		if (editor != null) {
			editor.putBoolean(IS_CHECK_UPDATE, input);
		}
		endSet();
	}

	/**
	 * Defaults to true, so update checks run unless they are turned off.
	 */
	public static boolean isCheckUpdate() {
		return sharedPreferences.getBoolean(IS_CHECK_UPDATE, true);
	}

	public static void setLastCheckinTime(long input) {
		beginSet();
		if (editor != null) {
			editor.putLong(LAST_CHECKIN_TIME, input);
		}
		endSet();
	}

	/**
	 * 0 means no check-in has been recorded.
	 */
	public static long getLastCheckinTime() {
		return sharedPreferences.getLong(LAST_CHECKIN_TIME, 0);
	}

	public static void setLastConsultPhone(String input) {
		beginSet();
		if (editor != null) {
			editor.putString(LAST_CONSULT_PHONE, input);
		}
		endSet();
	}

	public static String getLastConsultPhone() {
		return sharedPreferences.getString(LAST_CONSULT_PHONE, "");
	}

	public static void setLastConsultName(String input) {
		beginSet();
		if (editor != null) {
			editor.putString(LAST_CONSULT_NAME, input);
		}
		endSet();
	}

	public static String getLastConsultName() {
		return sharedPreferences.getString(LAST_CONSULT_NAME, "");
	}

	public static void setHasCollectInfo(boolean input) {
		beginSet();
		if (editor != null) {
			editor.putBoolean(HAS_COLLECT_INFO, input);
		}
		endSet();
	}

	public static boolean hasCollectInfo() {
		return sharedPreferences.getBoolean(HAS_COLLECT_INFO, false);
	}

	public static void setToken(String input) {
		beginSet();
		if (editor != null) {
			editor.putString(TOKEN, input);
		}
		endSet();
	}

	/**
	 * Returns "" when no token is stored; logout does not clear this key.
	 */
	public static String getToken() {
		return sharedPreferences.getString(TOKEN, "");
	}

	public static void setLastTokenTime(long input) {
		beginSet();
		if (editor != null) {
			editor.putLong(LAST_TOKEN_TIME, input);
		}
		endSet();
	}

	/**
	 * 0 means no token time has been recorded.
	 */
	public static long getLastTokenTime() {
		return sharedPreferences.getLong(LAST_TOKEN_TIME, 0);
	}

	public static void setLon(String input) {
		beginSet();
		if (editor != null) {
			editor.putString(LON, input);
		}
		endSet();
	}

	/**
	 * Returns the first non-empty of three values: the stored DEVICE_ID, then the cached
	 * POST_DEVICE_ID, then a newly built id. The new id is stored, so later calls take the cached
	 * branch.
	 */
	public static String getPostDeviceId() {
		// Both keys are read up front, so the cached value can be returned without a second
		// lookup.
		String result = sharedPreferences.getString(DEVICE_ID, "");
		String postDid = sharedPreferences.getString(POST_DEVICE_ID, "");
		if (TextUtils.isEmpty(result)) {
			if (TextUtils.isEmpty(postDid)) {
				String imei = "";
				try {
					// Each hardware read has its own try, so one failure only leaves that part
					// empty and the other parts are still collected.
					imei = TelephoneUtil.getImei();
				} catch (Exception e2) {
					e2.printStackTrace();
				}

				String androidId = "";
				try {
					androidId = TelephoneUtil.getAndroidId();
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				String serailNo = "";
				try {
					serailNo = TelephoneUtil.getSerialNo();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Parts are joined with "-" even when empty. For example, if the IMEI read fails,
				// the Android id is "a1" and the serial is "s9", the result is "-a1-s9". If all
				// three reads fail, the result is "--", which is non-empty and is cached.
				result = imei + "-" + androidId + "-" + serailNo;
				postDid = result;
				// Stores the built id, so the same value is returned later even if the hardware
				// reads would now give different results.
				beginSet();
				if (editor != null) {
					editor.putString(POST_DEVICE_ID, postDid);
				}
				endSet();
			} else {
				// The cached id is used only while DEVICE_ID is empty.
				result = postDid;
			}
		}
		return result;
	}

	public static String getLon() {
		return sharedPreferences.getString(LON, "");
	}

	public static void setLat(String input) {
		beginSet();
		if (editor != null) {
			editor.putString(LAT, input);
		}
		endSet();
	}

	public static String getLat() {
		return sharedPreferences.getString(LAT, "");
	}

	/**
	 * logout resets the address to "" but keeps the stored latitude and longitude.
	 */
	public static void setAddr(String input) {
		beginSet();
		if (editor != null) {
			editor.putString(ADDR, input);
		}
		endSet();
	}

	public static String getAddr() {
		return sharedPreferences.getString(ADDR, "");
	}

	public static void setLastLocationTime(long input) {
		beginSet();
		if (editor != null) {
			editor.putLong(LAST_LOCATION_TIME, input);
		}
		endSet();
	}

	/**
	 * 0 means no location time has been recorded.
	 */
	public static long getLastLocationTime() {
		return sharedPreferences.getLong(LAST_LOCATION_TIME, 0);
	}

	/**
	 * 每日上报时间
	 */
	public static void setLastDailyReportTime(long input) {
		beginSet();
		if (editor != null) {
			editor.putLong(LAST_DAILY_REPORT_TIME, input);
		}
		endSet();
	}

	/**
	 * 每日上报时间
	 */
	public static long getLastDailyReportTime() {
		return sharedPreferences.getLong(LAST_DAILY_REPORT_TIME, 0);
	}

	// 已读的最后一条居评id
	public static void setProLastReadMessage(long input) {
		// The four read-marker ids default to 0 when nothing has been stored.
		beginSet();
		if (editor != null) {
			editor.putLong(PROJECT_LAST_READ_MESSAGE, input);
		}
		endSet();
	}

	public static long getProLastReadMessage() {
		return sharedPreferences.getLong(PROJECT_LAST_READ_MESSAGE, 0);
	}

	// 已读的最后一条帖子的回复id
	public static void setBBSLastReadMessage(long input) {
		beginSet();
		if (editor != null) {
			editor.putLong(BBSNOTE_LAST_READ_MESSAGE, input);
		}
		endSet();
	}

	public static long getBBSLastReadMessage() {
		return sharedPreferences.getLong(BBSNOTE_LAST_READ_MESSAGE, 0);
	}

	// 已读的最后一条推送id
	public static void setPushLastReadMessage(long input) {
		beginSet();
		if (editor != null) {
			editor.putLong(PUSHMESS_LAST_READ_MESSAGE, input);
		}
		endSet();
	}

	public static long getPushLastReadMessage() {
		return sharedPreferences.getLong(PUSHMESS_LAST_READ_MESSAGE, 0);
	}

	// 已读的最后一条资讯id
	public static void setArticalLastReadMessage(long input) {
		beginSet();
		if (editor != null) {
			editor.putLong(ARTICAL_LAST_READ_MESSAGE, input);
		}
		endSet();
	}

	public static long getArticalLastReadMessage() {
		return sharedPreferences.getLong(ARTICAL_LAST_READ_MESSAGE, 0);
	}

	// 是否跳过main页引导动画
	public static void setHasGuideMain(boolean input) {
		beginSet();
		if (editor != null) {
			editor.putBoolean(HAS_GUIDE_MAIN, input);
		}
		endSet();
	}

	public static boolean hasGuideMain() {
		return sharedPreferences.getBoolean(HAS_GUIDE_MAIN, false);
	}

	// 是否跳过project页引导动画
	public static void setHasGuideProject(boolean input) {
		beginSet();
		if (editor != null) {
			editor.putBoolean(HAS_GUIDE_PROJECT, input);
		}
		endSet();
	}

	/**
	 * Stays false until setHasGuideProject(true) is committed.
	 */
	public static boolean hasGuideProject() {
		return sharedPreferences.getBoolean(HAS_GUIDE_PROJECT, false);
	}

	/**
	 * The init start and end flags are set independently and are not cleared by logout.
	 */
	public static void setHasInitStart(boolean input) {
		beginSet();
		if (editor != null) {
			editor.putBoolean(HAS_INIT_START, input);
		}
		endSet();
	}

	public static boolean hasInitStart() {
		return sharedPreferences.getBoolean(HAS_INIT_START, false);
	}

	public static void setHasInitEnd(boolean input) {
		beginSet();
		if (editor != null) {
			editor.putBoolean(HAS_INIT_END, input);
		}
		endSet();
	}

	public static boolean hasInitEnd() {
		return sharedPreferences.getBoolean(HAS_INIT_END, false);
	}

	/**
	 * Creates a new Editor on every call, so values put during an earlier set are never carried
	 * into this one. It throws NullPointerException if init has not run.
	 */
	private static void beginSet() {
		editor = sharedPreferences.edit();
	}

	/**
	 * commit writes to storage synchronously on the calling thread, so the value is saved by the
	 * time the setter returns.
	 */
	private static void endSet() {
		if (editor != null) {
			editor.commit();
		}
	}
}
