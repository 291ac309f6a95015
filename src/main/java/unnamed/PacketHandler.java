/*
 * PacketHandler packs and unpacks network messages through Bytes. Each sender writes its fields in
 * a fixed order and hands the buffer to Connection.send. Send errors are printed by the first two
 * senders and silently dropped by the rest. The receivers read fields in the sender's exact order
 * and pass file data on to the level loader and the resource store.
 */
package unnamed;

import java.io.IOException;

public final class PacketHandler {
  public static final void sendText(String text) {
    Bytes pkt = new Bytes(100);

    try {
      pkt.writeString(Config.getModel());
      pkt.writeString(text);
      Connection.send(pkt);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The read order (name, flags, data) must match the writer; the file is stored under its name
   * unchanged.
   */
  public static final void receiveFile(Bytes pkt) {
    String fileName = pkt.readString();
    int flags = pkt.readInt();
    byte[] data = pkt.readByteArray();
    GameCanvas.resourceStore.storeFile(fileName, flags, data);
  }

  public static final void sendNamedValue(String name, int value) {
    Bytes pkt = new Bytes(98);

    try {
      pkt.writeString(Config.getModel());
      pkt.writeString(name);
      pkt.writeInt(value);
      Connection.send(pkt);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static final void sendCode(int code) {
    Bytes pkt = new Bytes(133);

    try {
      pkt.writeInt(code);
      Connection.send(pkt);
    } catch (Exception e) {
    }
  }

  public static final void sendTriple(int a, int b, int c) {
    Bytes pkt = new Bytes(162);

    try {
      pkt.writeInt(a);
      pkt.writeInt(b);
      pkt.writeInt(c);
      Connection.send(pkt);
    } catch (Exception e) {
    }
  }

  /**
   * Each colour channel is cut to one byte, so only the low 8 bits of r, g and b are sent.
   */
  public static final void sendRgb(int flags, int r, int g, int b) {
    Bytes pkt = new Bytes(174);

    try {
      pkt.writeInt(flags);
      pkt.writeByte((byte) r);
      pkt.writeByte((byte) g);
      pkt.writeByte((byte) b);
      Connection.send(pkt);
    } catch (Exception e) {
    }
  }

  /**
   * Records repeat count times, each read as id, layer name, flags and data in that order.
   */
  public static final void receiveFileList(Bytes pkt) {
    short count = pkt.readShort();

    for (int i = 0; i < count; ++i) {
      int resId = pkt.readInt();
      String layerName = pkt.readString();
      int flags = pkt.readInt();
      byte[] data = pkt.readByteArray();
      Log.logMessage("RECV File : " + resId + "->" + layerName + "<-");

      // An empty layer name replaces the whole resource; any other name stores data for that
      // layer.
      if (layerName.equals("")) {
        GameMidlet.instance.getWorld().levelLoader.replaceResource(new
                                                                  Integer(resId), data);
      } else {
        try {
          GameMidlet.instance.getWorld().levelLoader.putLayerData(new
                                                                 Integer(resId), layerName, data);
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      }

      if (layerName.endsWith("pip")) {
        layerName = "_" + layerName;
      }

      // The store key is the id in hex plus the layer name. For example, id 255 with no layer
      // becomes "ff", and a layer "a.pip" becomes "ff_a.pip".
      GameCanvas.resourceStore.storeFile(Integer.toHexString(resId) + layerName, flags,
                                     data);
    }
  }
}
