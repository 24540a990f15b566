/*
 * Describes a search filter label with an id, a name, a description and a descCode that marks its
 * kind, and orders labels through compareTo. The ordering only distinguishes two investment-scale
 * labels (MONEY_INT) whose names both contain 万; every other pair compares as equal.
 */
package com.zalvatec.android.modules.user.entity;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;

public class SearchLabelBean extends UnProguard implements Serializable, Comparable<SearchLabelBean> {

    private static final long serialVersionUID = 2014061112040000L;

    public static final int CATA_INT = 1;//分类

    public static final int PEOPLE_INT = 2;

    public static final int MONEY_INT = 3;//投资规模

    public String cid = "";//标签ID

    private String name = "";//标签名称

    private String desc = "";//描述

    public int descCode = 0;//描述标识

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getDescCode() {
        return descCode;
    }

    public void setDescCode(int descCode) {
        this.descCode = descCode;
    }

    @Override
    public int compareTo(SearchLabelBean another) {
        int c = 0;
        if (getDescCode() == MONEY_INT && another.getDescCode() == MONEY_INT) {//投资规模排序
            try {
                // The amount is the integer between the first '-' (or the start of the name when
                // there is none) and 万, multiplied by 10000: "10-50万" gives 500000 and "100万以上"
                // gives 1000000.
                if (name.indexOf("万") != -1 && another.name.indexOf("万") != -1) {
                    int wanIn = name.indexOf("万");
                    int wanInSi = another.name.indexOf("万");
                    String numberStr = name.substring(name.indexOf("-") + 1, wanIn);
                    String numberSiStr = another.name.substring(another.name.indexOf("-") + 1, wanInSi);
                    int numberInt = Integer.valueOf(numberStr) * 10000;
                    int numberSiInt = Integer.valueOf(numberSiStr) * 10000;
                    // 以上 adds one and 以下 subtracts one, so "5万以下" (49999) sorts before "1-5万"
                    // (50000), and "100万以上" sorts after a range ending at 100万.
                    if (name.indexOf("以上") != -1) {
                        numberInt++;
                    } else if (name.indexOf("以下") != -1) {
                        numberInt--;
                    }
                    if (another.name.indexOf("以上") != -1) {
                        numberSiInt++;
                    } else if (another.name.indexOf("以下") != -1) {
                        numberSiInt--;
                    }
                    // Dividing by the absolute difference yields -1 or 1. Equal amounts divide by
                    // zero and, like a non-numeric slice, end in the catch with c set to 0.
                    c = (numberInt - numberSiInt) / Math.abs(numberInt - numberSiInt);
                }
            } catch (Exception e) {
                e.printStackTrace();
                c = 0;
            }
        }
        return c;
    }
}
