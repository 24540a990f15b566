/*
 * Declares one callback, next(), taking no arguments and returning nothing.
 */
package com.zalvatec.android.modules.user.activity.fragmentactivity;

public interface FragmentActiveImpl {
	public void next();
}
