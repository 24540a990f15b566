/*
 * Stand-in for the consultants' side of the consult chat: an XEP-0114 component "chat.example" on
 * the prosody of backend.Prosody. Each channel (a project's idCpinfo) is the bare JID
 * <idCpinfo>@chat.example. The app's "login" control is answered with the "online" headline of that
 * channel's agent (the "agents" of the backend's data; a channel without an agent answers
 * "offline"), "logout" ends the session without an answer, and every message the app sends is kept
 * in received. Replies are sent by a test or the start example with reply(...). start() also starts
 * Prosody and the Backend when they are not running yet; stop() leaves them running.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

public class Consultant {

    public static final String DOMAIN = "chat.example";
    /** The component_secret of stubs/prosody/prosody.cfg.lua. */
    static final String SECRET = "consultant-secret";

    /** One message the app sent to a channel. */
    public static class Received {
        /** The channel (idCpinfo) it was sent to. */
        public final String channelId;
        /** The sender's full JID. */
        public final String from;
        public final String body;
        /** "login"/"logout" for a control message, else null (a chat message). */
        public final String controlType;

        Received(String channelId, String from, String body, String controlType) {
            this.channelId = channelId;
            this.from = from;
            this.body = body;
            this.controlType = controlType;
        }
    }

    private static Consultant instance;

    /** Every message received, oldest first. */
    public final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());
    private Socket socket;
    private Writer out;

    /** Starts prosody and the backend if needed, then connects the component once. */
    public static synchronized Consultant start() throws Exception {
        if (instance == null) {
            Prosody.start();
            Backend.start();
            Consultant consultant = new Consultant();
            consultant.connect();
            instance = consultant;
        }
        return instance;
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    public static Consultant get() {
        return instance;
    }

    /** Sends a chat message from the channel's bare JID to the user. */
    public void reply(String channelId, String toJid, String text) throws Exception {
        send("<message from='" + escape(channelId + "@" + DOMAIN) + "' to='" + escape(toJid) + "' type='chat'><body>"
                + escape(text) + "</body></message>");
    }

    private void connect() throws Exception {
        socket = new Socket("127.0.0.1", Prosody.COMPONENT_PORT);
        out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        send("<stream:stream xmlns='jabber:component:accept' xmlns:stream='http://etherx.jabber.org/streams' to='" + DOMAIN + "'>");
        final XmlPullParser parser = new MXParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        nextStart(parser);
        String streamId = parser.getAttributeValue("", "id");
        send("<handshake>" + sha1Hex(streamId + SECRET) + "</handshake>");
        nextStart(parser);
        if (!"handshake".equals(parser.getName())) {
            socket.close();
            throw new IllegalStateException("component handshake refused: " + parser.getName());
        }
        Thread reader = new Thread(new Runnable() {
            public void run() {
                try {
                    read(parser);
                } catch (Exception e) {
                    if (!socket.isClosed()) {
                        e.printStackTrace();
                    }
                }
            }
        }, "consultant");
        reader.setDaemon(true);
        reader.start();
    }

    private void read(XmlPullParser parser) throws Exception {
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.END_TAG && parser.getDepth() == 1) {
                return;
            }
            if (event == XmlPullParser.START_TAG && parser.getDepth() == 2 && "message".equals(parser.getName())) {
                String from = parser.getAttributeValue("", "from");
                String to = parser.getAttributeValue("", "to");
                String body = null;
                for (event = parser.next(); !(event == XmlPullParser.END_TAG && parser.getDepth() == 2); event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && "body".equals(parser.getName())) {
                        body = parser.nextText();
                    }
                }
                if (body != null && to != null) {
                    handle(from, to.substring(0, to.indexOf('@')), body);
                }
            }
        }
    }

    private void handle(String from, String channelId, String body) throws Exception {
        String controlType = null;
        if (body.startsWith("{")) {
            try {
                controlType = JSON.parseObject(body).getString("control_type");
            } catch (Exception notJson) {
                // a chat text that only starts with "{"
            }
        }
        received.add(new Received(channelId, from, body, controlType));
        if ("login".equals(controlType)) {
            send("<message from='" + escape(channelId + "@" + DOMAIN) + "' to='" + escape(from) + "' type='headline'><body>"
                    + escape(headline(channelId).toJSONString()) + "</body></message>");
        }
    }

    /** The "online" headline with the channel's agent, or "offline" when it has none. */
    private static JSONObject headline(String channelId) {
        JSONObject headline = new JSONObject();
        for (Object o : Backend.get().list("agents")) {
            JSONObject agent = (JSONObject) o;
            if (channelId.equals(agent.getString("channel_id"))) {
                headline.put("message_type", "online");
                for (String key : new String[] {"username", "cpid", "avatar", "plat_id", "channel_id", "uid"}) {
                    headline.put(key, agent.getString(key));
                }
                return headline;
            }
        }
        headline.put("message_type", "offline");
        return headline;
    }

    private void close() {
        try {
            send("</stream:stream>");
        } catch (Exception ignored) {
        }
        try {
            socket.close();
        } catch (Exception ignored) {
        }
    }

    private synchronized void send(String xml) throws Exception {
        out.write(xml);
        out.flush();
    }

    private static void nextStart(XmlPullParser parser) throws Exception {
        while (parser.next() != XmlPullParser.START_TAG) {
        }
    }

    private static String sha1Hex(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }
}
