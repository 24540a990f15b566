/*
 * Lazily creates one fragment per tab constant and caches it in a static map, so repeated calls
 * with the same index return the same instance for the life of the process. getAllLivedFragments
 * exposes that map so callers can walk every fragment created so far.
 */
package com.zalvatec.android.modules.base;

import android.annotation.SuppressLint;

import com.zalvatec.android.modules.discover.DiscoverFragment;
import com.zalvatec.android.modules.home.HomeFragment;
import com.zalvatec.android.modules.recommend.RecommendFragment;
import com.zalvatec.android.modules.user.UserFragment;

import java.util.HashMap;

/**
 * Fragment工厂，统一管理全部Fragment
 */
@SuppressLint("UseSparseArrays")
public class FragmentFactory {
    public static final int HOME = 1;
    public static final int RECOMMEND = 2;
    public static final int DISCOVER = 3;
    public static final int USER = 4;

    private static HashMap<Integer, App78BaseFragment> mHashMap = new HashMap<Integer, App78BaseFragment>();

    /**
     * 根据index 查询对于的Fragment
     */
    public static App78BaseFragment getInstanceByIndex(int index) {
        // An index other than the four constants matches no case, so nothing is cached and null is
        // returned.
        App78BaseFragment fragment = mHashMap.get(index);
        if (fragment == null) {
            switch (index) {
                case HOME:
                    fragment = new HomeFragment();
                    mHashMap.put(index, fragment);
                    break;
                case RECOMMEND:
                    fragment = new RecommendFragment();
                    mHashMap.put(index, fragment);
                    break;
                case DISCOVER:
                    fragment = new DiscoverFragment();
                    mHashMap.put(index, fragment);
                    break;
                case USER:
                    fragment = new UserFragment();
                    mHashMap.put(index, fragment);
                    break;
            }
        }

        return fragment;
    }

    public static HashMap<Integer, App78BaseFragment> getAllLivedFragments(
    ) {
        // Returns the map field itself rather than a copy, so any change a caller makes alters the
        // cache.
        return mHashMap;
    }
}
