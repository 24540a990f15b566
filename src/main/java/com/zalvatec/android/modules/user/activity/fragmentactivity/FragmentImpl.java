/*
 * Declares two callbacks: info, which receives an UpDateInfoBean, and isComplate, which answers a
 * boolean for an int type.
 */
package com.zalvatec.android.modules.user.activity.fragmentactivity;

import com.zalvatec.android.modules.user.entity.UpDateInfoBean;

public interface FragmentImpl {
	public void info(UpDateInfoBean uibean);
	public boolean isComplate(int type);
}
