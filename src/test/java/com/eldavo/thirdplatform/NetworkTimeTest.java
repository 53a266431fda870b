/*
 * Tests fetchNetworkTime against a one-shot HTTP server on localhost. pointAt writes the server's
 * URL into the app's network_time_url meta-data, and fetch waits for the outcome. One test checks
 * that a Date header becomes an onNetworkTimeChanged emit in ms since 1970. The other checks that
 * an unreachable server only leaves a log entry.
 */
package com.eldavo.thirdplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

public class NetworkTimeTest extends HostTest {
    private static void pointAt(int port) {
        // Changes the meta-data that FetchNetworkTimeRequest.init reads its URL from.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.eldavo.clicker").applicationInfo.metaData
                .putString("network_time_url", "http://127.0.0.1:" + port + "/");
    }

    // Fetches once and waits until the game hears of it or the failure is logged.
    private static List<String> fetch() throws InterruptedException {
        ThirdPlatform.fetchNetworkTime();
        // Polls at most 100 × 50 ms = 5 s, the same as each request timeout. A size of 2 means the
        // show event from start plus the time.
        for (int i = 0; i < 100 && emitted().size() < 2 && ShadowLog.getLogsForTag("FetchNetworkTimeRequest").isEmpty(); i++) {
            Thread.sleep(50);
        }
        return emitted();
    }

    @Test
    public void emitsTheServersTime() throws Exception {
        start();
        // Port 0 lets the system pick a free port. A backlog of 1 is enough for the single
        // request.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        pointAt(server.getLocalPort());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket socket = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Reads the request headers up to the blank line that ends them, before
                    // answering.
                    while (!request.readLine().isEmpty()) {
                    }
                    OutputStream response = socket.getOutputStream();
                    // The client takes the time from the Date header alone, so a 204 with no body
                    // is enough.
                    response.write(("HTTP/1.1 204 No Content\r\nDate: Tue, 02 Mar 2027 08:30:00 GMT\r\n"
                            + "Connection: close\r\n\r\n").getBytes("ISO-8859-1"));
                    response.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // Index 1 skips the show event from start. The number is the Date header's instant in ms
        // since 1970.
        assertEquals("cc.director.emit('onNetworkTimeChanged', 1803976200000)", fetch().get(1));
        server.close();
    }

    @Test
    public void emitsNothingWhenTheServerCantBeReached() throws Exception {
        start();
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // Once the socket is closed nothing listens on the port, so the connection fails and only
        // the error is logged.
        closed.close();
        pointAt(closed.getLocalPort());
        // Only the show event from start is present: a failed fetch emits nothing to the game.
        assertEquals(1, fetch().size());
        assertFalse(ShadowLog.getLogsForTag("FetchNetworkTimeRequest").isEmpty());
    }
}
