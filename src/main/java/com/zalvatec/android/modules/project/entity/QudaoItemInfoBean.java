/*
 * Holds one project entry as String fields and turns them on demand into a ProjectBean.
 * getProjectBean builds that bean on its first call from the fields as they are at that moment and
 * caches it, so setters called afterwards are not reflected in the returned object.
 */
package com.zalvatec.android.modules.project.entity;

import com.zalvatec.android.common.entity.ProjectBean;
import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;

/**
 * 渠道项目实体
 */
public class QudaoItemInfoBean extends UnProguard implements Serializable {
	/**
	 * Fixed serialization version id; altering it breaks reading of instances serialized earlier.
	 */
	private static final long serialVersionUID = 2014061213480001L;
	
	private String projectid;//项目id
	private String projectname;//项目名称
	private String projectimage;//项目logo
	private String products;//佣金或者是迟到或者是一些日期之类
	private String project_category;//如果是1就是dzb或者是urlcode，如果是2就是活动
	private String investment_amount;//投资金额
	private String isNew;//是否是最新
	/**
	 * 渠道项目请求的时间
	 */
	private String requestTime;

	/**
	 * Copied into the ProjectBean as its small logo path, not as its project image.
	 */
	private String projectSmallImage;
	/**
	 * Lazily built cache; as a non-transient field it is serialized with the object, so a restored
	 * instance returns the cached bean rather than rebuilding it.
	 */
	private ProjectBean projectBean;
	/**
	 * @return the requestTime
	 */
	public String getRequestTime() {
		return requestTime;
	}
	/**
	 * @param requestTime the requestTime to set
	 */
	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}
	
	

	/**
	 * @return the projectSmallImage
	 */
	public String getProjectSmallImage() {
		return projectSmallImage;
	}
	/**
	 * @param projectSmallImage the projectSmallImage to set
	 */
	public void setProjectSmallImage(String projectSmallImage) {
		this.projectSmallImage = projectSmallImage;
	}
	public String getProjectid() {
		return projectid;
	}
	public void setProjectid(String projectid) {
		this.projectid = projectid;
	}
	public String getProjectname() {
		return projectname;
	}
	public void setProjectname(String projectname) {
		this.projectname = projectname;
	}
	public String getProjectimage() {
		return projectimage;
	}
	public void setProjectimage(String projectimage) {
		this.projectimage = projectimage;
	}
	public String getProducts() {
		return products;
	}
	public void setProducts(String products) {
		this.products = products;
	}
	public String getProject_category() {
		return project_category;
	}
	public void setProject_category(String project_category) {
		this.project_category = project_category;
	}
	public String getInvestment_amount() {
		return investment_amount;
	}
	public void setInvestment_amount(String investment_amount) {
		this.investment_amount = investment_amount;
	}
	/**
	 * @return the isNew
	 */
	public String getIsNew() {
		return isNew;
	}
	/**
	 * @param isNew the isNew to set
	 */
	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}
	
	public ProjectBean getProjectBean() {
		// Builds only once: after the first call the null check fails and the same instance is
		// returned, so later changes made through the setters never reach it.
		if(projectBean==null) {
			projectBean = new ProjectBean();
			projectBean.setProjectid(this.projectid);
			projectBean.setIsNew(this.isNew);
			projectBean.setSmallLogoPath(this.projectSmallImage);
			projectBean.setProjectimage(this.projectimage);
			projectBean.setProject_category(this.project_category);
			projectBean.setProducts(this.products);
			projectBean.setRequestTime(this.requestTime);
			projectBean.setProjectname(this.projectname);
			projectBean.setInvestment_amount(this.investment_amount);
		}
		// Callers share this instance, so edits they make to it persist for later callers of
		// getProjectBean.
		return projectBean;
		
	}
}
