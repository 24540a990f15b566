/*
 * Part of the backend stand-in (see Backend): the four main tabs: the home feed and header, the
 * recommended list, the discover hub, the update's APK and the pages banners link to, answered from
 * the data file's state.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;

class HomeRoutes {

    static final String IMAGES = "http://images.example";

    static void register(final Backend b) {
        // the home feed: every project, newest first as the data file lists them
        b.route("GET", "/api/v1/index", new Backend.Route() {
            public Object handle(Backend.Request r) {
                return Routes.page(b.list("projects"), r, null);
            }
        });
        b.route("GET", "/api/v1/banner/get", new Backend.Route() {
            public Object handle(Backend.Request r) {
                JSONObject o = new JSONObject();
                o.put("bannnerImg", b.list("banners"));
                JSONArray activities = new JSONArray();
                for (Object a : b.list("activities")) {
                    JSONObject activity = (JSONObject) a;
                    JSONObject page = new JSONObject();
                    page.put("id", activity.getString("id"));
                    page.put("activityImageUrl", activity.getString("activityImageUrl"));
                    page.put("url", activity.getString("url"));
                    activities.add(page);
                }
                o.put("activityPageList", activities);
                JSONArray stars = new JSONArray();
                for (Object p : b.list("projects")) {
                    JSONObject project = (JSONObject) p;
                    if ("1".equals(project.getString("isHot"))) {
                        JSONObject star = new JSONObject();
                        star.put("itemInfoId", project.getString("projectid"));
                        star.put("itemName", project.getString("projectname"));
                        star.put("starItemImage", IMAGES + project.getString("smallLogoPath"));
                        stars.add(star);
                    }
                }
                o.put("starItemList", stars);
                // the category grid: seven first categories, the eighth cell opens all categories
                JSONArray types = new JSONArray();
                for (Object c : b.list("categories")) {
                    JSONObject category = (JSONObject) c;
                    JSONObject type = new JSONObject();
                    type.put("typeId", category.getString("typeId"));
                    type.put("secondTypeName", types.size() < 7 ? category.getString("secondTypeName") : "更多");
                    type.put("imageUrl", IMAGES + "/img/category/" + category.getString("typeId") + ".png");
                    types.add(type);
                    if (types.size() == 8) {
                        break;
                    }
                }
                o.put("itemTypeList", types);
                JSONArray advance = new JSONArray();
                advance.add(b.data.getJSONObject("advancePaymentBanner"));
                o.put("advancePaymentList", advance);
                return o;
            }
        });
        b.route("GET", "/api/v1/project/recommend", new Backend.Route() {
            public Object handle(Backend.Request r) {
                JSONArray recommended = new JSONArray();
                for (Object p : b.list("projects")) {
                    JSONObject project = (JSONObject) p;
                    if ("1".equals(project.getString("recommend"))) {
                        JSONObject row = new JSONObject();
                        for (String key : new String[] {"projectid", "projectname", "investment_amount", "city", "grade", "isNew", "project_category"}) {
                            row.put(key, project.getString(key));
                        }
                        row.put("projectSmallImage", project.getString("smallLogoPath"));
                        recommended.add(row);
                    }
                }
                return Routes.page(recommended, r, "pageSize");
            }
        });
        // the discover hub: its banners and a caption for each area, counted from the data
        b.route("GET", "/api/v1/banner/findArea/list", new Backend.Route() {
            public Object handle(Backend.Request r) {
                int advance = 0, redPacket = 0;
                for (Object p : b.list("projects")) {
                    JSONObject project = (JSONObject) p;
                    advance += "1".equals(project.getString("advancePayment")) ? 1 : 0;
                    redPacket += "1".equals(project.getString("hasRedPacket")) ? 1 : 0;
                }
                JSONObject area = new JSONObject();
                area.put("activity", b.list("activities").size() + "个精彩活动");
                area.put("advancePayment", advance + "个项目先行赔付");
                area.put("redPacket", redPacket + "个项目送红包");
                area.put("businessGuide", b.list("articles").size() + "篇创业干货");
                JSONObject o = new JSONObject();
                o.put("bannerImg", b.list("banners"));
                o.put("findArea", area);
                return o;
            }
        });
        // the update's APK (downLoadUrl): the app's own resource package, as aapt built it
        b.route("GET", "/app78.apk", new Backend.Route() {
            public Object handle(Backend.Request r) throws Exception {
                return Files.readAllBytes(Paths.get("target/resources.ap_"));
            }
        });
        // the pages that banners and activities link to
        b.route("GET", "/page/*", new Backend.Route() {
            public Object handle(Backend.Request r) {
                String title = r.path.substring("/page/".length());
                for (Object a : b.list("activities")) {
                    if (((JSONObject) a).getString("url").endsWith(r.path)) {
                        title = ((JSONObject) a).getString("title");
                    }
                }
                return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
            }
        });
    }
}
