/*
 * Central table of server endpoint strings, each a public static final constant formed by
 * appending a path to one of a few base strings when the class initializes. Most endpoints hang
 * off BASE_DIANPING_URL; article and comment endpoints use BASE_CMS_URL, and the image host and a
 * few others are written out in full. The trailing character tells the caller what to append: a
 * value after an open parameter ending in =, a query string after ?, or a path segment after /.
 */
package com.zalvatec.android.modules.user.utils;

import com.zalvatec.android.common.entity.base.UnProguard;

public class InternetInterface extends UnProguard{
	
	public static final String BASE_URL = "http://api.example";
	/**
	 * Written as its own literal rather than built from BASE_URL, so changing BASE_URL does not
	 * move the .json endpoints that use this prefix.
	 */
	public static final String BASE_CMS_URL = "http://api.example/cms";

	/**
	 * Every constant here is a compile-time constant, so Java copies the final strings into each
	 * class that reads them, and those classes must be recompiled after a change.
	 */
	public static final String BASE_DIANPING_URL = "http://api.example/main_api";
	public static final String UNINSTALL_URL = BASE_DIANPING_URL + "/unloadback/unload";
	/**
	 * Holds the same string as CHECK_UPDATE_URL; edit both together.
	 */
	public static final String UPDATE_CHECK_URL = BASE_DIANPING_URL + "/version";
	public static final String PHONE_INFO_COLLECT_URL = "http://app.example/android/shangjibuild.php";
	/**
	 * Callers append the offset value directly; compared with FIND_PROJECT_URL, this ItemList
	 * route also carries a fixed comment=1 parameter.
	 */
	public static final String MAIN_PROJECT_URL = BASE_DIANPING_URL + "/transmit?r=app/ItemList&comment=1&offset=";
	/**
	 * Starts with an ampersand because it is appended to URLs that already have a query string.
	 */
	public static final String PAGE_SUFFIX_URL = "&offset=";
	//版本更新
	public static final String CHECK_UPDATE_URL =InternetInterface.BASE_DIANPING_URL + "/version";
	
	public static final String FIND_PROJECT_URL = BASE_DIANPING_URL + "/transmit?r=app/ItemList&offset=";
	
	/**
	 * The transmit routes pick their action through the r parameter and leave the last parameter
	 * open, e.g. the item id goes right after itemid=.
	 */
	public static final String PROJECT_DETAIL_URL = BASE_DIANPING_URL + "/transmit?r=app/ItemInfo&itemid=";
	public static final String PROJECT_WAP_URL = BASE_DIANPING_URL + "/project/info?projectId=";

	public static final String PROJECT_COMMENT_URL = BASE_DIANPING_URL + "/api/v1/comment";
	/**
	 * Takes a page number; SIZE_SUFFIX_PARAM can add a size after it.
	 */
	public static final String ALL_COMMENT_URL = BASE_DIANPING_URL + "/api/v1/comment/allComments?pageNumber=";
	public static final String PROJECT_CONSULT_URL = BASE_DIANPING_URL + "/api/v1/consult";
	
	public static final String PROJECT_RECALL_URL = BASE_DIANPING_URL + "/api/v1/my/call";
	
	/**
	 * Both image constants hold the same literal and neither comes from a base, so each needs its
	 * own edit.
	 */
	public static final String PROJECT_IMAGE_URL = "http://images.example";
	public static final String MAIN_PROJECT_IMAGE_URL = "http://images.example";
	public static final String FRANCHISE_URL = BASE_DIANPING_URL + "/transmit?r=app/StoreList&itemid=";
	
	public static final String NOTICE_URL = BASE_DIANPING_URL + "/api/v1/notice";
	
	public static final String LOGIN_URL = BASE_DIANPING_URL + "/api/v1/my/login";
	//保存第三方登录
	public static final String SAVE_THIRD_PARTY = BASE_DIANPING_URL + "/api/v1/my/saveThirdPartyLogin";
	
	
	public static final String INTEGRAL_URL = BASE_DIANPING_URL + "/api/v1/my/integral";
	public static final String COLLECT_COUNT_URL = BASE_DIANPING_URL + "/api/v1/collect/count?userid=";
	
	public static final String AUTH_URL = BASE_DIANPING_URL + "/api/v1/authCode";
	
	/**
	 * The uuid segment is literal text; nothing in this class substitutes it.
	 */
	public static final String UPLOAD_INFO_URL = BASE_DIANPING_URL + "/api/v1/my/detail/upload/uuid";
	public static final String UPLOAD_NICK_PASS_URL = BASE_DIANPING_URL + "/api/v1/my/profile/uuid";
	/**
	 * Ends with a slash, so a path segment is appended rather than a query value.
	 */
	public static final String USER_ICON_URL = BASE_DIANPING_URL + "/custom/protrait/source/";
	//修改手机号
	public static final String MODIFY_PHONE = BASE_DIANPING_URL + "/api/v1/authCode/getPhoneAuth";
	public static final String MODIFY_PHONE2 = BASE_DIANPING_URL + "/api/v1/authCode/updatePhoneAuth/uuid";
	
	public static final String FEEDBACK_URL = BASE_DIANPING_URL + "/api/v1/my/feedback";
	
	public static final String FIND_APP_URL = BASE_DIANPING_URL + "/api/v1/findAPP";
	public static final String FIND_APP_INFO_URL = BASE_DIANPING_URL + "/api/v1/findAPP/getDetail?id=";
	
	/**
	 * Repeats the API base in full instead of using BASE_DIANPING_URL, so a change to the base
	 * does not reach this URL.
	 */
	public static final String BANNER_IMAGE_URL = "http://api.example/main_api/custom/item-image/"; 
	
	public static final String PROJECT_MYCOMMENT_PROJECT = BASE_DIANPING_URL + "/api/v1/replay/listForMyProject?userid=";
	public static final String PROJECT_MYCOMMENT_ARTICLE = BASE_DIANPING_URL + "/api/v1/articlecomment/myArticleComments?userid=";
	public static final String  MY_PROJECT_CONSULT= BASE_DIANPING_URL + "/api/v1/consult/toMe?userid=";
	/**
	 * Parent path of UNCLAIM_PROJECT_URL and UNCLAIM_UPDATEPROJECT_URL, which add /my and
	 * /myupdate to it.
	 */
	public static final String  MY_CLAIMPROJECT= BASE_DIANPING_URL + "/api/v1/project/unclaim";

	public static final String UNCLAIM_PROJECT_URL = BASE_DIANPING_URL + "/api/v1/project/unclaim/my";
	public static final String UNCLAIM_UPDATEPROJECT_URL = BASE_DIANPING_URL + "/api/v1/project/unclaim/myupdate";
	public static final String MY_PROJECT=BASE_DIANPING_URL+"/api/v1/project/my/audit";
	
	public static final String  PROJECT_MYCOMMENT_TOPIC= BASE_DIANPING_URL + "/api/v1/bbsnote/myBBSNoteByUserId";

	public static final String  PROJECT_SEARCH_MY_REMARK= BASE_DIANPING_URL + "/api/v1/comment/myComments?userid=";
	public static final String  PROJECT_SEARCH_MY_CONSULT= BASE_DIANPING_URL + "/api/v1/consult/myConsults?userid=";
	public static final String  PROJECT_SEARCH_MY_SHAER= BASE_DIANPING_URL + "/api/v1/share/myShares?userid=";
	
	/**
	 * Each ItemListSearchBy route leaves its filter open (cat, mon, people, model, keyword) for
	 * the caller's value; paging can follow via PAGE_SUFFIX_URL.
	 */
	public static final String  PROJECT_SEARCH_CATAGORY= BASE_DIANPING_URL + "/transmit?r=app/ItemListSearchBycate&cat=";
	public static final String  PROJECT_SEARCH_MONEY= BASE_DIANPING_URL + "/transmit?r=app/ItemListSearchByMon&mon=";
	public static final String  PROJECT_SEARCH_PEOPLE= BASE_DIANPING_URL + "/transmit?r=app/ItemListSearchByPeople&people=";
	public static final String  PROJECT_SEARCH_MODEL= BASE_DIANPING_URL + "/transmit?r=app/ItemListSearchByModel&model=";
	public static final String  PROJECT_SEARCH_KEY= BASE_DIANPING_URL + "/transmit?r=app/ItemListSearchByKey&keyword=";
	
	/**
	 * Category-list versions of the searches: type selects the filter and categoryId is left open;
	 * PROJECT_SEARCH_KEY2 leaves search_LIKE_itemName open instead.
	 */
	public static final String  PROJECT_SEARCH_CATAGORY2= BASE_DIANPING_URL + "/api/v1/category/list?type=cate&categoryId=";
	public static final String  PROJECT_SEARCH_MONEY2= BASE_DIANPING_URL + "/api/v1/category/list?type=money&categoryId=";
	public static final String  PROJECT_SEARCH_PEOPLE2= BASE_DIANPING_URL + "/api/v1/category/list?type=people&categoryId=";
	public static final String  PROJECT_SEARCH_KEY2= BASE_DIANPING_URL + "/api/v1/search?search_LIKE_itemName=";
	/**
	 * Ends with a question mark, so the caller appends a whole query string with no leading
	 * ampersand; TONGBAO_SECRET, MY_REDPACKAGE and NewInternetInterface.UPLOADPROJECT_FINDONE
	 * follow the same pattern.
	 */
	public static final String  CLAIM_PROJECT_SEARCH= BASE_DIANPING_URL + "/api/v1/search/claim?";
	
	
	
	
	
	/**
	 * Same path as PROJECT_SEARCH_MY_REMARK with userid already filled in; appending a value would
	 * lengthen that id rather than replace it.
	 */
	public static final String  PROJECT_SEARCH_MY_COMMENT_PROJECT=BASE_DIANPING_URL + "/api/v1/comment/myComments?userid=100";

	/**
	 * Both query values are fixed here, so nothing is appended.
	 */
	public static final String  BANNER_PROJECT_URL = BASE_DIANPING_URL + "/api/v1/banner/get?columnId=1&projectId=6";

	public static final String  MAIN_PROJECT_URL2 = BASE_DIANPING_URL + "/api/v1/index?page=";
	
	public static final String  PROJECT_DETAIL_URL2 = BASE_DIANPING_URL + "/api/v1/project/detail?id=";
	
	public static final String  PROJECT_ICON_URL = BASE_DIANPING_URL + "/api/v1/logo?id=";
	
	/**
	 * These supply only the ampersand and key; the caller appends the number, and the URL must
	 * already contain a query string.
	 */
	public static final String  SIZE_SUFFIX_PARAM = "&size=";
	public static final String  PAGE_SUFFIX_PARAM = "&page=";
	
	//新闻公告
	public static final String COLLEGE_ARTICLE_LIST =InternetInterface.BASE_CMS_URL +"/admin/article/listByFolderId.json";
	//项目推荐
	public static final String COLLEGE_ARTICLE_PROJECT_RECOMMEND =InternetInterface.BASE_DIANPING_URL +"/api/v1/project/listProjectByCount";
	//评论列表
	public static final String COLLEGE_ARTICLE_COMMENTS_LIST =InternetInterface.BASE_CMS_URL +"/admin/comment/listByArticleId.json";

	//添加评论
	public static final String COLLEGE_ARTICLE_ADD_COMMENT =InternetInterface.BASE_CMS_URL +"/admin/comment/addComment.json";
	
	//赞
	public static final String COLLEGE_ARTICLE_SUPPORT =InternetInterface.BASE_CMS_URL +"/admin/support/addsupport.json";

	
	//收藏文章
	public static final String COLLEGE_ARTICLE_COLLECTED =InternetInterface.BASE_DIANPING_URL +"/api/v1/collect/article/save";
	
	//收藏文章判断
	public static final String COLLEGE_ARTICLE_ISCOLLECTED =InternetInterface.BASE_DIANPING_URL +"/api/v1/collect/isCollectArticle";
	
	
	//学院最新文章
	public static final String COLLEGE_NEWARTICLE =InternetInterface.BASE_DIANPING_URL +"/api/v1/article/count";
	
	/**
	 * Differs from MY_MESSAGE_ISCOME only by the all segment; the names are near-identical, so
	 * check which one a caller uses before editing either.
	 */
	public static final String MYMESSAGE_ISCOME =InternetInterface.BASE_DIANPING_URL +"/api/v1/my/myMessage/count";

	public static final String MY_MESSAGE_ISCOME =InternetInterface.BASE_DIANPING_URL +"/api/v1/my/myMessage/all/count";
	//我的消息中推送
	public static final String MY_MESSAGE_MYPUSHMESS =InternetInterface.BASE_DIANPING_URL +"/api/v1/my/myMessage/pushmess";

	
	
	//邀请函是否收藏
	public static final String COLLEGE_INIVATION_ISCOLLECTED =InternetInterface.BASE_DIANPING_URL +"/api/v1/collect/isCollectTopic";
	
	//获取商务
	public static final String GET_MYSTORE_ADDRESS =InternetInterface.BASE_DIANPING_URL +"/api/v1/my/shopAddress/list";
	//添加商务
	public static final String STOREADRESS_ADDNEWADRESS_URL =InternetInterface.BASE_DIANPING_URL +"/api/v1/my/shopAddress/save";
			
	//添加项目
	public static final String UPLOAD_PROJECT_URL =InternetInterface.BASE_DIANPING_URL +"/api/v1/project/upload";
	
	//创业部落
	public static final String CREATOR_BBS_LIST = InternetInterface.BASE_DIANPING_URL+ "/api/v1/"+"bbsnote";
	public static final String CREATOR_BBS_OTHER_JOIN = InternetInterface.BASE_DIANPING_URL+"/api/v1/replayNote/listByUserId";
	public static final String CREATOR_BBS_OTHER_POST = InternetInterface.BASE_DIANPING_URL+"/api/v1/bbsnote/listByUserId";
	/**
	 * The /api/v1/ part is a separate literal here, but the concatenation gives the same form as
	 * the other v1 endpoints.
	 */
	public static final String CREATOR_BBS_COLLECT =InternetInterface.BASE_DIANPING_URL+ "/api/v1/"+"collect/bbsnote/save"; //收藏
	public static final String CREATOR_BBS_REPLY =InternetInterface.BASE_DIANPING_URL+"/api/v1/"+"replayNote"; //回帖
	public static final String CREATOR_BBS_REPLY_LIST =InternetInterface.BASE_DIANPING_URL+"/api/v1/"+"replayNote/listByBbsnoteId"; //话题的回帖列表
	public static final String CREATOR_BBS_TOPIC_LIST = InternetInterface.BASE_DIANPING_URL+ "/api/v1/"+"bbsnote/listByTopicName"; //话题列表
	public static final String CREATOR_BBS_CATA_HOT = InternetInterface.BASE_DIANPING_URL+"/api/v1/"+"projectInfo/hot";//分类帖子
	public static final String CREATOR_BBS_TOPIC_HOT = InternetInterface.BASE_DIANPING_URL+"/api/v1/"+"topic/hot";//话题热搜
	public static final String CREATOR_BBS_TOPIC_SEARCH = InternetInterface.BASE_DIANPING_URL+"/api/v1/"+"topic/search";//话题搜索
	public static final String CREATOR_BBS_CREATE = InternetInterface.BASE_DIANPING_URL+"/api/v1/"+"bbsnote/create"; //创建话题
	public static final String CREATOR_PROJECT_REPLY =InternetInterface.BASE_DIANPING_URL+ "/api/v1/"+"replay/save"; //项目回复
	public static final String TEMP_PASSWORD =InternetInterface.BASE_DIANPING_URL+ "/api/v1/my/password/temporary/www"; //发送临时(修改)密码

	public static final String TEMP_PASSWORD_CHECK =InternetInterface.BASE_DIANPING_URL+ "/api/v1/my/password/temporary/check"; //校验临时(修改)密码

	public static final String UPDATE_PASSWORD =InternetInterface.BASE_DIANPING_URL+ "/api/v1/my/password/update"; //修改密码

	public static final String UPDATE_TEMP_PASSWORD =InternetInterface.BASE_DIANPING_URL+ "/api/v1/my/password/update/temporary"; //临时密码修改密码
	
	public static final String TONGBAO_SECRET =InternetInterface.BASE_DIANPING_URL+ "/api/v1/tongBao/my/list?";
	public static final String MY_REDPACKAGE= InternetInterface.BASE_DIANPING_URL+ "/api/v1/redPacket/my?"; //获取我的红包
	
}
