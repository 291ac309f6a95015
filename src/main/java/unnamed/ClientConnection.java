/*
 * Framed stream connection to a server. The constructor opens the stream. start() runs this
 * instance on a thread, which spawns two child instances that share it as parent. One child reads
 * frames and passes them to TaskQueue. The other drains the static outbox, sleeping 50 ms after
 * each pass. Children use the parent's streams and open flag, so close() on the parent stops both
 * loops. If either loop fails while open, it disposes the session, calls notifyConnected, enqueues
 * Physics event (0, 0) and stops.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class ClientConnection implements Runnable {

    /** When set, the read and write loops act as if the connection dropped. */
    private boolean closed;
    public DataInputStream input;
    public DataOutputStream output;
    public StreamConnection connection;
    /**
     * reader and writer are set only on the parent instance, by run().
     */
    public ClientConnection reader;
    public ClientConnection writer;
    public boolean open;
    /**
     * Static and shared by every instance. It is emptied when a new connection opens, so packets
     * queued earlier are not sent on it.
     */
    public static Vector outbox = new Vector();
    private Thread thread = null;
    public static boolean sendDisabled = false;
    /**
     * Written at the head of every outgoing frame. Incoming frames are checked only against its
     * first protocolPrefix.length bytes.
     */
    public final byte[] protocolMagic;
    public final byte[] protocolPrefix;
    private ClientConnection parent;
    /**
     * For a child instance, 0 runs readLoop and any other value runs writeLoop.
     */
    private byte role;

    public ClientConnection(String address) throws IOException {
        System.currentTimeMillis();
        System.currentTimeMillis();
        protocolMagic = new byte[]{85, 65};
        protocolPrefix = new byte[]{85};
        // an optional hex key after '#' is sent right after connecting
        int hashIndex = address.indexOf("#");
        long key = 0L;
        if (hashIndex != -1) {
            String keyText = address.substring(hashIndex + 1);
            address = address.substring(0, hashIndex);
            // The part after '#' must be hexadecimal, or parsing throws.
            key = Long.parseLong(keyText, 16);
        }

        // Mode 3 is Connector.READ_WRITE, and timeouts are requested.
        connection = (StreamConnection) Connector.open(address, 3, true);
        input = connection.openDataInputStream();
        output = connection.openDataOutputStream();
        open = true;
        outbox.removeAllElements();
        if (key != 0L) {
            // The key goes out as six bytes: an int of key >> 16, then the low 16 bits. For
            // example, 0x123456789ABC is sent as 0x12345678 followed by 0x9ABC.
            output.writeInt((int) (key >> 16));
            output.writeShort((short) ((int) key));
            output.flush();
        }
    }

    public ClientConnection(ClientConnection parent, byte role) {
        System.currentTimeMillis();
        System.currentTimeMillis();
        protocolMagic = new byte[]{85, 65};
        protocolPrefix = new byte[]{85};
        this.parent = parent;
        this.role = role;
    }

    public final void run() {
        if (parent == null) {
            reader = new ClientConnection(this, (byte) 0);
            new Thread(reader).start();
            writer = new ClientConnection(this, (byte) 1);
            new Thread(writer).start();
        } else {
            if (role == 0) {
                readLoop();
            } else {
                writeLoop();
            }
        }
    }

    public final void start() {
        thread = new Thread(this);
        thread.start();
    }

    public static final void enqueue(Bytes packet) {
        outbox.addElement(packet);
    }

    public final void sendPacket(Bytes packet) throws IOException {
        // The packet is flushed before the sendDisabled check, so it is finalized even when
        // dropped.
        packet.flushBuffer();
        if (sendDisabled) {
            return;
        }

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream data;
        (data = new DataOutputStream(buffer)).write(protocolMagic);
        // The length field counts the whole frame: header, the 4-byte length and the body. A
        // 10-byte body gives 16, which receivePacket reduces back to 10.
        data.writeInt(packet.data.length + protocolMagic.length + 4);
        data.write(packet.data);
        data.flush();
        // The frame is assembled in memory and written with a single write and flush.
        output.write(buffer.toByteArray());
        output.flush();
        data.close();
    }

    /**
     * Loops until the buffer is full. End of stream throws, and the finally block zeroes any
     * unread tail. On a normal return, total equals buffer.length.
     */
    public static final int readFully(InputStream inputStream, byte[] buffer) throws IOException {
        int total = 0;
        try {
            while (total < buffer.length) {
                int readResult;
                if ((readResult = inputStream.read(buffer, total, buffer.length - total)) < 0) {
                    throw new IOException("Wrong protocol");
                }
                total += readResult;
            }
        } finally {
            for (int i = total; i < buffer.length; ++i) {
                buffer[i] = 0;
            }
        }
        return total;
    }

    /**
     * Accumulates count unsigned bytes, most significant first. For example, {0x01, 0x02} gives
     * 258.
     */
    public static final long readBigEndian(byte[] data, int offset, int count) {
        long value = 0L;
        for (int i = 0; i < count; i++) {
            value = value << 8;
            value += (long) (data[offset + i] & 255);
        }
        return value;
    }

    public final Bytes receivePacket() throws IOException {
        byte[] header = new byte[2];
        if (readFully(input, header) != header.length) {
            return null;
        } else {
            for (int i = 0; i < protocolPrefix.length; ++i) {
                if (protocolMagic[i] != header[i]) {
                    throw new IOException("Wrong protocol");
                }
            }

            byte[] lengthBytes = null;
            // The second header byte selects how wide the length field is: 65 gives 4 bytes, 66
            // gives 2, 67 gives 1. Any other value is rejected.
            switch (header[1]) {
                case 65:
                    lengthBytes = new byte[4];
                    break;
                case 66:
                    lengthBytes = new byte[2];
                    break;
                case 67:
                    lengthBytes = new byte[1];
                    break;
                default:
                    throw new IOException("Wrong protocol");
            }

            if (readFully(input, lengthBytes) != lengthBytes.length) {
                return null;
            } else {
                long totalLength = 0L;
                switch (header[1]) {
                    case 65:
                        totalLength = readBigEndian(lengthBytes, 0, 4);
                        break;
                    case 66:
                        totalLength = readBigEndian(lengthBytes, 0, 2) & 65535L;
                        break;
                    case 67:
                        totalLength = readBigEndian(lengthBytes, 0, 1) & 255L;
                }

                // A 4-byte length can exceed what an int array size allows, so larger values are
                // rejected.
                if (totalLength > Integer.MAX_VALUE) {
                    throw new IOException("Wrong protocol");
                }
                // The stated length includes the header and the length field. A 1-byte-length
                // frame stating 10 carries 7 body bytes. A result of zero or less yields a packet
                // with a null body.
                int length = (int) (totalLength - (header.length + lengthBytes.length));
                byte[] body = null;
                if (length > 0) {
                    body = readBody(input, length);
                    if (body.length != length) {
                        throw new IOException("Not enough input");
                    }
                }

                Bytes packet = new Bytes(body);
                return packet;
            }
        }
    }

    private static byte[] readBody(InputStream inputStream, int length) throws IOException {
        // The body is read in chunks of at most 4096 bytes, so memory grows only as bytes actually
        // arrive, not by the stated length.
        byte[] chunk = new byte[Math.min(length, 4096)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (remaining > 0) {
            int readResult = inputStream.read(chunk, 0, Math.min(remaining, chunk.length));
            if (readResult < 0) {
                throw new IOException("Wrong protocol");
            }
            out.write(chunk, 0, readResult);
            remaining -= readResult;
        }
        return out.toByteArray();
    }

    public final void handlePacket(Bytes packet) throws IOException {
        TaskQueue.enqueue(packet);
    }

    public final void notifyConnected() {
        Connection.releaseSession();
    }

    public final void close() {
        // Clearing open first makes both loops stop at their next check. Close errors are ignored
        // and the references are dropped.
        open = false;
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
            }
        }

        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
            }
        }

        if (connection != null) {
            try {
                connection.close();
            } catch (IOException e) {
            }
        }

        input = null;
        output = null;
        connection = null;
    }

    public final void readLoop() {
        int lastTime = 0;
        // Runs on the reader child, using the parent's stream and flags.
        while (parent.open) {
            try {
                if (parent.closed) {
                    throw new Exception("断网测试");
                }
                Bytes packet;
                if ((packet = parent.receivePacket()) != null) {
                    System.currentTimeMillis();
                    parent.handlePacket(packet);
                }
            } catch (Exception e) {
                try {
                    // Disconnect handling runs only if the connection is still open, so an
                    // exception caused by close() nulling the streams is not reported.
                    if (parent.open) {
                        Connection.disposeSession();
                        parent.notifyConnected();
                        Physics.enqueue(0, 0);
                    }
                    break;
                } catch (Exception ignored) {
                    break;
                }
            }
        }

    }

    public final void writeLoop() {
        while (parent.open) {
            try {
                if (parent.closed) throw new Exception("断网测试");

                // Each pass empties the whole outbox in FIFO order. A packet is removed before
                // sending, so one whose send throws is not retried.
                while (outbox.size() != 0) {
                    Bytes packet = (Bytes) outbox.elementAt(0);
                    outbox.removeElementAt(0);
                    parent.sendPacket(packet);
                    System.currentTimeMillis();
                }
            } catch (Exception e) {
                try {
                    if (parent.open) {
                        Connection.disposeSession();
                        parent.notifyConnected();
                        Physics.enqueue(0, 0);
                    }
                } catch (Exception ignored) {
                }
                break;
            } finally {
                try {
                    // Runs after every pass, including the failing one, so the loop polls about
                    // every 50 ms.
                    Thread.sleep(50L);
                } catch (Exception e) {
                }

            }
        }

    }
}
