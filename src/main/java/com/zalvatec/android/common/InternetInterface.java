/*
 * Collects the HTTP endpoint addresses as compile-time string constants, most built by
 * concatenating BASE_URL with a path. Many end in an open query parameter ("="), a bare "?" or a
 * "/", so callers append a value; for example PROJECT_DETAIL_URL2 + "42" gives BASE_URL +
 * "/78_api/api/v1/project/detail?id=42". The "/78_api/transmit?r=app/..." routes select an action
 * through the r parameter and page by offset, while the "/api/v1" list routes page by page number
 * and size.
 */
package com.zalvatec.android.common;

import com.zalvatec.android.common.entity.base.UnProguard;

/**
 * 网络访问接口
 */
public class InternetInterface extends UnProguard {
    // 基础连接
    public static final String BASE_URL = "http://api.bizapp.example";

    /**
     * Resolves to the same address as CHECK_UPDATE_URL further down: BASE_URL + "/78_api/version".
     */
    public static final String UPDATE_CHECK_URL = BASE_URL + "/78_api/version";
    public static final String AUTH_URL = BASE_URL + "/78_api/api/v1/authCode";// 获取验证码

    /**
     * The image hosts are not built on BASE_URL, so changing BASE_URL does not move them; both
     * constants hold the same host.
     */
    public static final String PROJECT_IMAGE_URL = "http://images.channelsite.example";
    public static final String MAIN_PROJECT_IMAGE_URL = "http://images.channelsite.example";

    /**
     * Ends with the offset parameter and keeps comment=1 fixed; appending "20" yields
     * ...ItemList&comment=1&offset=20.
     */
    public static final String MAIN_PROJECT_URL = BASE_URL
            + "/78_api/transmit?r=app/ItemList&comment=1&offset=";

    /**
     * version=v1 is fixed, so the caller appends only the page number, e.g. "2" gives
     * ...index?version=v1&page=2.
     */
    public static final String MAIN_PROJECT_URL2 = BASE_URL
            + "/78_api/api/v1/index?version=v1&page=";// 首页列表
    /**
     * Transmit-route counterpart of PROJECT_DETAIL_URL2; the caller appends the item id after
     * itemid=.
     */
    public static final String PROJECT_DETAIL_URL = BASE_URL
            + "/78_api/transmit?r=app/ItemInfo&itemid=";// 项目详情
    public static final String PROJECT_DETAIL_URL2 = BASE_URL
            + "/78_api/api/v1/project/detail?id=";//项目详情
    public static final String UNINSTALL_URL = BASE_URL
            + "/78_api/unloadback/unload";// 反馈卸载
    /**
     * Routes to app/StoreList and needs an item id appended after itemid=.
     */
    public static final String FRANCHISE_URL = BASE_URL
            + "/78_api/transmit?r=app/StoreList&itemid=";
    /**
     * Uses its own host outside BASE_URL, so it is unaffected when BASE_URL changes.
     */
    public static final String PHONE_INFO_COLLECT_URL = "http://app.bizapp.example/android/shangjibuild.php";// 信息收集

    /**
     * The caller appends the user id; an empty id leaves the query as userid= with no value.
     */
    public static final String COLLECT_COUNT_URL = BASE_URL
            + "/78_api/api/v1/collect/count?userid=";// 我的信息获取
    /**
     * Ends with a slash, so the caller appends the remaining path segment without adding a
     * separator.
     */
    public static final String USER_ICON_URL = BASE_URL
            + "/78_api/custom/protrait/source/";// 用户头像
    public static final String LOGIN_URL = BASE_URL + "/78_api/api/v1/my/login";
    /**
     * Ends with a bare "?", so the caller appends the first query parameter without a leading "&";
     * UPLOAD_ANONY_PASS_URL resolves to the identical address.
     */
    public static final String UPLOAD_INFO_URL = BASE_URL
            + "/78_api/api/v1/my/detail/upload?";
    public static final String UPLOAD_ANONY_PASS_URL = BASE_URL
            + "/78_api/api/v1/my/detail/upload?";

    public static final String UPLOAD_NICK_PASS_URL = BASE_URL
            + "/78_api/api/v1/my/profile";
    public static final String FEEDBACK_URL = BASE_URL
            + "/78_api/api/v1/my/feedback";
    public static final String NOTICE_URL = BASE_URL
            + "/78_api/api/v1/notice";

    public static final String CHECK_UPDATE_URL = BASE_URL
            + "/78_api/version";
    public static final String INTEGRAL_URL = BASE_URL
            + "/78_api/api/v1/my/integral";
    /**
     * The caller appends the project id after id=.
     */
    public static final String PROJECT_ICON_URL = BASE_URL
            + "/78_api/api/v1/logo?id=";
    public static final String PROJECT_WAP_URL = BASE_URL + "/78_api/project/info?projectId=";

    /**
     * The four ItemListSearchBy routes each take one filter value (cat, mon, people, model) and
     * can be followed by PAGE_SUFFIX_URL plus an offset.
     */
    public static final String PROJECT_SEARCH_CATAGORY = BASE_URL
            + "/78_api/transmit?r=app/ItemListSearchBycate&cat=";
    public static final String PROJECT_SEARCH_MONEY = BASE_URL
            + "/78_api/transmit?r=app/ItemListSearchByMon&mon=";
    public static final String PROJECT_SEARCH_PEOPLE = BASE_URL
            + "/78_api/transmit?r=app/ItemListSearchByPeople&people=";
    public static final String PROJECT_SEARCH_MODEL = BASE_URL
            + "/78_api/transmit?r=app/ItemListSearchByModel&model=";

    /**
     * The keyword is appended directly to the query, so it has to be URL-encoded first; a raw
     * space or "&" would otherwise break or split the query.
     */
    public static final String PROJECT_SEARCH_KEY = BASE_URL
            + "/78_api/transmit?r=app/ItemListSearchByKey&keyword=";
    /**
     * These phone and password routes are complete addresses with no open parameter, so nothing is
     * appended to them.
     */
    public static final String MODIFY_PHONE = BASE_URL + "/78_api/api/v1/authCode/getPhoneAuth";
    public static final String MODIFY_PHONE2 = BASE_URL + "/78_api/api/v1/authCode/updatePhoneAuth";
    public static final String TEMP_PASSWORD = BASE_URL + "/78_api/api/v1/my/password/temporary";
    public static final String UPDATE_PASSWORD = BASE_URL + "/78_api/api/v1/my/password/update";
    public static final String UPDATE_TEMP_PASSWORD = BASE_URL + "/78_api/api/v1/my/password/update/temporary";
    public static final String SAVE_THIRD_PARTY = BASE_URL + "/78_api/api/v1/my/saveThirdPartyLogin";

    //租铺
    public static final String GET_MYSTORE_ADDRESS = BASE_URL + "/78_api/api/v1/my/shopAddress/list";
    public static final String STOREADRESS_ADDNEWADRESS_URL = BASE_URL + "/78_api/api/v1/my/shopAddress/save";

    //咨询
    public static final String PROJECT_CONSULT_URL = BASE_URL + "/78_api/api/v1/consult";
    public static final String PROJECT_RECALL_URL = BASE_URL + "/78_api/api/v1/my/call";
    //点评
    public static final String PROJECT_COMMENT_URL = BASE_URL + "/78_api/api/v1/comment";

    //搜索
    public static final String PAGE_SUFFIX_URL = "&offset=";
    /**
     * Paging suffixes that can follow a filter value; e.g. PROJECT_SEARCH_CATAGORY2 + "5" +
     * SIZE_SUFFIX_PARAM + "20" + PAGE_SUFFIX_PARAM + "1" ends in categoryId=5&size=20&page=1.
     */
    public static final String SIZE_SUFFIX_PARAM = "&size=";
    public static final String PAGE_SUFFIX_PARAM = "&page=";
    /**
     * The three category/list routes differ only in type (cate, money, people); the caller appends
     * the category id after categoryId=.
     */
    public static final String PROJECT_SEARCH_CATAGORY2 = BASE_URL
            + "/78_api/api/v1/category/list?type=cate&categoryId=";
    public static final String PROJECT_SEARCH_MONEY2 = BASE_URL
            + "/78_api/api/v1/category/list?type=money&categoryId=";
    public static final String PROJECT_SEARCH_PEOPLE2 = BASE_URL
            + "/78_api/api/v1/category/list?type=people&categoryId=";

    /**
     * search_LIKE_itemName takes the search text, which must be URL-encoded before appending, as
     * with PROJECT_SEARCH_KEY.
     */
    public static final String PROJECT_SEARCH_KEY2 = BASE_URL
            + "/78_api/api/v1/search?version=v1&search_LIKE_itemName=";

    public static final String PROJECT_SEARCH_MY_SHAER = BASE_URL
            + "/78_api/api/v1/share/myShares?userid=";

    /**
     * Carries userid=100 already, so nothing is appended, unlike PROJECT_SEARCH_MY_REMARK, which
     * has the same path but leaves the user id open.
     */
    public static final String PROJECT_SEARCH_MY_COMMENT_PROJECT = BASE_URL
            + "/78_api/api/v1/comment/myComments?userid=100";
    public static final String PROJECT_SEARCH_MY_CONSULT = BASE_URL
            + "/78_api/api/v1/consult/myConsults?userid=";
    public static final String PROJECT_SEARCH_MY_REMARK = BASE_URL
            + "/78_api/api/v1/comment/myComments?userid=";

    /**
     * Complete banner query with columnId and projectId fixed in the string; nothing is appended.
     */
    public static final String BANNER_PROJECT_URL = BASE_URL
            + "/78_api/api/v1/banner/get?columnId=1&projectId=6";
    /**
     * Ends with a slash; the caller appends the image path segment.
     */
    public static final String BANNER_IMAGE_URL = BASE_URL
            + "/78_api/custom/item-image/";

    /**
     * Same ItemList transmit route as MAIN_PROJECT_URL but without comment=1; the caller appends
     * the offset.
     */
    public static final String FIND_PROJECT_URL = BASE_URL
            + "/78_api/transmit?r=app/ItemList&offset=";

    /**
     * BASE_DIANPING_URL equals BASE_URL + "/78_api", so routes built on it share the prefix of
     * those written with the literal path; COLLEGE_ARTICLE_PROJECT_RECOMMEND, for example,
     * resolves to BASE_URL + "/78_api/api/v1/project/listProjectByCount".
     */
    public static final String BASE_DIANPING_URL = BASE_URL + "/78_api";
    /**
     * CMS routes sit under "/cms" instead of "/78_api" and end in .json; the article list, support
     * and comment endpoints below use this prefix.
     */
    public static final String BASE_CMS_URL = BASE_URL + "/cms";


    public static final String COLLEGE_ARTICLE_LIST = BASE_CMS_URL
            + "/admin/article/listByFolderId.json";//获取大学堂列表
    public static final String COLLEGE_ARTICLE_SUPPORT = BASE_CMS_URL
            + "/admin/support/addsupport.json";//文章支持接口
    public static final String COLLEGE_ARTICLE_ADD_COMMENT = BASE_CMS_URL
            + "/admin/comment/addComment.json";//发表评论
    public static final String COLLEGE_ARTICLE_COMMENTS_LIST = BASE_CMS_URL
            + "/admin/comment/listByArticleId.json";//获取评论列表

    public static final String COLLEGE_ARTICLE_PROJECT_RECOMMEND = BASE_DIANPING_URL
            + "/api/v1/project/listProjectByCount";//大学堂项目推荐
    public static final String COLLEGE_ARTICLE_COLLECTED = BASE_DIANPING_URL
            + "/api/v1/collect/article/save";//大学堂文章收藏

    /**
     * The two collection checks are complete addresses that differ only in their final path
     * segment, article versus topic.
     */
    public static final String COLLEGE_ARTICLE_ISCOLLECTED = BASE_DIANPING_URL
            + "/api/v1/collect/isCollectArticle";//大学堂文章收藏
    public static final String COLLEGE_INIVATION_ISCOLLECTED = BASE_DIANPING_URL
            + "/api/v1/collect/isCollectTopic";//大学堂邀贴收藏
    public static final String MYMESSAGE_ISCOME = BASE_DIANPING_URL
            + "/api/v1/my/myMessage/count"; //大学堂消息查询
    // 大学堂话题创业者日志和项目日志,日志列表
    public static final String ALL_COMMENT_URL = BASE_DIANPING_URL
            + "/api/v1/comment/allComments?pageNumber=";

    /**
     * 创业者日志 - 发布社群
     */
    public static final String CREATOR_BBS_CREATE = BASE_DIANPING_URL
            + "/api/v1/bbsnote/create";
    /**
     * 创业者日志 - 创业者日志列表(广场上的页面)
     */
    public static final String CREATOR_BBS_LIST = BASE_DIANPING_URL
            + "/api/v1/bbsnote";
    /**
     * 创业者日志 - 我发布的创业社群
     */
    public static final String CREATOR_BBS_OTHER_POST = BASE_DIANPING_URL
            + "/api/v1/bbsnote/listByUserId";
    /**
     * 创业者日志 - 我参加的创业社群
     */
    public static final String CREATOR_BBS_OTHER_JOIN = BASE_DIANPING_URL
            + "/api/v1/replayNote/listByUserId";
    /**
     * 创业者 -项目日志 - 对项目回复
     */
    public static final String CREATOR_PROJECT_REPLY = BASE_DIANPING_URL
            + "/api/v1/replay/save";
    /**
     * 创业者 -社群 - 收藏
     */
    public static final String CREATOR_BBS_COLLECT = BASE_DIANPING_URL
            + "/api/v1/collect/bbsnote/save";
    /**
     * 创业者 -社群 - 回复
     */
    public static final String CREATOR_BBS_REPLY = BASE_DIANPING_URL
            + "/api/v1/replayNote";
    /**
     * 创业者 -答疑 - 知识库分类热门
     */
    public static final String CREATOR_BBS_CATA_HOT = BASE_DIANPING_URL
            + "/api/v1/projectInfo/hot";
    /**
     * 创业者 -答疑 -社群的热门话题
     */
    public static final String CREATOR_BBS_TOPIC_HOT = BASE_DIANPING_URL
            + "/api/v1/topic/hot";
    /**
     * 创业者 社群列表
     */
    public static final String CREATOR_BBS_TOPIC_LIST = BASE_DIANPING_URL
            + "/api/v1/bbsnote/listByTopicName";
    /**
     * 创业者 搜索
     */
    public static final String CREATOR_BBS_TOPIC_SEARCH = BASE_DIANPING_URL
            + "/api/v1/topic/search";
    /**
     * 创业者 根据社群回复
     */
    public static final String CREATOR_BBS_REPLY_LIST = BASE_DIANPING_URL
            + "/api/v1/replayNote/listByBbsnoteId";


    /**
     * 我的点评
     */
    public static final String PROJECT_MYCOMMENT_TOPIC = BASE_DIANPING_URL
            + "/api/v1/bbsnote/myBBSNoteByUserId";
    /**
     * The caller appends the user id after userid=; PROJECT_MYCOMMENT_TOPIC above takes no suffix.
     */
    public static final String PROJECT_MYCOMMENT_PROJECT = BASE_DIANPING_URL
            + "/api/v1/replay/listForMyProject?userid=";
    /**
     * Follows the same pattern as PROJECT_MYCOMMENT_PROJECT: appending "7" gives
     * .../articlecomment/myArticleComments?userid=7.
     */
    public static final String PROJECT_MYCOMMENT_ARTICLE = BASE_DIANPING_URL
            + "/api/v1/articlecomment/myArticleComments?userid=";

}
