/*
 * Records a user event in up to three places: the local action queue held by UserActionLogic,
 * StatService and MobclickAgent. The shorter addEvent overloads fill a missing id or description
 * with an empty string.
 */
package com.zalvatec.android.modules.useraction;

import android.content.Context;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class CustomEventUtil {

    private static HashMap<String,String> map = new HashMap<String,String>();


    public static void addEvent(Context context,String event)
    {
        addEvent(context,event,"");
    }
    public static void addEvent(Context context,String event,String desc)
    {
        addEvent(context,event,"",desc);
    }
    /**
     * The queued action is stamped with the current epoch milliseconds as a decimal string.
     */
    public static void addEvent(Context context,String event,String id,String desc)
    {
        UserActionLogic.add(context,new UserAction(event,desc,System.currentTimeMillis()+""));
        StatService.onEvent(context,event,id);

        // One static map is reused: it is cleared on each call, so it holds only this event's
        // remark.
        if (map == null)
            map = new HashMap<String,String>();
        else
            map.clear();

        //行为描述
        map.put("remark",desc);

        MobclickAgent.onEvent(context,event,map);
    }

    /**
     * Queued locally only; neither StatService nor MobclickAgent is told.
     */
    public static void addEventDuration(Context context,String event,long startTime,long endTime,String desc)
    {
        UserAction action = new UserAction(event,desc,startTime+"");
        action.setTime(endTime+"");
        UserActionLogic.add(context,action);
    }


}
