/*
 * Loads the app's preference and search-label data from XML assets once and holds it in a single
 * shared object. init() stores the context, parses the nested preference tree into a list, and
 * flattens it into a code-keyed map. It then parses three flat label lists. The getters hand back
 * the stored lists, and two of them can return a random subset in list order. Loaders skip any
 * list that already has content, so repeated init or getter calls re-read an asset only when its
 * list is still null or empty.
 */
package com.zalvatec.android.modules.user.common;

import android.content.Context;
import android.content.res.AssetManager;

import com.zalvatec.android.modules.user.entity.PreferenceBean;
import com.zalvatec.android.modules.user.entity.SearchLabelBean;
import com.zalvatec.android.modules.user.utils.PreferenceParseUtil;
import com.zalvatec.android.modules.user.utils.SearchLabelParseUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

public class CommonData {
    private static CommonData instance;

    private Context mContext;
    private List<SearchLabelBean> peopleBeans;// 对应哪些人
    private List<SearchLabelBean> moneyBeans;// 对应预算
    private List<SearchLabelBean> cateBeans;// 其它类别
    private List<PreferenceBean> preferenceBeans;// 项目偏好
    private HashMap<String, PreferenceBean> preferenceBeanHashMap;

    private CommonData() {}

    /**
     * Created on the first call and reused afterwards, so the lists filled by init are the ones
     * every caller sees.
     */
    public static CommonData getInstance() {
        if (instance == null) {
            instance = new CommonData();
        }
        return instance;
    }

    /**
     * Preferences load before the search labels; neither step needs the other.
     */
    public void init(Context context) {
        this.mContext = context;
        initPreference(mContext);
        initSearchLabelBeans();
    }

    private void initPreference(Context context) {
        if (preferenceBeans == null || preferenceBeans.size() < 1) {
            preferenceBeans = new ArrayList<PreferenceBean>();
            AssetManager am = context.getAssets();
            try {
                // The map is created before the asset is opened, so when opening or parsing
                // throws, the traversal below fills an existing map instead of touching null.
                preferenceBeanHashMap = new HashMap<String, PreferenceBean>();//用来存放生成的类别
                InputStream is = am.open("data/preferences.xml");//取出偏好文件
                preferenceBeans = PreferenceParseUtil.parse(is);//XML转换成项目类别
            } catch (Exception e) {
                e.printStackTrace();
                preferenceBeans = new ArrayList<PreferenceBean>();
            }
            // After a failure the list is empty, so this adds nothing and the map stays empty.
            traversePreferenceHashMap(preferenceBeans);
        }
    }

    /**
     * 遍历项目类别
     * @param input
     */
    private void traversePreferenceHashMap(List<PreferenceBean> input) {
        // Each bean is stored under its code, and beans with children are walked recursively, so
        // the map holds every nesting level flat; if a code appears twice, the bean visited last
        // wins.
        for (PreferenceBean pb : input) {
            if (pb.getContents() == null || pb.getContents().size() <= 0) {
                preferenceBeanHashMap.put(pb.getCode(), pb);
            } else {
                preferenceBeanHashMap.put(pb.getCode(), pb);
                traversePreferenceHashMap(pb.getContents());
            }
        }

    }

    private void initSearchLabelBeans() {
        // All three files share one try, so an exception on one file leaves the lists after it as
        // they were, which is null on a first run.
        try {
            AssetManager am = mContext.getAssets();

            if (peopleBeans == null || peopleBeans.size() < 1) {
                // The empty list is assigned before opening, so if opening or parsing throws, this
                // list ends up empty rather than null.
                peopleBeans = new ArrayList<SearchLabelBean>();
                InputStream is = am.open("data/people.xml");
                peopleBeans = SearchLabelParseUtil.parse(is);
            }

            if (moneyBeans == null || moneyBeans.size() < 1) {
                moneyBeans = new ArrayList<SearchLabelBean>();
                InputStream is = am.open("data/money.xml");
                moneyBeans = SearchLabelParseUtil.parse(is);
            }

            if (cateBeans == null || cateBeans.size() < 1) {
                cateBeans = new ArrayList<SearchLabelBean>();
                InputStream is = am.open("data/cate.xml");
                cateBeans = SearchLabelParseUtil.parse(is);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<PreferenceBean> getPreferenceBeans(Context context) {
        // Reloads only while the list is empty, so an empty or failed parse is tried again on the
        // next call with the given context.
        if (preferenceBeans == null || preferenceBeans.size() == 0) {
            initPreference(context);
        }
        return preferenceBeans;
    }

    public List<SearchLabelBean> getPeopleBeans() {
        return peopleBeans;
    }

    public List<SearchLabelBean> getMoneyBeans() {
        return moneyBeans;
    }

    public List<SearchLabelBean> getRandomMoneyBeans(int length) {
        List<SearchLabelBean> temp = null;
        // Distinct indices are drawn until the set reaches length; e.g. size 10, length 3, draws
        // 7, 2, 7, 5 give {2, 5, 7}, and the TreeSet returns them ascending, so the picks keep
        // their list order. With length 0 or less, the do-while still adds one index, so one bean
        // comes back.
        if (moneyBeans.size() > length) {
            // Seeded with the clock, so two calls in the same millisecond pick the same indices.
            Random r = new Random(System.currentTimeMillis());
            Set<Integer> s = new TreeSet<Integer>();
            do {
                // nextDouble is below 1, so the index ranges from 0 to size minus 1.
                int randomInt = (int) (r.nextDouble() * moneyBeans.size());
                s.add(randomInt);
            } while (s.size() < length);

            temp = new ArrayList<SearchLabelBean>();
            Iterator<Integer> itor = s.iterator();
            while (itor.hasNext()) {
                int index = itor.next();
                temp.add(moneyBeans.get(index));
            }
        } else {
            // When the list is not longer than length, the stored list itself is returned, not a
            // copy.
            temp = moneyBeans;
        }
        return temp;
    }

    public List<SearchLabelBean> getCateBeans() {
        return cateBeans;
    }

    public List<SearchLabelBean> getRandomCateBeans(int length) {
        List<SearchLabelBean> temp = null;
        // Same selection as getRandomMoneyBeans, drawn from the category labels.
        if (cateBeans.size() > length) {
            Random r = new Random(System.currentTimeMillis());
            Set<Integer> s = new TreeSet<Integer>();
            do {
                int randomInt = (int) (r.nextDouble() * cateBeans.size());
                s.add(randomInt);
            } while (s.size() < length);

            temp = new ArrayList<SearchLabelBean>();
            Iterator<Integer> itor = s.iterator();
            while (itor.hasNext()) {
                int index = itor.next();
                temp.add(cateBeans.get(index));
            }
        } else {
            temp = cateBeans;
        }
        return temp;
    }

    public HashMap<String, PreferenceBean> getPreferenceBeanHashMap(Context context) {
        // initPreference re-reads only when preferenceBeans is empty, so an empty map is refilled
        // only in that case.
        if (preferenceBeanHashMap == null || preferenceBeanHashMap.size() == 0) {
            initPreference(context);
        }
        return preferenceBeanHashMap;
    }

    public void setPreferenceBeanHashMap(HashMap<String, PreferenceBean> preferenceBeanHashMap) {
        this.preferenceBeanHashMap = preferenceBeanHashMap;
    }


}
