/*
 * Stand-in for the game's server, which is not rebuilt: a plain program with no game logic. It
 * listens on a loopback port, takes the key that the client sends first (an int and a short),
 * reads and writes frames as ClientConnection does ('U', 'A', the total length as an int, the
 * packet), answers each ping (102) with a time sync (103), and answers each file request (98:
 * model, name, version held) with a file push (101: name, version, data) from the folder named on
 * its command line. A page "name.etf" is assembled from "name.txt" when the folder holds that;
 * other files are sent as they are. A file the folder lacks gets no answer.
 *
 *   java -cp target/classes server.StandInServer PORT FOLDER
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import etf.Assembler;

public final class StandInServer implements Runnable {
    private final Socket socket;
    private final File folder;
    private final long started = System.currentTimeMillis();
    private DataOutputStream out;

    private StandInServer(Socket socket, File folder) {
        this.socket = socket;
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        ServerSocket listener = new ServerSocket(Integer.parseInt(args[0]), 10, InetAddress.getLoopbackAddress());
        System.out.println("stand-in server on port " + listener.getLocalPort() + ", serving " + args[1]);
        serve(listener, new File(args[1]));
    }

    /** Serves each client that connects, on a thread of its own, until the listener closes. */
    public static void serve(ServerSocket listener, File folder) {
        try {
            while (true) {
                new Thread(new StandInServer(listener.accept(), folder)).start();
            }
        } catch (IOException closed) {
        }
    }

    public void run() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            System.out.println("client key " + Long.toHexString(((long) in.readInt() << 16) | in.readUnsignedShort()));
            while (true) {
                if (in.readUnsignedByte() != 'U' || in.readUnsignedByte() != 'A') {
                    throw new IOException("bad frame");
                }
                byte[] packet = new byte[in.readInt() - 6];
                in.readFully(packet);
                answer(new DataInputStream(new java.io.ByteArrayInputStream(packet)));
            }
        } catch (EOFException end) {
        } catch (IOException e) {
            System.out.println("client gone: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    private void answer(DataInputStream packet) throws IOException {
        int type = packet.readShort();
        if (type == 102) {
            int clientTime = packet.readInt();
            send(103, clientTime, (int) (System.currentTimeMillis() - started), null, null);
        } else if (type == 98) {
            packet.readUTF();
            String name = packet.readUTF();
            byte[] data = read(name);
            System.out.println("file " + name + (data == null ? " not found" : " sent"));
            if (data != null) {
                send(101, 0, 1, name, data);
            }
        } else {
            System.out.println("packet " + type);
        }
    }

    private byte[] read(String name) throws IOException {
        File text = new File(folder, name.replaceAll("\\.etf$", ".txt"));
        if (name.endsWith(".etf") && text.isFile()) {
            return Assembler.compile(new String(bytes(text), "UTF-8"));
        }
        File file = new File(folder, name);
        return file.isFile() && file.getParentFile().equals(folder) ? bytes(file) : null;
    }

    private static byte[] bytes(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            new DataInputStream(in).readFully(data);
            return data;
        } finally {
            in.close();
        }
    }

    /** A 103 carries the two ints; a 101 carries the name, the int b (the version) and the data. */
    private synchronized void send(int type, int a, int b, String name, byte[] data) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream fields = new DataOutputStream(body);
        fields.writeShort(type);
        if (name == null) {
            fields.writeInt(a);
        } else {
            fields.writeUTF(name);
        }
        fields.writeInt(b);
        if (data != null) {
            fields.writeInt(data.length);
            fields.write(data);
        }
        out.write('U');
        out.write('A');
        out.writeInt(body.size() + 6);
        body.writeTo(out);
        out.flush();
    }
}
