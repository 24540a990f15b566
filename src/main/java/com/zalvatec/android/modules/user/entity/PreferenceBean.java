/*
 * Builds a tree of titled, coded preference entries, where each node keeps its children in
 * contents and a link to its parent. The constructor that takes a parent wires both directions.
 * compareTo orders only entries whose codes both start with "0", using an amount parsed from each
 * title.
 */
package com.zalvatec.android.modules.user.entity;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PreferenceBean extends UnProguard  implements Serializable,Comparable<PreferenceBean>{

    private static final long serialVersionUID = 2014060513450000L;
    private String title;
    private String code;
    private List<PreferenceBean> contents;
    private PreferenceBean parent;

    public PreferenceBean(){
        contents=new ArrayList<PreferenceBean>();
    }

    /**
     * parentPb must not be null, because the constructor calls addChild on it; the new node is
     * appended at the end of the parent's list.
     */
    public PreferenceBean(PreferenceBean parentPb){
        parent=parentPb;
        contents=new ArrayList<PreferenceBean>();
        parent.addChild(this);
    }
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<PreferenceBean> getContents() {
        return contents;
    }

    public void setContents(List<PreferenceBean> contents) {
        this.contents = contents;
    }

    public PreferenceBean getParent() {
        return parent;
    }

    public void setParent(PreferenceBean parent) {
        this.parent = parent;
    }

    /**
     * Appends with no duplicate check and does nothing if contents was set to null.
     */
    public void addChild(PreferenceBean child){
        if(contents!=null){
            contents.add(child);
        }
    }

    /**
     * Pairs outside the "0"-code case, or without "万" in both titles, compare as 0.
     */
    @Override
    public int compareTo(PreferenceBean another) {
        int result=0;
        if(code!=null&&another.code!=null&&code.startsWith("0")&&another.code.startsWith("0")){
            try{
                if(title.indexOf("万")==-1||another.title.indexOf("万")==-1){
                    return result;
                }
                int i1=title.indexOf("万"),i2=another.title.indexOf("万");
                // For example, "10-20万以上" takes "20" between the dash and "万", giving 200000, and
                // then adds 1 for "以上"; with no dash, the number is read from index 0.
                String v1=title.substring(title.indexOf("-")+1,i1),v2=another.title.substring(another.title.indexOf("-")+1,i2);
                int m1=Integer.valueOf(v1)*10000,m2=Integer.valueOf(v2)*10000;
                if(title.indexOf("以上")!=-1){
                    m1+=1;
                }else if(title.indexOf("以下")!=-1){
                    m1-=1;
                }
                if(another.title.indexOf("以上")!=-1){
                    m2+=1;
                }else if(another.title.indexOf("以下")!=-1){
                    m2-=1;
                }
                int df=m1-m2;
                // Yields -1 or 1. Equal amounts make df zero, and the resulting
                // ArithmeticException is caught, like non-numeric text or a null title, leaving
                // the result at 0.
                result=df/Math.abs(df);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        return result;
    }

}
