/*
 * Reads a map layout from a stream and turns it into packed tile codes. read fills a grid of
 * per-cell type bytes, one per map-sized block, plus a seed, a base sheet index and per-layer
 * frame tables, collecting nested frame groups in frameSets. composeLayers fills every cell from
 * the base sheet, then overlays each other sheet using a four-bit corner mask from
 * applyEdgePattern, drawing picks from a Sampler built on the stored seed. Up to three tile codes
 * share one int, in fields at bits 22, 11 and 0.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class TileMap2 {
    public GameMap map;
    public int mapId;
    public String name;
    public int width;
    public int height;
    public byte[][] cells;
    public int seed;
    public int layerIndex;
    public short[][] tileFrames;
    public Vector frameSets;

    public TileMap2(GameMap map) {
        this.map = map;
    }

    /**
     * Corners get single bits (1 top-left, 2 top-right, 4 bottom-left, 8 bottom-right). Edges get
     * the two bits they touch, such as 3 or 5, and the interior gets 15. A 3 by 3 pattern is
     * [[1,3,2],[5,15,10],[4,12,8]].
     */
    public static final byte[][] createEdgePattern(int w, int h) {
        byte[][] grid = new byte[h][w];
        int r = 0;
        while(r < h) {
            int c = 0;
            while(c < w) {
                if (r == 0) {
                    if (c == 0) {
                        grid[r][c] = 1;
                    } else if (c == w - 1) {
                        grid[r][c] = 2;
                    } else {
                        grid[r][c] = 3;
                    }
                } else if (r == h - 1) {
                    if (c == 0) {
                        grid[r][c] = 4;
                    } else if (c == w - 1) {
                        grid[r][c] = 8;
                    } else {
                        grid[r][c] = 12;
                    }
                } else if (c == 0) {
                    grid[r][c] = 5;
                } else if (c == w - 1) {
                    grid[r][c] = 10;
                } else {
                    grid[r][c] = 15;
                }
                c++;
            }
            r++;
        }
        return grid;
    }

    public static final byte[][] applyEdgePattern(byte[][] tiles, int targetType) {
        int h = tiles.length;
        int w = tiles[0].length;
        // The result has one cell of padding on every side, so cell (r, c) lands at
        // result[r+1][c+1], and each match ORs the 3 by 3 pattern around it. A lone match at (0,0)
        // gives its own cell 15 and its right neighbour 10. If that neighbour also matches, its
        // own centre stamp raises it to 15.
        byte[][] result = new byte[h + 2][w + 2];
        byte[][] pattern = createEdgePattern(3, 3);
        int r = 0;
        while(r < h) {
            int c = 0;
            while(c < w) {
                if (tiles[r][c] == targetType) {
                    result[r][c] |= pattern[0][0];
                    result[r][c + 1] |= pattern[0][1];
                    result[r][c + 2] |= pattern[0][2];
                    result[r + 1][c] |= pattern[1][0];
                    result[r + 1][c + 1] |= pattern[1][1];
                    result[r + 1][c + 2] |= pattern[1][2];
                    result[r + 2][c] |= pattern[2][0];
                    result[r + 2][c + 1] |= pattern[2][1];
                    result[r + 2][c + 2] |= pattern[2][2];
                }
                c++;
            }
            r++;
        }
        return result;
    }

    public final void read(DataInputStream dis) throws Exception {
        if(tileFrames == null) {
            tileFrames = new short[Config.layerCount][];
            frameSets = new Vector();
        } else {
            int ti = 0;
            while(ti < tileFrames.length) {
                tileFrames[ti] = null;
                ti++;
            }
            frameSets = new Vector();
        }
        mapId = dis.readByte();
        name = StreamUtils.readModifiedUtf(dis);
        width = dis.readShort();
        height = dis.readShort();
        byte layers = dis.readByte();
        // The stream must hold layerCount + 1 layers and codec 1, or the read is rejected.
        if(layers != Config.layerCount + 1) {
            throw new IllegalArgumentException();
        }
        byte codec = dis.readByte();
        if(codec != 1) {
            throw new IllegalArgumentException();
        }
        seed = dis.readInt();
        layerIndex = dis.readByte();
        // The grid holds one byte per map-sized block. For example, width 320 with map.width 32
        // gives 10 columns.
        int cols = width / map.width;
        int rows = height / map.height;
        cells = new byte[rows][cols];
        int ri = 0;
        while(ri < rows) {
            dis.readFully(cells[ri]);
            ri++;
        }
        int li = 0;
        while(li < Config.layerCount) {
            byte marker = dis.readByte();
            // Each layer's frames start with marker byte 2 followed by one skipped byte.
            if(marker != 2) {
                throw new IllegalArgumentException();
            }
            dis.skipBytes(1);
            tileFrames[li] = readFrames(dis);
            li++;
        }
        // An empty frameSets becomes null, so callers can test it for null instead of its size.
        if(frameSets.size() == 0) {
            frameSets = null;
        }
    }

    public final int[][] composeLayers(PackedSpriteSheet[] sheets) {
        int rows = cells.length;
        int cols = cells[0].length;
        int[][] tiles = new int[rows][cols];
        Sampler sampler = new Sampler(seed);
        int[] pair;
        // With a base sheet, every cell first gets a pick for mask 15 in the top field, and -1
        // means the sheet had no tile.
        if(layerIndex != -1) {
            PackedSpriteSheet sheet = sheets[layerIndex];
            sheet.buildIndex();
            int r = 0;
            while(r < rows) {
                int c = 0;
                while(c < cols) {
                    pair = sheet.pick(sampler, 15);
                    if(pair[0] != -1) {
                        tiles[r][c] = packTile(layerIndex, pair[0], pair[1]) << 22;
                    }
                    c++;
                }
                r++;
            }
        }
        int si = 0;
        while(si < sheets.length) {
            if(si != layerIndex) {
                byte[][] padded = applyEdgePattern(cells, si);
                PackedSpriteSheet sheet = sheets[si];
                sheet.buildIndex();
                int r = 0;
                while(r < rows) {
                    int c = 0;
                    while(c < cols) {
                        pair = sheet.pick(sampler, padded[r+1][c+1]);
                        if(pair[0] != -1) {
                            // A full mask replaces the cell with this sheet's tile in the top
                            // field. A partial mask is merged into the next free field.
                            if(padded[r+1][c+1] == 15) {
                                tiles[r][c] = packTile(si, pair[0], pair[1]) << 22;
                            } else {
                                tiles[r][c] = mergeTile(tiles[r][c], packTile(si, pair[0], pair[1]));
                            }
                        }
                        c++;
                    }
                    r++;
                }
                // The index built by buildIndex is dropped once the sheet has been applied.
                sheet.slotsByValue = null;
            }
            si++;
        }
        return tiles;
    }

    private short[] readFrames(DataInputStream dis) throws Exception {
        short count = dis.readShort();
        // Each frame takes 4 shorts: three from the stream and a fourth set by this method.
        short[] frames = new short[count * 4];
        int off = 0;
        int fi = 0;
        while(fi < count) {
            frames[off+0] = dis.readShort();
            frames[off+1] = dis.readShort();
            frames[off+2] = dis.readShort();
            // A first value of -1 starts a nested group of subCount triples. The fourth short then
            // records that group's index in frameSets, and otherwise it is 0.
            if(frames[off+0] == -1) {
                frames[off+3] = (short)frameSets.size();
                byte subCount = dis.readByte();
                short[][] nested = new short[subCount][4];
                int si = 0;
                while(si < subCount) {
                    nested[si] = new short[4];
                    nested[si][0] = dis.readShort();
                    nested[si][1] = dis.readShort();
                    nested[si][2] = dis.readShort();
                    nested[si][3] = 0;
                    si++;
                }
                frameSets.addElement(nested);
            } else {
                frames[off+3] = 0;
            }
            off += 4;
            fi++;
        }
        return frames;
    }

    private int packTile(int sheetIndex, int tileIndex, int flip) {
        // Tile index plus 1 keeps 0 as the empty-field marker that mergeTile tests. Example: sheet
        // 2, tile 4, flip 1 gives 256 + 32 + 5 = 293.
        return sheetIndex << 7 | flip << 5 | tileIndex + 1;
    }

    private int mergeTile(int existing, int encoded) {
        // The top field is 10 bits at 22 and the middle field 11 bits at 11. A code goes into the
        // first empty field. When both are full, the third replaces the bottom bits.
        int top = existing >> 22 & 1023;
        if(top == 0) {
            return encoded << 22;
        } else {
            int mid = existing >> 11 & 2047;
            if(mid == 0) {
                return top << 22 | encoded << 11;
            } else {
                return top << 22 | mid << 11 | encoded;
            }
        }
    }
}
