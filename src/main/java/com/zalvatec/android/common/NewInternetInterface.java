package com.zalvatec.android.common;

import com.zalvatec.android.common.entity.base.UnProguard;

/**
 * 新增的网络接口
 */

public class NewInternetInterface extends UnProguard {

    /**
     * 大学堂
     */
    public static final String BASE_DIANPING_URL = InternetInterface.BASE_URL + "/78_api";
    /**
     * 首页热词
     */
    public static final String HOT_WORDS_URL = BASE_DIANPING_URL
            + "/api/v1/search/get/hostkey";//获取热词接口
    /**
     * 绑定手机号发送验证码
     */
    public static final String BIND_PHONE_GET_VERIFY = InternetInterface.BASE_URL
            + "/78_api/api/v1/authCode/binding/getPhoneAuth";
    /**
     * 绑定手机号
     */
    public static final String BIND_PHONE_VERIFY = InternetInterface.BASE_URL
            + "/78_api/api/v1/authCode/binding/updatePhoneAuth";
    /**
     * 集团订单绑定密码
     */
    public static final String BIND_PWD = InternetInterface.BASE_URL
            + "/78_api/api/v1/my/bind/password/uuid";

    /**
     * 闪屏广告页
     */
    public static final String SPLASH_AD = InternetInterface.BASE_URL + "/78_api/api/v1/flash/screen";

    /**
     * 首页顶部3个按钮
     */
    public static final String HOME_TOP_URL = InternetInterface.BASE_URL + "/78_api/api/v1/banner/get?appId=9&columnId=1&deviceType=1&version=v1";

	/**
     * 底部3个按钮
     */
    public static final String GUIDE_BOTTOM_BT = InternetInterface.BASE_URL
            + "/78_api/api/v1/flash/screen/homeNavigation?";

    /**
     * 更多界面的条目
     */
    public static final String MORE_FIRST_URL = InternetInterface.BASE_URL
            + "/78_api/api/v1/category/first";

    /**
     * 更多界面的第三级界面
     */
    public static final String MORE_SECOND_URL = InternetInterface.BASE_URL + "/78_api/api/v1/category/second?typeId=";
    /**
     * 分类找店搜索界面
     */
    public static final String CATAGORY_SEARCH_URL = InternetInterface.BASE_URL + "/78_api/api/v1/category/index/list";
    /**
     * 搜索联想词
     */
    public static final String LIANXIANG = InternetInterface.BASE_URL + "/78_api/api/v1/lianxiang/list?str=";

    /**
     * 同宝广告接口
     */
    public static final String TONGBAO = "http://tj.adstat.example/TongBao/chatadp.php?adp=mobile";
    /**
     * 周边店铺
     */
    public static final String ITEMBUSINESSADDRESS = BASE_DIANPING_URL + "/api/v1/itemBusinessAddress/list";

    /**
     *领取红包
     */
    public static final String GAIN_REDPACKAGE = InternetInterface.BASE_URL + "/78_api/api/v1/redPacket";

    /**
     * 项目分享
     */
    public static final String PROJECT_SHARE_URL = InternetInterface.BASE_URL
            + "/78_api/project/info?projectId=";

}
