/*
 * Stand-in for the Umeng push SDK (an outside push service, not rebuilt).
 */
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onRegistered(String registrationId);
}
