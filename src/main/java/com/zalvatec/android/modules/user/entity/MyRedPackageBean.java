/*
 * Serializable holder for one red packet, with its project name, serial, expiry and amount, all
 * Strings passed through the getters and setters unchanged.
 */
package com.zalvatec.android.modules.user.entity;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;

/**
 * 我的红包。
 */
public class MyRedPackageBean extends UnProguard implements Serializable {

    private static final long serialVersionUID = 437494133550219068L;

    private String projectname;
    private String serial;// 序列号
    /**
     * The expiry is text and must be parsed to a long before it can be compared with the clock or
     * formatted.
     */
    private String expiryDate;// 有效期（毫秒）
    /**
     * The amount is text, so any arithmetic or sorting needs parsing first.
     */
    private String redPacketMoney;// 金额

    public String getProjectname() {
        return projectname;
    }

    public void setProjectname(String projectname) {
        this.projectname = projectname;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getRedPacketMoney() {
        return redPacketMoney;
    }

    public void setRedPacketMoney(String redPacketMoney) {
        this.redPacketMoney = redPacketMoney;
    }

}
