package com.zalvatec.android.modules.project.entity;

import com.alibaba.fastjson.JSON;
import com.zalvatec.android.common.entity.ProjectBean;
import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;
import java.util.List;

/**
 * Mostly a plain holder of strings. Two setters also build typed lists, and getVpage rewrites
 * null, so those members are not simple pass-throughs.
 */
public class ProjectDetailBean extends UnProguard implements Serializable {
	/**
	 * Changing this value breaks reading instances serialized under the old one.
	 */
	private static final long serialVersionUID = 2014061213480000L;
	private String city;// 城市
	private String prjectid;// 项目id
	private String projectname;// 项目名称
	private String projectlogo;// 项目logo
	private String investment_amount;// 投资金额
	private String project_category;// 判断是佣金还是活动
	private String classifyName;// 佣金或者是活动
	private String products;// 佣金或者活动的数据，如2%或者是日期
	private String projectinstro;// 项目介绍
	private String join_advantage;// 加盟优势
	private String join_condition;// 加盟条件
	/**
	 * Compared as text. The note gives "1" for collected and "0" otherwise, and null is also
	 * possible.
	 */
	private String collected;// 是否被收藏了 1为已收藏否则 0未收藏
	/**
	 * Raw JSON text. itemImageBeans below is its parsed form and is overwritten every time this
	 * text is set.
	 */
	private String itemImageList;// 项目大图列表
	private List<ItemImageBean> itemImageBeans;
	private String v;// 播放的视频地址
	private String backOn;// 后台操作是什么
	private String detailAddress;// 详细地址
	private String collecteId;// 收藏id
	private String idCpinfo;//渠道id
	private String qudaoItemInfos;//渠道项目数组
	/**
	 * Set either by setQudaoItemInfos or by its own setter. Whichever runs last wins.
	 */
	private List<ProjectBean> qudaoItemInfoBeans;
	private String isUnclaimedItem;//是否未领取项目
	private String idCt;//项目id
	private String smallLogoPath;//项目小图片
	private String isHot;
	private String isNew;
	private String grade;//用户等级
	private String hasRedPacket;//此渠道是否有红包
	private String isUnclaimedRedPacket;//红包是否领取
	private String vpage;//doing or combine,根据此来选择返回哪个页面
	/**
	 * A count held as a String, so parse it before any arithmetic.
	 */
	private String addressCount;//项目总共多少个地址
	/**
	 * @return the city
	 */
	public String getCity() {
		return city;
	}
	/**
	 * @param city the city to set
	 */
	public void setCity(String city) {
		this.city = city;
	}
	public String getPrjectid() {
		return prjectid;
	}
	public void setPrjectid(String prjectid) {
		this.prjectid = prjectid;
	}
	public String getProjectname() {
		return projectname;
	}
	public void setProjectname(String projectname) {
		this.projectname = projectname;
	}
	public String getProjectlogo() {
		return projectlogo;
	}
	public void setProjectlogo(String projectlogo) {
		this.projectlogo = projectlogo;
	}
	public String getInvestment_amount() {
		return investment_amount;
	}
	public void setInvestment_amount(String investment_amount) {
		this.investment_amount = investment_amount;
	}
	public String getProject_category() {
		return project_category;
	}
	public void setProject_category(String project_category) {
		this.project_category = project_category;
	}
	/**
	 * @return the classifyName
	 */
	public String getClassifyName() {
		return classifyName;
	}
	/**
	 * @param classifyName the classifyName to set
	 */
	public void setClassifyName(String classifyName) {
		this.classifyName = classifyName;
	}
	public String getProducts() {
		return products;
	}
	public void setProducts(String products) {
		this.products = products;
	}
	public String getProjectinstro() {
		return projectinstro;
	}
	public void setProjectinstro(String projectinstro) {
		this.projectinstro = projectinstro;
	}
	public String getJoin_advantage() {
		return join_advantage;
	}
	public void setJoin_advantage(String join_advantage) {
		this.join_advantage = join_advantage;
	}
	public String getJoin_condition() {
		return join_condition;
	}
	public void setJoin_condition(String join_condition) {
		this.join_condition = join_condition;
	}
	public String getCollected() {
		return collected;
	}
	public void setCollected(String collected) {
		this.collected = collected;
	}
	/**
	 * @return the v
	 */
	public String getV() {
		return v;
	}
	/**
	 * @param v the v to set
	 */
	public void setV(String v) {
		this.v = v;
	}
	/**
	 * @return the backOn
	 */
	public String getBackOn() {
		return backOn;
	}
	/**
	 * @param backOn the backOn to set
	 */
	public void setBackOn(String backOn) {
		this.backOn = backOn;
	}
	/**
	 * @return the itemImageList
	 */
	public String getItemImageList() {
		return itemImageList;
	}
	/**
	 * @param itemImageList the itemImageList to set
	 */
	public void setItemImageList(String itemImageList) {
		this.itemImageList = itemImageList;
		// The raw string is stored before parsing. If parsing throws, the field keeps the new text
		// while itemImageBeans keeps its old list. On success, any list given earlier through
		// setItemImageBeans is replaced.
		itemImageBeans = JSON.parseArray(itemImageList,ItemImageBean.class);
	}
	public List<ItemImageBean> getItemImageBeans() {
		return itemImageBeans;
	}
	public void setItemImageBeans(List<ItemImageBean> itemImageBeans) {
		this.itemImageBeans = itemImageBeans;
	}
	/**
	 * @return the detailAddress
	 */
	public String getDetailAddress() {
		return detailAddress;
	}
	/**
	 * @param detailAddress the detailAddress to set
	 */
	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}
	/**
	 * @return the collecteId
	 */
	public String getCollecteId() {
		return collecteId;
	}
	/**
	 * @param collecteId the collecteId to set
	 */
	public void setCollecteId(String collecteId) {
		this.collecteId = collecteId;
	}
	/**
	 * @return the idCpinfo
	 */
	public String getIdCpinfo() {
		return idCpinfo;
	}
	/**
	 * @param idCpinfo the idCpinfo to set
	 */
	public void setIdCpinfo(String idCpinfo) {
		this.idCpinfo = idCpinfo;
	}
	/**
	 * @return the isUnclaimedItem
	 */
	public String getIsUnclaimedItem() {
		return isUnclaimedItem;
	}
	/**
	 * @param isUnclaimedItem the isUnclaimedItem to set
	 */
	public void setIsUnclaimedItem(String isUnclaimedItem) {
		this.isUnclaimedItem = isUnclaimedItem;
	}
	/**
	 * @return the idCt
	 */
	public String getIdCt() {
		return idCt;
	}
	/**
	 * @param idCt the idCt to set
	 */
	public void setIdCt(String idCt) {
		this.idCt = idCt;
	}
	/**
	 * @return the hasRedPacket
	 */
	public String getHasRedPacket() {
		return hasRedPacket;
	}
	/**
	 * @param hasRedPacket the hasRedPacket to set
	 */
	public void setHasRedPacket(String hasRedPacket) {
		this.hasRedPacket = hasRedPacket;
	}
	/**
	 * @return the qudaoItemInfos
	 */
	public String getQudaoItemInfos() {
		return qudaoItemInfos;
	}
	/**
	 * @param qudaoItemInfos the qudaoItemInfos to set
	 */
	public void setQudaoItemInfos(String qudaoItemInfos) {
		this.qudaoItemInfos = qudaoItemInfos;
		// Same pattern: store the JSON text first, then parse it into ProjectBean objects through
		// the setter, replacing any earlier list. A two-element JSON array yields a two-item list.
		setQudaoItemInfoBeans(JSON.parseArray(qudaoItemInfos, ProjectBean.class));
	}
	/**
	 * @return the smallLogoPath
	 */
	public String getSmallLogoPath() {
		return smallLogoPath;
	}
	/**
	 * @param smallLogoPath the smallLogoPath to set
	 */
	public void setSmallLogoPath(String smallLogoPath) {
		this.smallLogoPath = smallLogoPath;
	}
	/**
	 * @return the qudaoItemInfoBeans
	 */
	public List<ProjectBean> getQudaoItemInfoBeans() {
		return qudaoItemInfoBeans;
	}
	/**
	 * @param qudaoItemInfoBeans the qudaoItemInfoBeans to set
	 */
	public void setQudaoItemInfoBeans(List<ProjectBean> qudaoItemInfoBeans) {
		this.qudaoItemInfoBeans = qudaoItemInfoBeans;
	}
	public String getIsHot() {
		return isHot;
	}
	public void setIsHot(String isHot) {
		this.isHot = isHot;
	}
	public String getIsNew() {
		return isNew;
	}
	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}
	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	public String getIsUnclaimedRedPacket() {
		return isUnclaimedRedPacket;
	}
	public void setIsUnclaimedRedPacket(String isUnclaimedRedPacket) {
		this.isUnclaimedRedPacket = isUnclaimedRedPacket;
	}
	public String getVpage() {
		// Null is replaced by "" and written back, so callers can call equals on the result
		// without a null check. After the first call the field itself holds "".
		if(vpage==null) vpage="";
		return vpage;
	}
	public void setVpage(String vpage) {
		// Accepts null. The getter normalises it on the next read.
		this.vpage = vpage;
	}
	public String getAddressCount() {
		return addressCount;
	}
	public void setAddressCount(String addressCount) {
		this.addressCount = addressCount;
	}
	
}
