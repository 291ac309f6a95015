/*
 * Exercises the transport against local servers: a raw socket session with its key handshake,
 * framed traffic in both directions and loss of the link, then HTTP GET with redirects, POST
 * through a gateway proxy, and SMS sending. A socket session runs on its own thread, so incoming
 * frames reach the game only through TaskQueue and the test polls before running them. Each case
 * starts from a started game with physics cleared and no session.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;


public class ConnectionTest {
    @Before
    public void host() {
        TestHost.startGame();
        Physics.clearAll();
        Connection.disposeSession();
    }

    @Test
    public void framesGoBothWaysAfterTheKeyAndTimeSyncSetsTheClock() throws Exception {
        // A listener on an ephemeral loopback port with a backlog of one, with five-second
        // timeouts so a broken handshake fails instead of hanging.
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        listener.setSoTimeout(5000);
        // The fragment after '#' is the key; the client sends it first, read here as the int 0x1f
        // and then the short 0x2e3d.
        Connection.getSession("socket://127.0.0.1:" + listener.getLocalPort() + "#1f2e3d");
        Socket client = listener.accept();
        client.setSoTimeout(5000);
        DataInputStream in = new DataInputStream(client.getInputStream());
        assertEquals(0x1f, in.readInt());
        assertEquals(0x2e3d, in.readShort());

        // An outgoing frame is 'U', 'A', an int length (12 here), the short type 102, then the
        // payload int 77.
        Bytes ping = new Bytes(102);
        ping.writeInt(77);
        Connection.send(ping);
        assertEquals('U', in.read());
        assertEquals('A', in.read());
        assertEquals(12, in.readInt());
        assertEquals(102, in.readShort());
        assertEquals(77, in.readInt());

        // A short frame ('B': two-byte length) carrying time sync 103.
        DataOutputStream out = new DataOutputStream(client.getOutputStream());
        // The reply uses 'B', whose length is a short: 14, then type 103, the echoed 77 and the
        // server time 5000000.
        out.write(new byte[] {'U', 'B'});
        out.writeShort(14);
        out.writeShort(103);
        out.writeInt(77);
        out.writeInt(5000000);
        out.flush();
        // Waits up to 100 times 10 ms for the reader thread to queue the frame; runAll then
        // handles it on this thread.
        for (int i = 0; i < 100 && TaskQueue.queue.size() == 0; i++) {
            Thread.sleep(10);
        }
        TaskQueue.runAll();
        // After the sync the game clock stays within a second of the 5000000 the server sent.
        assertTrue(Math.abs(Clock.currentTime() - 5000000) < 1000);

        // Losing the link drops the session and raises global event 0.
        client.close();
        // Disconnection is noticed on the reader thread, so this polls for up to two seconds until
        // event 0 is at the head of the physics queue.
        for (int i = 0; i < 200 && Physics.peekId() != 0; i++) {
            Thread.sleep(10);
        }
        assertNull(Connection.session);
        assertEquals(0, Physics.peekId());
        listener.close();
    }

    /**
     * Starts an HTTP server on an ephemeral loopback port: /old answers 302 to /new, and any other
     * path records method, path, X-Game and X-Online-Host into seen[0] and answers "done".
     */
    static int serve(final String[] seen) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String path = exchange.getRequestURI().getPath();
                if (path.equals("/old")) {
                    exchange.getResponseHeaders().add("Location", "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/new");
                    exchange.sendResponseHeaders(302, -1);
                } else {
                    seen[0] = exchange.getRequestMethod() + " " + path + " " + exchange.getRequestHeaders().getFirst("X-Game")
                            + " " + exchange.getRequestHeaders().getFirst("X-Online-Host");
                    byte[] body = "done".getBytes();
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                }
                exchange.close();
            }
        });
        http.start();
        return http.getAddress().getPort();
    }

    @Test
    public void httpGetFollowsRedirectsWithItsHeaders() throws Exception {
        String[] seen = new String[1];
        int port = serve(seen);
        Connection get = new Connection("http://127.0.0.1:" + port + "/old", 0, null, true);
        get.headers = new OrderedMap();
        get.headers.put("X-Game", "1");
        get.run();
        // State 2 marks a finished request.
        assertEquals(2, get.state);
        assertEquals("done", new String(get.response));
        // The request ended at /new and still carried X-Game, so the header survives the redirect;
        // X-Online-Host is absent.
        assertEquals("GET /new 1 null", seen[0]);
    }

    @Test
    public void postThroughTheGatewayNamesTheRealHost() throws Exception {
        String[] seen = new String[1];
        int port = serve(seen);
        // Gateway-Proxy sends phttp requests to the local server; it is removed again so later
        // cases connect directly.
        TestHost.properties.put("Gateway-Proxy", "127.0.0.1:" + port);
        Connection post = new Connection("phttp://game.example/new", 0, null, true);
        post.postBody = new byte[] {1};
        post.run();
        TestHost.properties.remove("Gateway-Proxy");
        assertEquals("done", new String(post.response));
        // The proxy sees only the path, and the real host arrives in X-Online-Host.
        assertEquals("POST /new null game.example", seen[0]);
    }

    @Test
    public void smsGoesToTheNumberWithItsText() {
        // Clears the emulator's sent-message list so elementAt(0) is the message sent here.
        org.microemu.cldc.sms.Connection.sent.removeAllElements();
        // The address holds the number, a newline, then the message text.
        Connection sms = new Connection("5551234\nhello there", 2, null, true);
        sms.run();
        assertEquals(2, sms.state);
        javax.wireless.messaging.TextMessage text = (javax.wireless.messaging.TextMessage) org.microemu.cldc.sms.Connection.sent.elementAt(0);
        assertEquals("sms://5551234", text.getAddress());
        assertEquals("hello there", text.getPayloadText());
    }
}
