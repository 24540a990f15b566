/*
 * Part of the backend stand-in (see Backend): the endpoints of the app's start (navigation icons,
 * controll.xml, the version check) and the images, answered from the data file's state.
 * Each area of the app registers its own endpoints from here.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

class Routes {

    static void register(final Backend b) {
        b.route("GET", "/api/v1/flash/screen/homeNavigation", new Backend.Route() {
            public Object handle(Backend.Request r) {
                return b.data.getJSONObject("homeNavigation");
            }
        });
        // the services the app turns on: the web consult ("html") and the update check (the app's name)
        b.route("GET", "/controll.xml", new Backend.Route() {
            public Object handle(Backend.Request r) {
                JSONObject c = b.data.getJSONObject("controll");
                return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<controll>\n<tongbao-android>" + c.getString("tongbao-android")
                        + "</tongbao-android>\n<service>" + c.getString("service") + "</service>\n</controll>\n";
            }
        });
        b.route("GET", "/version", new Backend.Route() {
            public Object handle(Backend.Request r) {
                return b.data.getJSONObject("version");
            }
        });
        // the usage analytics the app uploads (UserActionLogic.send): kept with the device that sent them
        b.route("POST", "/api/v1/userAction", new Backend.Route() {
            public Object handle(Backend.Request r) {
                JSONObject upload = new JSONObject();
                upload.put("deviceId", r.param("deviceId"));
                upload.put("userId", r.param("userId"));
                upload.put("userAction", JSON.parseArray(r.param("userAction")));
                b.list("userActions").add(upload);
                return respond("1", "ok");
            }
        });
        // images: every stored upload by its path, else a plain placeholder colour drawn from the name
        b.route("GET", "/img/*", new Backend.Route() {
            public Object handle(Backend.Request r) throws Exception {
                byte[] stored = b.images.get(r.path);
                return stored != null ? stored : placeholder(r.path);
            }
        });
        ChatRoutes.register(b);
        HomeRoutes.register(b);
        ProjectRoutes.register(b);
        DiscoverRoutes.register(b);
        AccountRoutes.register(b);
        UserRoutes.register(b);
    }

    static JSONObject respond(String code, String desc) {
        JSONObject o = new JSONObject();
        o.put("respondcode", code);
        o.put("responddesc", desc);
        return o;
    }

    /** One page of a list, the app's "page" counted from 0; its size from sizeParam, 10 without one. */
    static JSONArray page(List<?> list, Backend.Request r, String sizeParam) {
        int size = sizeParam == null ? 10 : r.intParam(sizeParam, 10);
        JSONArray out = new JSONArray();
        for (int i = r.intParam("page", 0) * size; i < list.size() && out.size() < size; i++) {
            out.add(list.get(i));
        }
        return out;
    }

    /** The project of the data file with that id, or null. */
    static JSONObject project(Backend b, String id) {
        for (Object o : b.list("projects")) {
            if (((JSONObject) o).getString("projectid").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    static byte[] placeholder(String name) throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
