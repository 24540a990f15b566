/*
 * Keeps a queue of user actions in a static list and writes it to the private file ua.obj by Java
 * serialization after every change. The list is loaded lazily from that file on first use, falling
 * back to an empty list if reading fails. send posts the whole queue as JSON, with token, device
 * id, user id, channel and version, and empties it after a successful post. Every method is
 * synchronized on the class.
 */
package com.zalvatec.android.modules.useraction;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.ami.bal.util.HttpUtil;
import com.ami.bal.util.PackageUtil;
import com.zalvatec.android.application.App78Application;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.modules.user.utils.TaskUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class UserActionLogic {

    public static ArrayList<UserAction> userAction;

    private static boolean isSending = false;

    public static synchronized void send(final Context mContext)
    {
        if (userAction == null)
        {
            load();
        }

        // Nothing is posted for an empty queue.
        if (userAction.size() == 0 || isSending)
            return;

        isSending = true;

        HashMap<String, String> values = new HashMap<>();

        values.put("token", SharePreferenceUtil.getToken());
        values.put("deviceId", SharePreferenceUtil.getPostDeviceId());
        values.put("userId",SharePreferenceUtil.getUserid());
        values.put("channel", TaskUtil.getDefaultChannel(mContext));
        String version = PackageUtil.getAppVersionName();
        values.put("version", version);
        // The full list goes out in one request, so its size grows with every action queued since
        // the last success.
        values.put("userAction", JSON.toJSONString(userAction));


        try {

            HttpUtil.post("https://api.service.example/app_api/api/v1/userAction", values);
            // Reached only if post returns without throwing; on failure the actions stay queued
            // for the next send.
            clear();


        } catch (Exception e) {
            e.printStackTrace();

        }

        // Reset after both a successful post and a caught failure.
        isSending = false;
    }


    private final static String FILENAME = "ua.obj";
    public synchronized static void flush() {
            if (App78Application.getInstance() == null)
                return;

            ObjectOutputStream out = null;

            try {
                // MODE_PRIVATE replaces the file, so each flush writes the whole current list.
                out = new ObjectOutputStream(App78Application.getInstance().openFileOutput(FILENAME, Context.MODE_PRIVATE));

                out.writeObject(userAction);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
    }

    @SuppressWarnings(value = "unchecked")
    public synchronized static void load()
    {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(App78Application.getInstance().openFileInput(FILENAME));
            // Any failure, such as a missing file on first run or an unreadable one, leaves an
            // empty list.
            userAction = (ArrayList<UserAction>) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            //默认对象
            userAction = new ArrayList<UserAction>();
        } finally {

            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public synchronized static void clear()
    {
        // Needs a loaded list; send calls it only after load.
        userAction.clear();
        flush();
    }
    public synchronized static void remove(UserAction input)
    {
        if (userAction == null)
        {
            load();
        }
        else
            userAction.remove(input);

        flush();
    }

    public synchronized static void add(Context context,UserAction input)
    {
        if (userAction == null)
        {
            load();
        }

        // Each add rewrites the file, so queued actions persist until a successful send.
        userAction.add(input);
        flush();
    }
}
