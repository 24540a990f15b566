/*
 * Part of the backend stand-in (see Backend): the account screens: login (also by QQ, Weibo and WeChat), register,
 * passwords, profile changes, feedback, answered from the data file's state. Users live in "users"; an SMS code is
 * made per phone, kept in "smsCodes" (phone -> code) and printed instead of sent.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Random;

/**
 * Each handler closes over the Backend, reads request params, looks up or changes the JSON objects
 * in the backend's data in place, and returns a Routes.respond object that may carry extra fields,
 * or a page string.
 */
class AccountRoutes {

    /** Where user images are served: every host reaches the stand-in, /img/ paths are kept whole. */
    static final String IMAGE_HOST = "http://images.example";

    /**
     * One shared Random, so the SMS codes change from run to run.
     */
    private static final Random RANDOM = new Random();

    static void register(final Backend b) {
        // phone and password login: the flat profile the login screen stores
        b.route("POST", "/api/v1/my/login", new Backend.Route() {
            public Object handle(Backend.Request r) {
                // A missing phonenum gives a null user, because user() never matches a null value,
                // so the answer is "not registered".
                JSONObject user = user(b, "phonenum", r.param("phonenum"));
                if (user == null) {
                    return Routes.respond("0", "该手机号尚未注册");
                }
                if (!user.getString("password").equals(r.param("password"))) {
                    return Routes.respond("0", "密码错误");
                }
                // The profile fields, with userid as the extra one, go at the top level of the
                // login answer itself.
                JSONObject answer = profile(user, Routes.respond("1", "登录成功"), "userid");
                // The status is "1" only when some entry in "uploads" has this user's id as its
                // uid.
                answer.put("status", uploaded(b, user.getString("userid")) ? "1" : "0");
                answer.put("integral", "0");
                return answer;
            }
        });
        // register step 1: a code for a phone that has no account yet
        b.route("POST", "/api/v1/authCode", new Backend.Route() {
            public Object handle(Backend.Request r) {
                String phone = r.param("phonenum");
                // The phone must be a 1 followed by exactly ten digits: "13800138000" passes,
                // while ten digits or a leading 2 fail.
                if (phone == null || !phone.matches("1\\d{10}")) {
                    return Routes.respond("0", "手机号格式不正确");
                }
                if (user(b, "phonenum", phone) != null) {
                    return Routes.respond("0", "该手机号已注册");
                }
                // sendCode overwrites any earlier code for this phone, so only the latest code is
                // accepted.
                sendCode(b, phone);
                return Routes.respond("1", "验证码已发送");
            }
        });
        // register step 2: the code typed for the phone
        b.route("GET", "/api/v1/authCode", new Backend.Route() {
            public Object handle(Backend.Request r) {
                // A successful check leaves the code in place, because step 3 checks it again.
                return codeOk(b, r.param("phonenum"), r.param("authcode")) ? Routes.respond("1", "验证成功") : Routes.respond("0", "验证码错误");
            }
        });
        // register step 3: nickname and password with the checked code make the user
        b.route("POST", "/api/v1/my/profile/uuid", new Backend.Route() {
            public Object handle(Backend.Request r) {
                String phone = r.param("phonenum");
                // The code is checked again here, so a client that skips step 2 still needs the
                // right code.
                if (!codeOk(b, phone, r.param("authcode"))) {
                    return Routes.respond("0", "验证码错误");
                }
                if (user(b, "phonenum", phone) != null) {
                    return Routes.respond("0", "该手机号已注册");
                }
                // The uuid comes from the phone, for example "uuid-13800138000".
                JSONObject user = newUser(b, phone, r.param("password"), r.param("nickname"), "uuid-" + phone);
                // The code is dropped after the account is made, so it cannot be used again.
                codes(b).remove(phone);
                JSONObject answer = Routes.respond("1", "注册成功");
                answer.put("userid", user.getString("userid"));
                return answer;
            }
        });
        // QQ, Weibo and WeChat login: the user of that platform's account, or a new one with no phone
        b.route("POST", "/api/v1/my/saveThirdPartyLogin", new Backend.Route() {
            public Object handle(Backend.Request r) {
                String platform = r.param("platform");
                String account = r.param("relevanceId");
                if (isEmpty(platform) || isEmpty(account)) {
                    return Routes.respond("0", "第三方账号信息不完整");
                }
                JSONObject user = null;
                // The loop does not stop at the first match, so when several users share the
                // platform and account, the last one wins.
                for (Object o : b.list("users")) {
                    JSONObject u = (JSONObject) o;
                    if (platform.equals(u.getString("platform")) && account.equals(u.getString("relevanceId"))) {
                        user = u;
                    }
                }
                if (user == null) {
                    // A user made from a platform login has an empty phone and password. Its uuid
                    // joins the platform and the account, for example "uuid-qq-abc".
                    user = newUser(b, "", "", r.param("nickname"), "uuid-" + platform + "-" + account);
                    user.put("portrait", r.param("portrait") == null ? "" : r.param("portrait"));
                    user.put("platform", platform);
                    user.put("relevanceId", account);
                }
                JSONObject shown = profile(user, new JSONObject(), "relevanceId");
                // id is sent as a number parsed from the string userid, so a non-numeric userid
                // throws here.
                shown.put("id", Integer.parseInt(user.getString("userid")));
                JSONObject answer = Routes.respond("1", "登录成功");
                answer.put("status", uploaded(b, user.getString("userid")) ? "1" : "0");
                answer.put("user", shown);
                return answer;
            }
        });
        // forgotten password: a temporary password (the code) sent to a registered phone
        b.route("GET", "/api/v1/my/password/temporary/www", new Backend.Route() {
            public Object handle(Backend.Request r) {
                JSONObject user = user(b, "phonenum", r.param("phonenum"));
                if (user == null) {
                    return Routes.respond("0", "该手机号尚未注册");
                }
                // The code sent here serves as the temporary password that the check and reset
                // routes below compare against.
                sendCode(b, r.param("phonenum"));
                JSONObject answer = Routes.respond("1", "验证码已发送");
                JSONObject shown = new JSONObject();
                shown.put("userid", user.getString("userid"));
                shown.put("phonenum", user.getString("phonenum"));
                answer.put("user", shown);
                return answer;
            }
        });
        b.route("POST", "/api/v1/my/password/temporary/check", new Backend.Route() {
            public Object handle(Backend.Request r) {
                return codeOk(b, r.param("phonenum"), r.param("authcode")) ? Routes.respond("1", "验证成功") : Routes.respond("0", "验证码错误");
            }
        });
        // reset by the code
        b.route("POST", "/api/v1/my/password/update/temporary", new Backend.Route() {
            public Object handle(Backend.Request r) {
                JSONObject user = user(b, "phonenum", r.param("phonenum"));
                // The reset takes the code from the "temporaryPassword" param, not "authcode".
                if (user == null || !codeOk(b, r.param("phonenum"), r.param("temporaryPassword"))) {
                    return Routes.respond("0", "验证码错误");
                }
                user.put("password", r.param("password"));
                // The code is dropped after the reset, so it cannot reset the password a second
                // time.
                codes(b).remove(r.param("phonenum"));
                return Routes.respond("1", "密码设置成功");
            }
        });
        // change with the old password: "-1" when it is wrong
        b.route("POST", "/api/v1/my/password/update", new Backend.Route() {
            public Object handle(Backend.Request r) {
                JSONObject user = user(b, "phonenum", r.param("phonenum"));
                if (user == null) {
                    return Routes.respond("0", "用户不存在");
                }
                if (!user.getString("password").equals(r.param("password"))) {
                    // "-1" lets the client tell a wrong old password apart from a missing user,
                    // which gives "0".
                    return Routes.respond("-1", "原密码错误");
                }
                user.put("password", r.param("newPassword"));
                return Routes.respond("1", "密码修改成功");
            }
        });
        // profile changes: nickname, sex, preferences, and the head image as the file part "userportrait"
        b.route("POST", "/api/v1/my/detail/upload/uuid", new Backend.Route() {
            public Object handle(Backend.Request r) {
                JSONObject user = user(b, "userid", r.param("userid"));
                if (user == null) {
                    return Routes.respond("0", "用户不存在");
                }
                // Only the params that were sent change the user; any absent key keeps its old
                // value.
                for (String key : new String[] {"nickname", "sex", "preferences"}) {
                    if (r.param(key) != null) {
                        user.put(key, r.param(key));
                    }
                }
                byte[] head = r.files.get("userportrait");
                if (head != null) {
                    // The path joins the userid and the current milliseconds, such as
                    // "/img/user/7_<millis>.jpg". The bytes are kept in b.images under that path,
                    // and the user stores the bare path.
                    String path = "/img/user/" + user.getString("userid") + "_" + System.currentTimeMillis() + ".jpg";
                    b.images.put(path, head);
                    user.put("portrait", path);
                }
                JSONObject answer = Routes.respond("1", "修改成功");
                // portrait() turns the stored path into a full URL for the answer.
                answer.put("portrait", portrait(user));
                return answer;
            }
        });
        // new phone: a code for a phone no other user has, then the change with that code
        b.route("POST", "/api/v1/authCode/getPhoneAuth", new Backend.Route() {
            public Object handle(Backend.Request r) {
                String phone = r.param("phonenum");
                if (phone == null || !phone.matches("1\\d{10}")) {
                    return Routes.respond("0", "手机号格式不正确");
                }
                if (user(b, "phonenum", phone) != null) {
                    return Routes.respond("0", "该手机号已被使用");
                }
                sendCode(b, phone);
                return Routes.respond("1", "验证码已发送");
            }
        });
        b.route("POST", "/api/v1/authCode/updatePhoneAuth/uuid", new Backend.Route() {
            public Object handle(Backend.Request r) {
                JSONObject user = user(b, "userid", r.param("userid"));
                String phone = r.param("phonenum");
                // The code is checked against the new phone, which is the one that received it
                // from getPhoneAuth.
                if (user == null || !codeOk(b, phone, r.param("authcode"))) {
                    return Routes.respond("0", "验证码错误");
                }
                user.put("phonenum", phone);
                codes(b).remove(phone);
                return Routes.respond("1", "手机号变更成功");
            }
        });
        b.route("POST", "/api/v1/my/feedback", new Backend.Route() {
            public Object handle(Backend.Request r) {
                // Feedback needs a known userid and a description that is not blank.
                if (user(b, "userid", r.param("userid")) == null || isEmpty(r.param("fbdesc"))) {
                    return Routes.respond("0", "提交失败");
                }
                // Every request param is copied into the stored feedback, and the time is added as
                // a millisecond string.
                JSONObject feedback = new JSONObject(new LinkedHashMap<String, Object>(r.params));
                feedback.put("time", String.valueOf(System.currentTimeMillis()));
                b.list("feedbacks").add(feedback);
                return Routes.respond("1", "提交成功");
            }
        });
        // the function-intro page of an app version (XHTML, so that it shows as a page when served as XML)
        b.route("GET", "/versionUpdate", new Backend.Route() {
            public Object handle(Backend.Request r) {
                // The version param picks the list of features. When that version has none, the
                // page shows one placeholder item.
                JSONArray features = b.data.getJSONObject("functionIntro").getJSONArray(r.param("version"));
                // The version is escaped before it goes into the page, so markup in the param
                // stays text.
                StringBuilder page = new StringBuilder("<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta charset=\"utf-8\"/><title>功能介绍</title></head><body><h3>78商机 v")
                        .append(escape(r.param("version"))).append(" 功能介绍</h3><ul>");
                if (features == null) {
                    page.append("<li>暂无该版本的功能介绍</li>");
                } else {
                    for (Object feature : features) {
                        page.append("<li>").append(escape(String.valueOf(feature))).append("</li>");
                    }
                }
                return page.append("</ul></body></html>").toString();
            }
        });
    }

    /** The user whose field has that value, or null. */
    static JSONObject user(Backend b, String field, String value) {
        // Returns the first user whose field equals the value; a null value matches no one.
        for (Object o : b.list("users")) {
            if (value != null && value.equals(((JSONObject) o).getString(field))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** A new user with the next id, not a business, with no portrait and no preferences. */
    private static JSONObject newUser(Backend b, String phone, String password, String nickname, String uuid) {
        // The new id is one more than the largest numeric userid: ids "3" and "7" give "8", and an
        // empty list gives "1".
        int id = 0;
        for (Object o : b.list("users")) {
            id = Math.max(id, Integer.parseInt(((JSONObject) o).getString("userid")));
        }
        // A LinkedHashMap keeps the fields in the order they are put.
        JSONObject user = new JSONObject(new LinkedHashMap<String, Object>());
        user.put("userid", String.valueOf(id + 1));
        user.put("phonenum", phone);
        user.put("password", password);
        user.put("nickname", nickname);
        user.put("sex", "");
        user.put("isBussiness", "0");
        user.put("uuid", uuid);
        user.put("tongbaoSign", "0");
        user.put("portrait", "");
        user.put("preferences", "");
        b.list("users").add(user);
        return user;
    }

    /** The profile that a login stores, and one more field of the user, put into the answer given. */
    private static JSONObject profile(JSONObject user, JSONObject into, String extra) {
        // The extra key comes first, and any field the user lacks is sent as "".
        for (String key : new String[] {extra, "phonenum", "nickname", "sex", "preferences", "isBussiness", "uuid", "tongbaoSign"}) {
            into.put(key, user.getString(key) == null ? "" : user.getString(key));
        }
        into.put("portrait", portrait(user));
        // The anonymity and hiding flags are always sent as "0".
        into.put("anonymity", "0");
        into.put("isHiddenBbsnote", "0");
        into.put("isHiddenShop", "0");
        into.put("isHiddenConsult", "0");
        return into;
    }

    private static String portrait(JSONObject user) {
        String path = user.getString("portrait");
        return path == null ? "" : path.startsWith("/") ? IMAGE_HOST + path : path;
    }

    private static boolean uploaded(Backend b, String userid) {
        for (Object o : b.list("uploads")) {
            if (userid.equals(((JSONObject) o).getString("uid"))) {
                return true;
            }
        }
        return false;
    }

    private static void sendCode(Backend b, String phone) {
        // Always six digits, from 100000 to 999999.
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        codes(b).put(phone, code);
        // The code is printed to standard output instead of being sent.
        System.out.println("SMS to " + phone + ": 验证码 " + code);
    }

    private static boolean codeOk(Backend b, String phone, String code) {
        // An unknown phone has no stored code, so getString gives null and the check fails.
        return phone != null && code != null && code.equals(codes(b).getString(phone));
    }

    private static JSONObject codes(Backend b) {
        // The map is made on first use and stored in the data, so later calls share the same
        // codes.
        JSONObject codes = b.data.getJSONObject("smsCodes");
        if (codes == null) {
            codes = new JSONObject();
            b.data.put("smsCodes", codes);
        }
        return codes;
    }

    private static boolean isEmpty(String s) {
        // A string of only whitespace counts as empty.
        return s == null || s.trim().isEmpty();
    }

    private static String escape(String s) {
        // "&" is replaced first so that the entities made for "<" and ">" are not escaped a second
        // time.
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
