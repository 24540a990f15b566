/*
 * Part of the backend stand-in (see Backend): the project screens: detail, collect, red packet, search
 * suggestions and hot words, the filtered list, categories, bind phone and its password, answered
 * from the data file's state. Collects and red packets taken are kept per user ("collects",
 * "redPacketsTaken"); the consult message and the call-back are ChatRoutes' endpoints.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

class ProjectRoutes {

    /** The fields of a project row (ProjectBean). */
    static final String[] ROW = {"projectid", "projectname", "projectimage", "smallLogoPath", "products", "project_category",
            "investment_amount", "city", "isNew", "isHot", "grade", "hasRedPacket", "createDate"};

    static void register(final Backend b) {
        // the logo of a project (the app reads nothing from it)
        b.route("GET", "/api/v1/logo", new Backend.Route() {
            public Object handle(Backend.Request r) {
                JSONObject p = Routes.project(b, r.param("id"));
                return p == null ? "" : p.getString("projectimage");
            }
        });
        b.route("GET", "/api/v1/project/detail", new Backend.Route() {
            public Object handle(Backend.Request r) {
                JSONObject p = Routes.project(b, r.param("id"));
                if (p == null) {
                    return Routes.respond("0", "项目不存在");
                }
                return detail(b, p, r.param("uid"));
            }
        });
        // collect: the form as received, plus id, type and time; answers the new id
        b.route("POST", "/api/v1/collect", new Backend.Route() {
            public Object handle(Backend.Request r) {
                if (ChatRoutes.isEmpty(r.param("uid")) || "0".equals(r.param("uid")) || Routes.project(b, r.param("projectid")) == null) {
                    return Routes.respond("0", "收藏失败");
                }
                JSONObject collect = new JSONObject(new LinkedHashMap<String, Object>(r.params));
                collect.put("id", "c" + System.nanoTime());
                collect.put("type", "project");
                collect.put("time", String.valueOf(System.currentTimeMillis()));
                b.list("collects").add(collect);
                JSONObject answer = Routes.respond("1", "收藏成功");
                answer.put("collecteId", collect.getString("id"));
                return answer;
            }
        });
        b.route("POST", "/api/v1/collect/cancel", new Backend.Route() {
            public Object handle(Backend.Request r) {
                JSONArray collects = b.list("collects");
                for (int i = 0; i < collects.size(); i++) {
                    if (collects.getJSONObject(i).getString("id").equals(r.param("id"))) {
                        collects.remove(i);
                        return Routes.respond("1", "取消成功");
                    }
                }
                return Routes.respond("0", "收藏不存在");
            }
        });
        // red packet of a project: the first take by a user answers "0" with the money, later ones "1"
        b.route("GET", "/api/v1/redPacket", new Backend.Route() {
            public Object handle(Backend.Request r) {
                JSONObject p = Routes.project(b, r.param("projectId"));
                String uid = r.param("uid");
                JSONObject answer = new JSONObject();
                if (p == null || !"1".equals(p.getString("hasRedPacket"))) {
                    answer.put("status", "2");
                    answer.put("info", "该项目暂无红包");
                } else if (ChatRoutes.isEmpty(uid) || "0".equals(uid)) {
                    answer.put("status", "3");
                    answer.put("info", "请先登录");
                } else if (taken(b, uid, p.getString("projectid")) != null) {
                    answer.put("status", "1");
                    answer.put("info", "您已经领取过该项目红包了");
                } else {
                    long now = System.currentTimeMillis();
                    JSONObject packet = new JSONObject(true);
                    packet.put("userid", uid);
                    packet.put("projectid", p.getString("projectid"));
                    packet.put("projectname", p.getString("projectname"));
                    packet.put("money", p.getString("redPacketMoney"));
                    packet.put("serial", "HB" + p.getString("projectid") + uid + (b.list("redPacketsTaken").size() + 1));
                    packet.put("expiry", String.valueOf(now + 30L * 24 * 3600 * 1000));
                    packet.put("time", String.valueOf(now));
                    b.list("redPacketsTaken").add(packet);
                    answer.put("status", "0");
                    answer.put("info", "领取成功");
                    answer.put("redPacketMoney", p.getString("redPacketMoney"));
                }
                return answer;
            }
        });
        // search suggestions: the project names holding the typed text
        b.route("GET", "/api/v1/lianxiang/list", new Backend.Route() {
            public Object handle(Backend.Request r) {
                JSONArray out = new JSONArray();
                String str = r.param("str") == null ? "" : r.param("str").trim();
                for (Object o : b.list("projects")) {
                    String name = ((JSONObject) o).getString("projectname");
                    if (!str.isEmpty() && name.toLowerCase().contains(str.toLowerCase())) {
                        JSONObject row = new JSONObject();
                        row.put("value", name);
                        out.add(row);
                    }
                }
                return out;
            }
        });
        // hot words: the names of the hot projects; no money row ("" typeId)
        b.route("GET", "/api/v1/search/get/hostkey", new Backend.Route() {
            public Object handle(Backend.Request r) {
                JSONArray out = new JSONArray();
                for (Object o : b.list("projects")) {
                    JSONObject p = (JSONObject) o;
                    if ("1".equals(p.getString("isHot"))) {
                        JSONObject word = new JSONObject();
                        word.put("keyName", p.getString("projectname"));
                        word.put("typeId", "");
                        out.add(word);
                    }
                }
                return out;
            }
        });
        // the filtered list: 0-based pages of page.size rows, the count as header text
        b.route("GET", "/api/v1/category/index/list", new Backend.Route() {
            public Object handle(Backend.Request r) {
                List<JSONObject> found = new ArrayList<JSONObject>();
                String name = r.param("search_LIKE_itemName");
                for (Object o : b.list("projects")) {
                    JSONObject p = (JSONObject) o;
                    if ((name == null || p.getString("projectname").contains(name.trim()))
                            && matches(r, "categoryId", p) && matches(r, "subTypeId", p)
                            && matches(r, "itemTypeId", p, "moneyType") && matches(r, "areaType", p)) {
                        found.add(p);
                    }
                }
                if ("datetimeDesc".equals(r.param("sortType"))) {
                    Collections.sort(found, new Comparator<JSONObject>() {
                        public int compare(JSONObject x, JSONObject y) {
                            return Long.compare(y.getLongValue("createDate"), x.getLongValue("createDate"));
                        }
                    });
                } else if ("auto".equals(r.param("sortType"))) {
                    Collections.sort(found, new Comparator<JSONObject>() {
                        public int compare(JSONObject x, JSONObject y) {
                            return ("1".equals(y.getString("isHot")) ? 1 : 0) - ("1".equals(x.getString("isHot")) ? 1 : 0);
                        }
                    });
                }
                JSONArray rows = new JSONArray();
                for (Object o : Routes.page(found, r, "page.size")) {
                    rows.add(row((JSONObject) o));
                }
                JSONObject answer = new JSONObject();
                answer.put("elements", rows);
                answer.put("responddesc", "共找到" + found.size() + "个项目");
                return answer;
            }
        });
        // first-level categories; the app asks http://api.example/api/v1/..., whose "api" is the first segment
        b.route("GET", "/v1/category/first", new Backend.Route() {
            public Object handle(Backend.Request r) {
                JSONArray out = new JSONArray();
                for (Object o : b.list("categories")) {
                    JSONObject c = (JSONObject) o;
                    JSONObject row = new JSONObject();
                    row.put("secondTypeName", c.getString("secondTypeName"));
                    row.put("typeId", c.getIntValue("typeId"));
                    out.add(row);
                }
                return out;
            }
        });
        // second-level categories of one, with the recommended projects of that category as banners
        b.route("GET", "/v1/category/second", new Backend.Route() {
            public Object handle(Backend.Request r) {
                JSONArray subs = new JSONArray();
                JSONArray banners = new JSONArray();
                for (Object o : b.list("categories")) {
                    JSONObject c = (JSONObject) o;
                    if (c.getString("typeId").equals(r.param("typeId"))) {
                        for (Object s : c.getJSONArray("subTypes")) {
                            JSONObject sub = (JSONObject) s;
                            JSONObject cell = new JSONObject();
                            cell.put("subTypeId", sub.getString("subTypeId"));
                            cell.put("secondClassificatioName", sub.getString("secondClassificatioName"));
                            cell.put("imageUrl", "http://api.example/img/category/" + sub.getString("subTypeId") + ".png");
                            subs.add(cell);
                        }
                    }
                }
                for (Object o : b.list("projects")) {
                    JSONObject p = (JSONObject) o;
                    if (p.getString("categoryId").equals(r.param("typeId")) && "1".equals(p.getString("recommend"))) {
                        JSONObject banner = new JSONObject();
                        banner.put("id", p.getString("projectid"));
                        banner.put("type", "2");
                        banner.put("path", "http://api.example/img/banner/" + p.getString("projectid") + ".png");
                        banner.put("projectId", p.getString("projectid"));
                        banner.put("projectName", p.getString("projectname"));
                        banner.put("url", "");
                        banners.add(banner);
                    }
                }
                JSONObject answer = new JSONObject();
                answer.put("bannerImgList", banners);
                answer.put("subItemTypeList", subs);
                return answer;
            }
        });
        // bind phone: an SMS code for the phone (printed, and kept in smsCodes for tests)
        b.route("POST", "/api/v1/authCode/binding/getPhoneAuth", new Backend.Route() {
            public Object handle(Backend.Request r) {
                String phone = r.param("phonenum");
                if (phone == null || !phone.matches("1\\d{10}")) {
                    return Routes.respond("0", "手机号格式不正确");
                }
                JSONObject owner = userByPhone(b, phone);
                if (owner != null && !owner.getString("userid").equals(r.param("userid"))) {
                    return Routes.respond("0", "该手机号已被其他账号绑定");
                }
                String code = String.format("%06d", new Random().nextInt(1000000));
                smsCodes(b).put(phone, code);
                System.out.println("SMS to " + phone + ": 验证码 " + code);
                return Routes.respond("1", "验证码已发送");
            }
        });
        b.route("POST", "/api/v1/authCode/binding/updatePhoneAuth", new Backend.Route() {
            public Object handle(Backend.Request r) {
                String code = smsCodes(b).getString(String.valueOf(r.param("phonenum")));
                if (code == null || !code.equals(r.param("authcode"))) {
                    return Routes.respond("0", "验证码不正确");
                }
                return Routes.respond("1", "验证成功");
            }
        });
        // the password after binding: the checked code binds the phone to the user and sets the password
        b.route("POST", "/api/v1/my/bind/password/uuid", new Backend.Route() {
            public Object handle(Backend.Request r) {
                String phone = String.valueOf(r.param("phonenum"));
                String code = smsCodes(b).getString(phone);
                String password = r.param("password");
                JSONObject user = null;
                for (Object o : b.list("users")) {
                    if (((JSONObject) o).getString("userid").equals(r.param("userid"))) {
                        user = (JSONObject) o;
                    }
                }
                if (user == null || code == null || !code.equals(r.param("authcode")) || password == null
                        || password.length() < 6 || password.length() > 20) {
                    return Routes.respond("-1", "设置失败");
                }
                user.put("phonenum", phone);
                user.put("password", password);
                smsCodes(b).remove(phone);
                return Routes.respond("1", "设置成功");
            }
        });
    }

    static JSONObject detail(Backend b, JSONObject p, String uid) {
        String id = p.getString("projectid");
        JSONObject d = new JSONObject(true);
        d.put("prjectid", id);
        for (String key : new String[]{"city", "projectname", "investment_amount", "project_category", "products", "projectinstro",
                "join_advantage", "join_condition", "detailAddress", "idCpinfo", "idCt", "smallLogoPath", "isHot", "isNew", "grade",
                "hasRedPacket", "vpage", "addressCount"}) {
            d.put(key, p.getString(key));
        }
        d.put("projectlogo", p.getString("projectimage"));
        d.put("classifyName", p.getString("project_category"));
        JSONObject collect = null;
        for (Object o : b.list("collects")) {
            JSONObject c = (JSONObject) o;
            if ("project".equals(c.getString("type")) && id.equals(c.getString("projectid")) && c.getString("uid") != null
                    && c.getString("uid").equals(uid)) {
                collect = c;
            }
        }
        d.put("collected", collect == null ? "0" : "1");
        d.put("collecteId", collect == null ? "" : collect.getString("id"));
        d.put("isUnclaimedRedPacket", taken(b, uid, id) == null ? "1" : "0");
        // a project with a consult channel takes call-back requests
        d.put("backOn", ChatRoutes.isEmpty(p.getString("idCpinfo")) ? "0" : "1");
        boolean claimed = false;
        for (Object o : b.list("uploads")) {
            JSONObject u = (JSONObject) o;
            claimed |= id.equals(u.getString("pid")) || id.equals(u.getString("projectid"));
        }
        d.put("isUnclaimedItem", claimed ? "1" : "2");
        JSONArray images = new JSONArray();
        JSONArray paths = p.getJSONArray("images");
        for (int i = 0; paths != null && i < paths.size(); i++) {
            JSONObject image = new JSONObject();
            // the viewer takes the full-size URL whole; the app prefixes the small one
            image.put("imageUrl", HomeRoutes.IMAGES + paths.getString(i));
            image.put("smallImageUrl", paths.getString(i));
            images.add(image);
        }
        d.put("itemImageList", images);
        // recommended: the other projects of the same category
        JSONArray recommended = new JSONArray();
        for (Object o : b.list("projects")) {
            JSONObject other = (JSONObject) o;
            if (!other.getString("projectid").equals(id) && other.getString("categoryId").equals(p.getString("categoryId"))) {
                recommended.add(row(other));
            }
        }
        d.put("qudaoItemInfos", recommended);
        return d;
    }

    static JSONObject row(JSONObject p) {
        JSONObject row = new JSONObject(true);
        for (String key : ROW) {
            row.put(key, p.getString(key));
        }
        return row;
    }

    static boolean matches(Backend.Request r, String param, JSONObject p) {
        return matches(r, param, p, param);
    }

    static boolean matches(Backend.Request r, String param, JSONObject p, String field) {
        String wanted = r.param(param);
        return ChatRoutes.isEmpty(wanted) || wanted.equals(p.getString(field));
    }

    static JSONObject taken(Backend b, String uid, String projectid) {
        for (Object o : b.list("redPacketsTaken")) {
            JSONObject t = (JSONObject) o;
            if (t.getString("userid").equals(uid) && t.getString("projectid").equals(projectid)) {
                return t;
            }
        }
        return null;
    }

    static JSONObject userByPhone(Backend b, String phone) {
        for (Object o : b.list("users")) {
            if (phone.equals(((JSONObject) o).getString("phonenum"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    static synchronized JSONObject smsCodes(Backend b) {
        JSONObject codes = b.data.getJSONObject("smsCodes");
        if (codes == null) {
            codes = new JSONObject();
            b.data.put("smsCodes", codes);
        }
        return codes;
    }
}
