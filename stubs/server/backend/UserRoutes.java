/*
 * Part of the backend stand-in (see Backend): the user's lists: collections, red packets, projects and uploads, claims, consults,
 * answered from the data file's state.
 * "uploads" holds the user's uploaded projects (projectType "1") and claims of listed projects (projectType "0"): the form
 * fields as received plus id, uid, projectid, auditStatus ("0" under review, "1" passed, "2" failed), auditOpinion,
 * isPublish and the served URLs of the stored images. The app's pages here are 0-based.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class UserRoutes {

    static final String[] APPLICANT = {"realName", "idCardNo", "companyName", "legal", "phone", "companyAddress"};
    static final String[] PROJECT = {"projectName", "itemAmount", "productMain", "projectDescription", "joiningAdvantage", "joiningCondition"};

    static void register(final Backend b) {
        // collected projects (type "project", stored by the project detail with uid), newest first
        b.route("GET", "/api/v1/collect/project", new Backend.Route() {
            public Object handle(Backend.Request r) {
                List<Object> rows = new ArrayList<Object>();
                for (JSONObject c : newest(b, "collects")) {
                    if ("project".equals(c.getString("type")) && eq(c.getString("uid"), r.param("userid"))) {
                        JSONObject row = projectRow(b, c.getString("projectid"));
                        row.put("id", c.getString("id"));
                        rows.add(row);
                    }
                }
                return Routes.page(rows, r, null);
            }
        });
        // collected articles (type "article", stored by the article reader: userid, projectid = article id, title)
        b.route("GET", "/api/v1/collect/myArticleCollects", new Backend.Route() {
            public Object handle(Backend.Request r) {
                List<Object> rows = new ArrayList<Object>();
                for (JSONObject c : newest(b, "collects")) {
                    if ("article".equals(c.getString("type")) && eq(c.getString("userid"), r.param("userid"))) {
                        JSONObject article = find(b, "articles", "articleid", c.getString("projectid"));
                        JSONObject row = new JSONObject();
                        row.put("id", c.getString("id"));
                        row.put("articleid", c.getString("projectid"));
                        row.put("topicId", c.getString("projectid"));
                        row.put("name", c.getString("title"));
                        row.put("content", article == null ? "" : article.getString("content"));
                        row.put("url", article == null ? "" : article.getString("detailUrl"));
                        rows.add(row);
                    }
                }
                return Routes.page(rows, r, "page.size");
            }
        });
        // (a project collect is cancelled through the project detail's /api/v1/collect/cancel, which this list shares)
        b.route("POST", "/api/v1/collect/article/delete", new Backend.Route() {
            public Object handle(Backend.Request r) {
                JSONObject c = find(b, "collects", "id", r.param("id"));
                if (c == null) {
                    return Routes.respond("0", "收藏不存在");
                }
                b.list("collects").remove(c);
                return Routes.respond("1", "删除成功");
            }
        });
        // red packets taken in the project detail
        b.route("GET", "/api/v1/redPacket/my", new Backend.Route() {
            public Object handle(Backend.Request r) {
                List<Object> rows = new ArrayList<Object>();
                for (JSONObject p : newest(b, "redPacketsTaken")) {
                    if (eq(p.getString("userid"), r.param("uid"))) {
                        JSONObject row = new JSONObject();
                        row.put("projectname", p.getString("projectname"));
                        row.put("serial", p.getString("serial"));
                        row.put("expiryDate", p.getString("expiry"));
                        row.put("redPacketMoney", p.getString("money"));
                        rows.add(row);
                    }
                }
                return Routes.page(rows, r, null);
            }
        });
        // the user's uploads and claims: status 0 = under review, 1 = reviewed (passed or failed)
        b.route("GET", "/api/v1/project/my/audit", new Backend.Route() {
            public Object handle(Backend.Request r) {
                List<Object> rows = new ArrayList<Object>();
                boolean reviewed = "1".equals(r.param("status"));
                for (JSONObject u : newest(b, "uploads")) {
                    if (eq(u.getString("uid"), r.param("uid")) && reviewed != "0".equals(u.getString("auditStatus"))) {
                        JSONObject row = projectRow(b, u.getString("projectid"));
                        row.put("id", u.getString("id"));
                        if ("1".equals(u.getString("projectType"))) {
                            row.put("projectname", u.getString("projectName"));
                            row.put("investment_amount", u.getString("itemAmount"));
                            row.put("products", u.getString("productMain"));
                            row.put("projectSmallImage", u.getJSONArray("itemImage").isEmpty() ? "" : u.getJSONArray("itemImage").getJSONObject(0).getString("imagePath"));
                        }
                        row.put("auditStatus", u.getString("auditStatus"));
                        row.put("auditOpinion", u.getString("auditOpinion"));
                        row.put("isPublish", u.getString("isPublish"));
                        row.put("idCt", "1".equals(u.getString("isPublish")) ? row.getString("idCt") : "");
                        rows.add(row);
                    }
                }
                return Routes.page(rows, r, null);
            }
        });
        b.route("POST", "/api/v1/project/upload/findOne", new Backend.Route() {
            public Object handle(Backend.Request r) {
                JSONObject u = find(b, "uploads", "id", r.param("id"));
                if (u == null) {
                    return "null";
                }
                JSONObject bean = new JSONObject(new java.util.LinkedHashMap<String, Object>(u));
                bean.put("legalRepresentative", u.getString("legal"));
                return bean;
            }
        });
        // a new upload, or with "id" the modification of one (back under review)
        b.route("POST", "/api/v1/project/upload", new Backend.Route() {
            public Object handle(Backend.Request r) {
                JSONObject u = r.param("id") == null ? null : find(b, "uploads", "id", r.param("id"));
                if (r.param("id") != null && u == null) {
                    return answer("1", "项目不存在");
                }
                if (!complete(r, APPLICANT) || !complete(r, PROJECT) || !certificates(r)) {
                    return answer("1", "资料不完整");
                }
                if (u == null) {
                    u = newUpload(b, r, "1", "");
                }
                keep(b, u, r);
                JSONArray gallery = new JSONArray();
                for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
                    if (f.getKey().startsWith("imageList")) {
                        JSONObject item = new JSONObject();
                        item.put("imagePath", store(b, u, f.getKey().replace('#', '_'), f.getValue()));
                        gallery.add(item);
                    }
                }
                u.put("itemImage", gallery);
                return answer("0", "上传成功，请等待审核");
            }
        });
        // a claim of a listed project, and its modification after a failed review
        b.route("POST", "/api/v1/project/unclaim/my", new Backend.Route() {
            public Object handle(Backend.Request r) {
                if (Routes.project(b, String.valueOf(r.param("projectId"))) == null) {
                    return answer("1", "项目不存在");
                }
                if (claimed(b, r.param("projectId"))) {
                    return answer("1", "该项目已被认领");
                }
                if (!complete(r, APPLICANT) || !certificates(r)) {
                    return answer("1", "资料不完整");
                }
                keep(b, newUpload(b, r, "0", r.param("projectId")), r);
                return answer("0", "认领申请已提交，请等待审核");
            }
        });
        b.route("POST", "/api/v1/project/unclaim/myupdate", new Backend.Route() {
            public Object handle(Backend.Request r) {
                JSONObject u = find(b, "uploads", "id", r.param("id"));
                if (u == null) {
                    return answer("1", "认领不存在");
                }
                if (!complete(r, APPLICANT) || !certificates(r)) {
                    return answer("1", "资料不完整");
                }
                keep(b, u, r);
                return answer("0", "修改成功，请等待审核");
            }
        });
        // projects nobody has claimed yet, and the claim search among them
        b.route("GET", "/api/v1/project/unclaim", new Backend.Route() {
            public Object handle(Backend.Request r) {
                return Routes.page(unclaimed(b, ""), r, null);
            }
        });
        b.route("GET", "/api/v1/search/claim", new Backend.Route() {
            public Object handle(Backend.Request r) {
                String keyword = r.param("search_LIKE_itemName") == null ? "" : r.param("search_LIKE_itemName").trim();
                List<Object> found = unclaimed(b, keyword);
                JSONObject answer = new JSONObject();
                answer.put("elements", Routes.page(found, r, "page.size"));
                answer.put("responddesc", "共找到" + found.size() + "个与“" + keyword + "”相关的待认领项目");
                return answer;
            }
        });
        // the consults the user sent, and the consults to the projects the user owns (claims and uploads that passed review)
        b.route("GET", "/api/v1/consult/myConsults", new Backend.Route() {
            public Object handle(Backend.Request r) {
                List<Object> rows = new ArrayList<Object>();
                for (JSONObject c : newest(b, "consults")) {
                    if (eq(c.getString("uid"), r.param("userid"))) {
                        rows.add(consultRow(b, c));
                    }
                }
                return Routes.page(rows, r, "page.size");
            }
        });
        b.route("GET", "/api/v1/consult/toMe", new Backend.Route() {
            public Object handle(Backend.Request r) {
                List<String> mine = new ArrayList<String>();
                for (Object o : b.list("uploads")) {
                    JSONObject u = (JSONObject) o;
                    if (eq(u.getString("uid"), r.param("userid")) && "1".equals(u.getString("auditStatus")) && u.getString("projectid").length() > 0) {
                        mine.add(u.getString("projectid"));
                    }
                }
                String only = r.param("projectId");
                List<Object> rows = new ArrayList<Object>();
                for (JSONObject c : newest(b, "consults")) {
                    if (mine.contains(c.getString("projectid")) && (only == null || only.isEmpty() || only.equals(c.getString("projectid")))) {
                        JSONObject row = consultRow(b, c);
                        JSONObject user = find(b, "users", "userid", c.getString("uid"));
                        row.put("uname", c.getString("uname"));
                        row.put("utel", c.getString("utel"));
                        row.put("portrait", user == null ? "" : user.getString("portrait"));
                        rows.add(row);
                    }
                }
                return Routes.page(rows, r, "page.size");
            }
        });
    }

    static boolean eq(String a, String b) {
        return a != null && a.equals(b);
    }

    /** The items of a list, newest (last stored) first. */
    static List<JSONObject> newest(Backend b, String key) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : b.list(key)) {
            out.add((JSONObject) o);
        }
        Collections.reverse(out);
        return out;
    }

    static JSONObject find(Backend b, String key, String field, String value) {
        for (Object o : b.list(key)) {
            if (eq(((JSONObject) o).getString(field), value)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The list row of a project of the data file (empty fields when it is not there). */
    static JSONObject projectRow(Backend b, String projectid) {
        JSONObject p = Routes.project(b, String.valueOf(projectid));
        JSONObject row = new JSONObject();
        row.put("projectid", projectid == null ? "" : projectid);
        for (String f : new String[]{"projectname", "project_category", "investment_amount", "products", "city", "grade", "isNew", "isHot", "hasRedPacket", "idCt"}) {
            row.put(f, p == null ? "" : p.getString(f));
        }
        row.put("projectSmallImage", p == null ? "" : p.getString("smallLogoPath"));
        return row;
    }

    static JSONObject consultRow(Backend b, JSONObject c) {
        JSONObject row = projectRow(b, c.getString("projectid"));
        if (Routes.project(b, String.valueOf(c.getString("projectid"))) == null) {
            row.put("projectname", c.getString("projectname"));
        }
        row.put("consulttext", c.getString("consulttext"));
        row.put("createDate", c.getString("time"));
        row.put("projectDeleteStatus", Routes.project(b, String.valueOf(c.getString("projectid"))) == null ? "0" : "1");
        return row;
    }

    static boolean claimed(Backend b, String projectid) {
        for (Object o : b.list("uploads")) {
            JSONObject u = (JSONObject) o;
            if ("0".equals(u.getString("projectType")) && eq(u.getString("projectid"), projectid) && !"2".equals(u.getString("auditStatus"))) {
                return true;
            }
        }
        return false;
    }

    static List<Object> unclaimed(Backend b, String keyword) {
        List<Object> rows = new ArrayList<Object>();
        for (Object o : b.list("projects")) {
            JSONObject p = (JSONObject) o;
            if (!claimed(b, p.getString("projectid")) && p.getString("projectname").contains(keyword)) {
                rows.add(projectRow(b, p.getString("projectid")));
            }
        }
        return rows;
    }

    static boolean complete(Backend.Request r, String[] fields) {
        for (String f : fields) {
            if (r.param(f) == null || r.param(f).trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** Separate certificates (business, tax, code) or the combined one, each with the trademark filing. */
    static boolean certificates(Backend.Request r) {
        boolean separate = r.files.containsKey("businessImage") && r.files.containsKey("taxImage") && r.files.containsKey("codeImage");
        return r.files.containsKey("unonlineImage") && (separate || r.files.containsKey("triadImage"));
    }

    static JSONObject newUpload(Backend b, Backend.Request r, String projectType, String projectid) {
        JSONObject u = new JSONObject();
        u.put("id", String.valueOf(System.nanoTime()));
        u.put("uid", r.param("uid"));
        u.put("projectType", projectType);
        u.put("projectid", projectid);
        u.put("isPublish", "0");
        u.put("itemImage", new JSONArray());
        b.list("uploads").add(u);
        return u;
    }

    /** Keeps the form fields and certificate images; the upload goes (back) under review. */
    static void keep(Backend b, JSONObject u, Backend.Request r) {
        for (Map.Entry<String, String> p : r.params.entrySet()) {
            if (!p.getKey().equals("id") && !p.getKey().equals("projectId")) {
                u.put(p.getKey(), p.getValue());
            }
        }
        String[][] images = {{"businessImage", "businessLicenseImage"}, {"taxImage", "taxRegistrationImage"},
                {"codeImage", "organizationCodeImage"}, {"triadImage", "triadImage"}, {"unonlineImage", "unonlineImage"}};
        for (String[] image : images) {
            byte[] bytes = r.files.get(image[0]);
            u.put(image[1], bytes == null ? "" : store(b, u, image[0], bytes));
        }
        u.put("auditStatus", "0");
        u.put("auditOpinion", "");
    }

    static String store(Backend b, JSONObject u, String name, byte[] bytes) {
        String path = "/img/upload/" + u.getString("id") + "/" + name + ".jpg";
        b.images.put(path, bytes);
        return "http://images.example" + path;
    }

    /** The upload calls answer {status, info}: "0" is success. */
    static JSONObject answer(String status, String info) {
        JSONObject o = new JSONObject();
        o.put("status", status);
        o.put("info", info);
        return o;
    }
}
