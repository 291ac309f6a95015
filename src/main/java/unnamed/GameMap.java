/*
 * Loads a stage archive, reading map size and mode from the "0.stg" header and NPC sprite sheets
 * plus their "0.ctn" data from the nested "npc.anp" archive. Levels ("l<i>.ldf") are loaded on
 * demand and cached by getLevels. Models ("<id>.m") are decompressed and read into a TileMap2
 * tagged with the map's mode. Entries can later be swapped by replaceResource, or layer chunks
 * rebound by putLayerData.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class GameMap extends ResourceArchive {

    public int width;
    public int height;
    public SpriteSet[] layers;
    public int mode;
    private Hashtable layerIndex = new Hashtable();
    private PackedSpriteSheet[] levels;

    public GameMap(byte[] data) throws Exception {
        super(data);

        ByteArrayInputStream stream = new ByteArrayInputStream((byte[])getEntry("0.stg"));
        DataInputStream in = new DataInputStream(stream);
        // The first two shorts of the header are skipped, and the trailing string is read only to
        // advance the stream.
        in.readShort();
        in.readShort();
        this.width = in.readShort();
        this.height = in.readShort();
        // Masking reads the mode as unsigned, so a stored 0xFFFF gives 65535 rather than -1.
        this.mode = in.readShort() & 0xFFFF;
        StreamUtils.readModifiedUtf(in);

        ResourceArchive archive = new ResourceArchive((byte[])getEntry("npc.anp"));
        int count = archive.entries.size();
        // Sheets are read from "0.pip" through "(count-2).pip", one fewer than the entry count.
        // For example, 4 entries give 3 sheets, 0.pip to 2.pip.
        SpriteSheet[] sheets = new SpriteSheet[count - 1];
        for (int i = 0; i < count - 1; i++) {
            SpriteSheet sheet = new SpriteSheet((byte[])archive.getEntry(i + ".pip"));
            sheets[i] = sheet;
        }
        byte[] ctn = Decompressor.decompress((byte[])archive.getEntry("0.ctn"));
        layers = new SpriteSet[]{new SpriteSet(sheets, ctn)};
    }

    /**
     * The first call loads every level, from 0 to ldfCount-1, and later calls return the same
     * array. A failing level throws, leaving levels holding a partly filled array.
     */
    public final PackedSpriteSheet[] getLevels() throws Exception {
        if (levels == null) {
            levels = new PackedSpriteSheet[ldfCount];
            for (int i = 0; i < levels.length; i++) {
                levels[i] = loadLevel(i);
            }
        }
        return levels;
    }

    public final PackedSpriteSheet loadLevel(int index) throws Exception {
        byte[] data = (byte[])getEntry("l" + index + ".ldf");
        return new PackedSpriteSheet(data);
    }

    public final TileMap2 loadModel(int id) throws Exception {
        ByteArrayInputStream stream = new ByteArrayInputStream(
                Decompressor.decompress((byte[])getEntry(id + ".m")));
        DataInputStream reader = new DataInputStream(stream);
        TileMap2 model = new TileMap2(this);
        model.read(reader);
        // The mode is ORed in above the low four bits. For example, mode 3 sets 0x30 in mapId.
        model.mapId |= mode << 4;
        return model;
    }

    /**
     * The decompressed data must hold at least count*chunkSize bytes, or readFully throws
     * EOFException; any extra bytes are ignored. For example, count 2 with chunkSize 4 reads bytes
     * 0–3 and 4–7.
     */
    public static final byte[][] splitChunks(byte[] compressed, int count, int chunkSize) throws Exception {
        byte[] rawData = Decompressor.decompress(compressed);
        ByteArrayInputStream stream = new ByteArrayInputStream(rawData);
        DataInputStream reader = new DataInputStream(stream);

        byte[][] chunks = new byte[count][];
        for (int i = 0; i < count; i++) {
            chunks[i] = new byte[chunkSize];
            reader.readFully(chunks[i]);
        }
        return chunks;
    }

    /**
     * A key absent from layerIndex is silently ignored. A present key maps to a slot in layers
     * whose named chunk is rebound to a sheet parsed from data.
     */
    public final void putLayerData(Integer layerIndex, String partName, byte[] data) throws IOException {
        if (this.layerIndex.containsKey(layerIndex)) {
            int index = ((Integer)this.layerIndex.get(layerIndex)).intValue();
            SpriteSheet sheet = new SpriteSheet(data);
            layers[index].bindChunk(partName, sheet);
        }
    }

    public final void replaceResource(Integer oldKey, byte[] newData) {
        Enumeration e = entries.keys();
        while (e.hasMoreElements()) {
            Object key = e.nextElement();
            // An entry matches when its key equals oldKey or its current value equals oldKey, and
            // every match is overwritten. Only values change, so the key enumeration stays valid.
            if (!oldKey.equals(entries.get(key)) && !oldKey.equals(key)) {
                continue;
            }
            entries.put(key, newData);
        }
    }
}
