/*
 * Stand-in for the app's XMPP server (xmpp.example): starts Debian's prosody with
 * stubs/prosody/prosody.cfg.lua from the project root (the working directory, as for Backend) and
 * waits until it accepts clients (port 5222) and components (port 5347). Its data and log go to
 * target/prosody/.
 */
package backend;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

public class Prosody {

    static final int CLIENT_PORT = 5222;
    static final int COMPONENT_PORT = 5347;

    private static Process process;

    /** Starts prosody once; does nothing while it (or another prosody on the same ports) runs. */
    public static synchronized void start() throws Exception {
        if ((process != null && process.isAlive()) || (accepts(CLIENT_PORT) && accepts(COMPONENT_PORT))) {
            return;
        }
        File data = new File("target/prosody");
        data.mkdirs();
        ProcessBuilder builder = new ProcessBuilder("prosody", "--config", "stubs/prosody/prosody.cfg.lua");
        builder.redirectErrorStream(true);
        builder.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(data, "prosody.log")));
        process = builder.start();
        long deadline = System.currentTimeMillis() + 20000;
        while (!(accepts(CLIENT_PORT) && accepts(COMPONENT_PORT))) {
            if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                stop();
                throw new IllegalStateException("prosody did not start, see target/prosody/prosody.log");
            }
            Thread.sleep(100);
        }
    }

    /** Stops the prosody that start() launched and waits for it to exit. */
    public static synchronized void stop() {
        if (process != null) {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            process = null;
        }
    }

    private static boolean accepts(int port) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }
}
