/*
 * Serializable form data for one project upload or claim, grouping applicant details, company
 * details, project descriptions, certificate image addresses and the project image list. Every
 * field except itemImage is a String passed through unchanged, with no validation. Serializing the
 * bean also serializes itemImage, so it succeeds only if that list and its ImageItem elements are
 * serializable.
 */
package com.zalvatec.android.modules.user.entity;

import com.zalvatec.android.common.entity.base.UnProguard;
import com.zalvatec.android.modules.forum.utils.ImageItem;

import java.io.Serializable;
import java.util.List;

/**
 * 上传/认领项目的资料。证件字段是图片地址，itemImage 是项目图集。
 */
public class UpDateInfoBean extends UnProguard implements Serializable {

    /**
     * Changing this value breaks deserialization of instances saved with the old value.
     */
    private static final long serialVersionUID = 2016031514300000L;

    private String id; // 上传记录id
    /**
     * Compared as text; a null or any other value matches neither documented case.
     */
    private String projectType; // "1" 上传的项目（有项目信息页），"0" 认领的项目
    private String realName; // 申请人
    /**
     * Kept as a String, so no digits or characters are lost to a number conversion.
     */
    private String idCardNo; // 身份证号
    private String companyName;
    private String legalRepresentative; // 法人代表
    private String phone; // 联系方式
    private String companyAddress;
    private String projectName;
    /**
     * The amount is text, with no unit or format enforced here.
     */
    private String itemAmount; // 投资金额
    private String productMain; // 主营产品
    private String projectDescription; // 项目简介
    private String joiningAdvantage; // 加盟优势
    private String joiningCondition; // 加盟条件
    /**
     * Like the other certificate fields below, this holds an image address exactly as set; this
     * class does not check that it is present or non-empty.
     */
    private String triadImage; // 三证合一
    private String unonlineImage; // 商务部备案/商标注册
    private String businessLicenseImage; // 营业执照
    private String taxRegistrationImage; // 税务登记证
    private String organizationCodeImage; // 组织机构代码证
    private List<ImageItem> itemImage; // 项目图集

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProjectType() {
        return projectType;
    }

    public void setProjectType(String projectType) {
        this.projectType = projectType;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getLegalRepresentative() {
        return legalRepresentative;
    }

    public void setLegalRepresentative(String legalRepresentative) {
        this.legalRepresentative = legalRepresentative;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getItemAmount() {
        return itemAmount;
    }

    public void setItemAmount(String itemAmount) {
        this.itemAmount = itemAmount;
    }

    public String getProductMain() {
        return productMain;
    }

    public void setProductMain(String productMain) {
        this.productMain = productMain;
    }

    public String getProjectDescription() {
        return projectDescription;
    }

    public void setProjectDescription(String projectDescription) {
        this.projectDescription = projectDescription;
    }

    public String getJoiningAdvantage() {
        return joiningAdvantage;
    }

    public void setJoiningAdvantage(String joiningAdvantage) {
        this.joiningAdvantage = joiningAdvantage;
    }

    public String getJoiningCondition() {
        return joiningCondition;
    }

    public void setJoiningCondition(String joiningCondition) {
        this.joiningCondition = joiningCondition;
    }

    public String getTriadImage() {
        return triadImage;
    }

    public void setTriadImage(String triadImage) {
        this.triadImage = triadImage;
    }

    public String getUnonlineImage() {
        return unonlineImage;
    }

    public void setUnonlineImage(String unonlineImage) {
        this.unonlineImage = unonlineImage;
    }

    public String getBusinessLicenseImage() {
        return businessLicenseImage;
    }

    public void setBusinessLicenseImage(String businessLicenseImage) {
        this.businessLicenseImage = businessLicenseImage;
    }

    public String getTaxRegistrationImage() {
        return taxRegistrationImage;
    }

    public void setTaxRegistrationImage(String taxRegistrationImage) {
        this.taxRegistrationImage = taxRegistrationImage;
    }

    public String getOrganizationCodeImage() {
        return organizationCodeImage;
    }

    public void setOrganizationCodeImage(String organizationCodeImage) {
        this.organizationCodeImage = organizationCodeImage;
    }

    /**
     * Returns the stored list itself, not a copy; it is null if setItemImage was never called.
     */
    public List<ImageItem> getItemImage() {
        return itemImage;
    }

    /**
     * Stores the caller's list without copying, so later changes the caller makes to that list
     * show through the bean.
     */
    public void setItemImage(List<ImageItem> itemImage) {
        this.itemImage = itemImage;
    }

}
