/*
 * Runs one network task on a thread, chosen by mode. Mode 0 fetches a URL over HTTP, following 302
 * redirects, and keeps the body in response. Mode 1 makes sure the shared ClientConnection session
 * exists, and mode 2 sends a text message. state moves from 1 to 2 on success or to 0 on any
 * error, and the callback then gets 1 or 0 unless silent is set. The static helpers create, close
 * and feed the single shared session, which send needs before it will queue a packet.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class Connection implements Runnable
{
    public static ClientConnection session;
    private String url;
    private int mode;
    public EventBus callback;
    public byte[] response;
    public byte[] postBody;
    public ObjectMap headers;
    private boolean silent;
    public int state;

    static {
        Connection.session = null;
    }

    public Connection(final String url, final int mode, final EventBus callback, final boolean silent) {
        this.url = url;
        this.mode = mode;
        this.callback = callback;
        this.silent = silent;
        this.state = 1;
    }

    public final void run() {
        boolean result;
        try {
            if (this.mode == 0) {
                // Follows 302 redirects until a 2xx response arrives
                while (true) {
                    HttpConnection con = null;
                    final boolean useOnline;
                    try {
                        InputStream in;
                        int responseCode;
                        // A leading 'p' selects the proxy route; it is stripped before opening and
                        // put back on a redirect target, so later hops take the same route.
                        if (this.url.startsWith("p")) {
                            useOnline = true;
                            con = Bytes.openConnection(this.url.substring(1), true);
                        } else {
                            useOnline = false;
                            con = Bytes.openConnection(this.url, false);
                        }
                        // A non-null postBody, set before run, turns the request into a POST.
                        if (this.postBody != null) {
                            con.setRequestMethod("POST");
                        } else {
                            con.setRequestMethod("GET");
                        }
                        if (this.headers != null) {
                            final Object[] keys = this.headers.keys();
                            for (int i = 0; i < keys.length; ++i) {
                                final String key = (String) keys[i];
                                con.setRequestProperty(key, (String) this.headers.get(key));
                            }
                        }
                        if (this.postBody != null) {
                            final OutputStream out = con.openOutputStream();
                            out.write(this.postBody);
                            out.close();
                        }
                        if ((responseCode = con.getResponseCode()) >= 200 && responseCode < 300) {
                            in = con.openDataInputStream();
                            this.response = StreamUtils.readAllBytes(in);
                            in.close();
                            break;
                        }
                        // Any non-2xx code other than 302 fails the whole task, including other
                        // 3xx codes.
                        if (responseCode != 302) {
                            throw new IOException();
                        }
                        this.url = con.getHeaderField("Location");
                        if (useOnline) {
                            this.url = "p" + this.url;
                        }
                    } finally {
                        // Closes every hop's connection, redirect or not, before the loop
                        // continues or exits.
                        if (con != null) {
                            try {
                                con.close();
                            } catch (IOException ex) {}
                        }
                    }
                }
            } else if (this.mode == 1) {
                getSession(this.url);
            } else if (this.mode == 2) {
                // url holds "<number>\n<text>"
                final int p = this.url.indexOf(10);
                // Example: "555\nhi" sends "hi" to 555; without a newline, substring throws and
                // the task fails.
                final String dest = this.url.substring(0, p);
                final String body = this.url.substring(p + 1);
                MessageConnection con2 = null;
                con2 = (MessageConnection) Connector.open("sms://" + dest);
                final TextMessage msg = (TextMessage) con2.newMessage("text");
                msg.setPayloadText(body);
                con2.send(msg);
            }
            // A mode outside 0 to 2 does nothing yet still counts as success.
            this.state = 2;
            result = true;
        } catch (Throwable e) {
            // Throwable is caught, so runtime errors also end in state 0 and still reach the
            // callback.
            result = false;
            this.state = 0;
        }
        if (this.callback != null && !this.silent) {
            this.callback.dispatch(result ? 1 : 0);
        }
    }

    /**
     * Creates and starts the session only once; later calls ignore host.
     */
    public static final ClientConnection getSession(final String host) throws Exception {
        if (Connection.session == null) {
            (Connection.session = new ClientConnection(host)).start();
        }
        return Connection.session;
    }

    public static final void releaseSession() {
        disposeSession();
    }

    /**
     * The field is cleared before closing, so send stops queueing and getSession can build a fresh
     * session while the old one shuts down; gc runs even with no session.
     */
    public static final void disposeSession() {
        if (Connection.session != null) {
            try {
                final ClientConnection conn = Connection.session;
                Connection.session = null;
                conn.close();
                Thread.sleep(1L);
            } catch (Exception ex) {}
        }
        System.gc();
    }

    /**
     * The session field only gates queueing, since enqueue is static. The returned id is -1 for a
     * packet built without one, and is returned even when nothing was sent.
     */
    public static final int send(final Bytes payload) {
        if (Connection.session != null) {
            ClientConnection.enqueue(payload);
        } else {
            System.out.println("==============warning: connection is null. request not sent");
        }
        return payload.requestId;
    }
}
