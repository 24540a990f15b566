/*
 * Keeps one shared stack of activities filled by pushActivity, so popAllActivity can finish every
 * tracked activity at once, most recently pushed first.
 */
package com.zalvatec.android.modules.user.utils;

import android.app.Activity;

import java.util.Stack;

public class MyActivityManager {
	private static MyActivityManager instance;
	
	private Stack<Activity> activityStack = new Stack<Activity>();
	public static MyActivityManager getInstance() {
		if (instance == null) {
			instance = new MyActivityManager();
		}
		return instance;
	}
	private MyActivityManager() {
		
	}
	
	public void clearAllActivity() {
		this.activityStack.clear();
	}

	/**
	 * Removes the top entry without finishing it; Stack.pop throws EmptyStackException when the
	 * stack is empty.
	 */
	public void popActivity() {
		this.activityStack.pop();
	}
	
	public void pushActivity(Activity activity) {
		this.activityStack.push(activity);
	}
	public void popAllActivity() {
		while(!this.activityStack.empty()) {
			Activity activity = this.activityStack.pop();
			activity.finish();
		}
	}
}
