/*
 * Part of the backend stand-in (see Backend): the consult chat's HTTP calls: the free call-back and
 * the message left while the agent is offline (both kept), the user's TongBao accounts, the agent
 * list of a channel (JSONP, from "agents"), the voice upload (stored in images and served back
 * under /img/voice/), the web consult page and the TongBao download page with its APK.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;

class ChatRoutes {

    static void register(final Backend b) {
        // free call-back: the number is kept for the project; this call answers "responsecode"
        b.route("POST", "/api/v1/my/call", new Backend.Route() {
            public Object handle(Backend.Request r) {
                JSONObject answer = new JSONObject();
                String phone = r.param("callerNum");
                if (phone == null || !phone.matches("\\d{11}")) {
                    answer.put("responsecode", "0");
                    answer.put("responsedesc", "电话号码格式不正确");
                    return answer;
                }
                b.list("calls").add(new JSONObject(new LinkedHashMap<String, Object>(r.params)));
                answer.put("responsecode", "1");
                answer.put("responsedesc", "您的电话已进入呼叫平台");
                return answer;
            }
        });
        // a consult message left for the project
        b.route("POST", "/api/v1/consult", new Backend.Route() {
            public Object handle(Backend.Request r) {
                if (isEmpty(r.param("utel")) || isEmpty(r.param("consulttext"))) {
                    return Routes.respond("0", "留言信息不完整");
                }
                JSONObject consult = new JSONObject(new LinkedHashMap<String, Object>(r.params));
                consult.put("id", "m" + System.nanoTime());
                consult.put("time", String.valueOf(System.currentTimeMillis()));
                b.list("consults").add(consult);
                return Routes.respond("1", "提交成功");
            }
        });
        // the TongBao accounts of a user: a bare array
        b.route("GET", "/api/v1/tongBao/my/list", new Backend.Route() {
            public Object handle(Backend.Request r) {
                JSONArray accounts = new JSONArray();
                for (Object o : b.list("tongBaoAccounts")) {
                    JSONObject account = (JSONObject) o;
                    if (account.getString("userid").equals(r.param("userid"))) {
                        JSONObject row = new JSONObject();
                        row.put("projectName", account.getString("projectName"));
                        row.put("username", account.getString("username"));
                        row.put("password", account.getString("password"));
                        accounts.add(row);
                    }
                }
                return accounts;
            }
        });
        // the agents of a channel as JSONP; the app asks http://chat.example//amfphp/getwayxml.php, whose
        // "//amfphp" the server reads as a host, so the path arrives as /getwayxml.php
        b.route("GET", "/getwayxml.php", new Backend.Route() {
            public Object handle(Backend.Request r) {
                JSONArray users = new JSONArray();
                for (Object o : b.list("agents")) {
                    JSONObject agent = (JSONObject) o;
                    if (agent.getString("channel_id").equals(r.param("id_cpinfo"))) {
                        JSONObject user = new JSONObject();
                        user.put("name_admin", agent.getString("username"));
                        user.put("id_admin", agent.getString("uid"));
                        user.put("id_cpinfo", agent.getString("channel_id"));
                        users.add(user);
                    }
                }
                JSONObject answer = new JSONObject();
                answer.put("data", users);
                return r.param("jsoncallback") + "(" + answer.toJSONString() + ");";
            }
        });
        // the web consult (controll.xml's "html"): a page naming the channel's agent and the project of vpage,
        // whose value also holds the app's encoded "&version=..." tail
        b.route("GET", "/chatadp.php", new Backend.Route() {
            public Object handle(Backend.Request r) {
                JSONObject agent = UserRoutes.find(b, "agents", "channel_id", r.param("channel_id"));
                JSONObject project = UserRoutes.find(b, "projects", "vpage", String.valueOf(r.param("vpage")).split("&")[0]);
                if (agent == null || project == null) {
                    return DiscoverRoutes.html("在线咨询", "该项目暂未开通在线咨询");
                }
                return DiscoverRoutes.html(project.getString("projectname") + " 在线咨询", agent.getString("nickname") + "（频道 "
                        + agent.getString("channel_id") + "）在线为您解答" + project.getString("projectname") + "的加盟问题");
            }
        });
        // the TongBao download page that the accounts screen opens, linking the APK served beside it
        b.route("GET", "/iosapp/downapp.php", new Backend.Route() {
            public Object handle(Backend.Request r) {
                JSONObject app = b.data.getJSONObject("tongbaoApp");
                return "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta charset=\"UTF-8\"/><title>下载" + app.getString("appName")
                        + "</title></head><body><a href=\"" + app.getString("downloadUrl") + "\">下载" + app.getString("appName") + " v"
                        + app.getString("version") + "</a></body></html>";
            }
        });
        b.route("GET", "/iosapp/tongbao.apk", new Backend.Route() {
            public Object handle(Backend.Request r) throws Exception {
                return DiscoverRoutes.apk(b.data.getJSONObject("tongbaoApp"));
            }
        });
        // a voice message: [{"id_cpinfo","id_admin","id_group","imgdata":base64,"imgheard":".mp3","type"}];
        // the URL answered ends in "." because the app appends the extension
        b.route("POST", "/json.php/fmscheck.FmsServerList.uploadChatAudioFile", new Backend.Route() {
            public Object handle(Backend.Request r) {
                JSONObject upload = JSON.parseArray(new String(r.body, StandardCharsets.UTF_8)).getJSONObject(0);
                String name = "/img/voice/" + System.nanoTime() + ".";
                b.images.put(name + upload.getString("imgheard").replace(".", ""), Base64.getDecoder().decode(upload.getString("imgdata")));
                JSONObject kept = new JSONObject();
                kept.put("id_cpinfo", upload.getString("id_cpinfo"));
                kept.put("id_admin", upload.getString("id_admin"));
                kept.put("type", upload.getString("type"));
                kept.put("url", "http://upload.example" + name);
                b.list("chatAudios").add(kept);
                JSONObject data = new JSONObject();
                data.put("url", "http://upload.example" + name);
                JSONObject answer = new JSONObject();
                answer.put("data", data);
                return answer;
            }
        });
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
