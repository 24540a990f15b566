/*
 * Stand-in for the Umeng push SDK (an outside push service, not rebuilt).
 */
package com.umeng.message;

public interface IUmengUnregisterCallback {
    void onUnregistered(String registrationId);
}
