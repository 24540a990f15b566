/*
 * Part of the backend stand-in (see Backend): the discover pages, the business college and the app store,
 * answered from the data file's state: activities (HomeRoutes serves their pages), compensation and red-envelope
 * projects, the app list, an app's detail, download URL, APK and install counter, the articles (lists,
 * new-article count, search, their pages) and the article collects kept in "collects".
 * The app's pages count from 0.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class DiscoverRoutes {

    static void register(final Backend b) {
        // the activity area: newest first, "page.size" a page
        b.route("GET", "/api/v1/activity", new Backend.Route() {
            public Object handle(Backend.Request r) {
                JSONArray rows = new JSONArray();
                for (Object o : Routes.page(newest(b.list("activities")), r, "page.size")) {
                    JSONObject a = (JSONObject) o;
                    JSONObject row = new JSONObject();
                    row.put("id", a.getString("id"));
                    row.put("activityImageUrl", a.getString("activityImageUrl"));
                    row.put("url", a.getString("url"));
                    row.put("createDate", a.getString("createDate"));
                    rows.add(row);
                }
                return rows;
            }
        });
        // compensation projects (advancePayment "1") and red-envelope projects (hasRedPacket "1")
        b.route("GET", "/api/v1/v", new Backend.Route() {
            public Object handle(Backend.Request r) {
                return Routes.page(select(b.list("projects"), "advancePayment", "1"), r, "pageSize");
            }
        });
        b.route("GET", "/api/v1/redPacket/find", new Backend.Route() {
            public Object handle(Backend.Request r) {
                return Routes.page(select(b.list("projects"), "hasRedPacket", "1"), r, "pageSize");
            }
        });
        // the app store: the list (10 a page), the detail, the download URL, the APK, the install counter
        b.route("GET", "/api/v1/findAPP", new Backend.Route() {
            public Object handle(Backend.Request r) {
                JSONArray rows = new JSONArray();
                for (Object o : Routes.page(b.list("apps"), r, null)) {
                    JSONObject app = (JSONObject) o;
                    JSONObject row = new JSONObject();
                    for (String key : new String[]{"id", "appName", "appHeadImage", "size", "content", "packageName", "fileName"}) {
                        row.put(key, app.getString(key));
                    }
                    rows.add(row);
                }
                return rows;
            }
        });
        b.route("GET", "/api/v1/findAPP/getDetail", new Backend.Route() {
            public Object handle(Backend.Request r) {
                JSONObject app = find(b.list("apps"), "id", r.param("id"));
                if (app == null) {
                    return Routes.respond("0", "应用不存在");
                }
                JSONObject detail = new JSONObject();
                for (String key : new String[]{"id", "appName", "appDetails", "content", "version", "size", "appHeadImage", "packageName", "fileName", "downloadUrl"}) {
                    detail.put(key, app.getString(key));
                }
                JSONArray images = new JSONArray();
                // the viewer takes the served URL whole
                for (Object path : app.getJSONArray("images")) {
                    JSONObject image = new JSONObject();
                    image.put("imageUrl", HomeRoutes.IMAGES + path);
                    images.add(image);
                }
                detail.put("findAPPImage", images);
                return detail;
            }
        });
        b.route("GET", "/api/v1/findAPP/getUrl", new Backend.Route() {
            public Object handle(Backend.Request r) {
                JSONObject app = find(b.list("apps"), "id", r.param("id"));
                JSONObject answer = new JSONObject();
                answer.put("downloadUrl", app == null ? "" : app.getString("downloadUrl"));
                return answer;
            }
        });
        // the APK at an app's downloadUrl: a zip naming the app's package and version
        b.route("GET", "/apk/*", new Backend.Route() {
            public Object handle(Backend.Request r) throws Exception {
                for (Object o : b.list("apps")) {
                    JSONObject app = (JSONObject) o;
                    if (app.getString("downloadUrl").endsWith(r.path)) {
                        return apk(app);
                    }
                }
                return "no such apk";
            }
        });
        b.route("GET", "/api/v1/findAPP/isntallCount", new Backend.Route() {
            public Object handle(Backend.Request r) {
                JSONObject app = find(b.list("apps"), "id", r.param("id"));
                if (app == null) {
                    return Routes.respond("0", "应用不存在");
                }
                app.put("installCount", String.valueOf(app.getIntValue("installCount") + 1));
                return Routes.respond("1", "ok");
            }
        });
        // the college: new articles since a time, a folder's list ("" = every folder), search, the article page
        b.route("GET", "/api/v1/article/count", new Backend.Route() {
            public Object handle(Backend.Request r) {
                long time = 0;
                try {
                    time = Long.parseLong(r.param("time"));
                } catch (Exception ignored) {
                }
                int count = 0;
                for (Object o : b.list("articles")) {
                    if (((JSONObject) o).getLongValue("createDate") > time) {
                        count++;
                    }
                }
                JSONObject answer = new JSONObject();
                answer.put("count", String.valueOf(count));
                return answer;
            }
        });
        b.route("GET", "/api/v1/article/list", new Backend.Route() {
            public Object handle(Backend.Request r) {
                String folder = r.param("secondfolderid");
                List<Object> articles = folder == null || folder.isEmpty() ? b.list("articles") : select(b.list("articles"), "secondfolderid", folder);
                return articleRows(Routes.page(newest(articles), r, "page.size"));
            }
        });
        b.route("GET", "/api/v1/article/search", new Backend.Route() {
            public Object handle(Backend.Request r) {
                String words = r.param("content") == null ? "" : r.param("content").trim();
                List<Object> found = new ArrayList<Object>();
                for (Object o : b.list("articles")) {
                    JSONObject a = (JSONObject) o;
                    if (!words.isEmpty() && (a.getString("name").contains(words) || a.getString("content").contains(words))) {
                        found.add(a);
                    }
                }
                return articleRows(Routes.page(newest(found), r, "page.size"));
            }
        });
        b.route("GET", "/api/v1/article/page", new Backend.Route() {
            public Object handle(Backend.Request r) {
                JSONObject a = find(b.list("articles"), "articleid", r.param("id"));
                return a == null ? html("文章不存在", "") : html(a.getString("name"), a.getString("body"));
            }
        });
        // article collects, kept in the shared "collects" with type "article" (projectid = the article id)
        b.route("GET", "/api/v1/collect/isCollectArticle", new Backend.Route() {
            public Object handle(Backend.Request r) {
                JSONObject answer = new JSONObject();
                answer.put("collectId", "0");
                for (Object o : b.list("collects")) {
                    JSONObject c = (JSONObject) o;
                    if ("article".equals(c.getString("type")) && String.valueOf(r.param("userid")).equals(c.getString("userid"))
                            && String.valueOf(r.param("articleid")).equals(c.getString("projectid"))) {
                        answer.put("collectId", c.getString("id"));
                    }
                }
                return answer;
            }
        });
        b.route("POST", "/api/v1/collect/article/save", new Backend.Route() {
            public Object handle(Backend.Request r) {
                if (ChatRoutes.isEmpty(r.param("userid")) || ChatRoutes.isEmpty(r.param("projectid"))) {
                    return Routes.respond("0", "参数错误");
                }
                JSONObject collect = new JSONObject(new LinkedHashMap<String, Object>(r.params));
                collect.put("id", "a" + System.nanoTime());
                collect.put("type", "article");
                collect.put("time", String.valueOf(System.currentTimeMillis()));
                b.list("collects").add(collect);
                JSONObject answer = Routes.respond("1", "收藏成功");
                answer.put("id", collect.getString("id"));
                return answer;
            }
        });
        b.route("POST", "/api/v1/collect/article/delete", new Backend.Route() {
            public Object handle(Backend.Request r) {
                JSONObject c = find(b.list("collects"), "id", r.param("id"));
                if (c == null || !"article".equals(c.getString("type"))) {
                    return Routes.respond("0", "收藏不存在");
                }
                b.list("collects").remove(c);
                return Routes.respond("1", "取消收藏成功");
            }
        });
    }

    static List<Object> select(List<Object> list, String key, String value) {
        List<Object> out = new ArrayList<Object>();
        for (Object o : list) {
            if (value.equals(((JSONObject) o).getString(key))) {
                out.add(o);
            }
        }
        return out;
    }

    static JSONObject find(List<Object> list, String key, String value) {
        for (Object o : list) {
            if (value != null && value.equals(((JSONObject) o).getString(key))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    static List<Object> newest(List<Object> list) {
        List<Object> out = new ArrayList<Object>(list);
        out.sort(Comparator.comparingLong((Object o) -> ((JSONObject) o).getLongValue("createDate")).reversed());
        return out;
    }

    static JSONArray articleRows(JSONArray articles) {
        JSONArray rows = new JSONArray();
        for (Object o : articles) {
            JSONObject a = (JSONObject) o;
            JSONObject row = new JSONObject();
            for (String key : new String[]{"articleid", "name", "url", "content", "viewcount"}) {
                row.put(key, a.getString(key));
            }
            row.put("detailUrl", "http://api.shop.example/base_api/api/v1/article/page?id=" + a.getString("articleid"));
            rows.add(row);
        }
        return rows;
    }

    /** A plain page (XHTML, since the server sends text starting with "<" as XML). */
    static String html(String title, String body) {
        return "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta charset=\"UTF-8\"/><title>" + escape(title) + "</title></head><body><h2>"
                + escape(title) + "</h2><p>" + escape(body) + "</p></body></html>";
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * The bytes form a zip with a single entry, a plain-text META-INF/MANIFEST.MF naming the app's
     * packageName and version. An APK that Android will install must also hold a binary
     * AndroidManifest.xml and an APK signature, so the package installer rejects these bytes; a
     * download check can only open the zip and read the two lines.
     */
    static byte[] apk(JSONObject app) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
        zip.write(("Manifest-Version: 1.0\nPackage: " + app.getString("packageName") + "\nVersion: " + app.getString("version") + "\n").getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }
}
