/*
 * Holds tile and collision data for one map: the constructor takes a TileMap2, and loadMap copies
 * tile size and object levels from it, composes blocked tiles, keeps the first map's layers in a
 * static, sizes a grid of half-tile cells, reads this level's cell flags and allocates an
 * off-screen buffer. Each cell is a byte of flag bits: clipMovement shortens a move at cells
 * lacking a mask, isMarked tests flag 2 and markRegion sets it. loadMap must have filled cellFlags
 * and the grid sizes before these cell methods run.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
	/**
	 * Static, yet every constructor sets it again, so each new map replaces sharedLayers.
	 */
	public static boolean firstLoad = true;
	public static SpriteSet[] sharedLayers = null;
	
    public static ImageScreen miniMap;
    public TileMap2 map;
    /**
     * Result of composing the object levels in loadObjects.
     */
    public int[][] blockedTiles = null;
    public boolean loading = true;
    /**
     * Flags indexed [row][col] on the half-tile grid.
     */
    public byte[][] cellFlags = null;
    public byte[] mapCellData = null;
    public int tileWidth;
    public int tileHeight;
    public int cellCols;
    public int cellRows;
    public int halfTileWidth;
    public int halfTileHeight;
    /**
     * Half-tile grid size, twice the map's cell counts.
     */
    public int gridCols;
    public int gridRows;
    public PackedSpriteSheet[] objects = null;
    public boolean needsRedraw = true;
    public boolean bufferReady = true;
    public Image buffer = null;
    public Graphics bufferGraphics;
    public int screenCols;
    public int screenRows;
    public int bufferWidth;
    public int bufferHeight;

    public TileMap(TileMap2 map) {
        this.map = map;
        miniMap = GameMidlet.instance.createMiniMap();
        this.firstLoad = true;
        this.loadMap();
    }

    /**
     * Integer division: pixel 33 with 16-pixel tiles is tile 2, and negative pixels round toward
     * zero, so -1 maps to 0.
     */
    public final int toTileX(int x) {
        return x / this.tileWidth;
    }

    public final int toTileY(int y) {
        return y / this.tileHeight;
    }

    public final int toCellX(int x) {
        return x / this.halfTileWidth;
    }

    public final int toCellY(int y) {
        return y / this.halfTileHeight;
    }

    /**
     * Width comes from map.height and height from map.width.
     */
    public final int getWidth() {
        return this.map != null ? this.map.height : MapView.viewWidth;
    }

    public final int getHeight() {
        return this.map != null ? this.map.width : MapView.viewHeight;
    }

    public final void loadMap() {
        try {
            this.tileWidth = this.map.map.width;
            this.tileHeight = this.map.map.height;
            this.objects = this.map.map.getLevels();
            this.loadObjects();
            // Cleared once objects are composed, before the grid is sized.
            this.loading = false;
            if (this.firstLoad) {
                sharedLayers = null;
                sharedLayers = this.map.map.layers;
                this.firstLoad = false;
            }

            // Cell counts come from the cells array, rows first; the grid doubles both, so 15 rows
            // of 20 cells give 40 by 30 half-size cells.
            this.cellCols = this.map.cells[0].length;
            this.cellRows = this.map.cells.length;
            this.halfTileWidth = this.tileWidth >> 1;
            this.halfTileHeight = this.tileHeight >> 1;
            this.gridCols = this.cellCols << 1;
            this.gridRows = this.cellRows << 1;
            // Collision data is read after gridRows and gridCols are set, since splitting uses
            // them; the buffer comes last and needs the tile size.
            this.loadCollisionData();
            this.initBuffer();
        } catch (Exception e) {
            Exception error = e;
            e.printStackTrace();
        }

    }

    // Shortens a move so it stops at the nearest half-tile cell lacking the mask bits
    public final int clipMovement(int x, int y, int width, int height, int direction, int fromX, int fromY, int maxDistance, byte mask) {
        int result = maxDistance;
        if(MapView.current != null && this.map != null) {
            int col = 0;
            int row = 0;
            int cellX = 0;
            int cellY = 0;
            int startCol = this.toCellX((short)x);
            int startRow = this.toCellY((short)y);
            // The far edge rounds up when it is not on a cell boundary: x 10 and width 20 with
            // 8-pixel cells cover columns 1 to 4.
            int endCol = this.toCellX((short)(x + width)) + ((x + width) % this.halfTileWidth == 0?0:1);
            int endRow = this.toCellY((short)(y + height)) + ((y + height) % this.halfTileHeight == 0?0:1);
            if(startCol < 0) {
                startCol = 0;
            }

            if(startRow < 0) {
                startRow = 0;
            }

            // Clamped to the last index because the loops are inclusive.
            if(endCol >= this.gridCols) {
                endCol = this.gridCols - 1;
            }

            if(endRow >= this.gridRows) {
                endRow = this.gridRows - 1;
            }

            for(row = startRow; row <= endRow; ++row) {
                for(col = startCol; col <= endCol; ++col) {
                    int previous = result;
                    cellX = col * this.halfTileWidth;
                    cellY = row * this.halfTileHeight;
                    int cellWidth = this.halfTileWidth;
                    int cellHeight = this.halfTileHeight;
                    // Only cells the box really overlaps count; a cell with none of the mask bits
                    // gives the gap from (fromX, fromY) along direction, and the minimum keeps the
                    // tightest limit, so a maxDistance of 10 meeting a gap of 3 returns 3.
                    if(MathUtil.intersects(cellX, cellY, cellWidth, cellHeight, x, y, width, height)) {
                        if((this.cellFlags[row][col] & mask) == 0) {
                            result = MathUtil.getClearance(cellX, cellY, cellWidth, cellHeight, fromX, fromY, width, height, direction);
                        }

                        result = Math.min(result, previous);
                    }
                }
            }

            return result;
        } else {
            return result;
        }
    }

    public final void initBuffer() {
        if(this.needsRedraw) {
            // One tile more than fits, plus one when the view is not a whole number of tiles: a
            // 176-pixel view with 16-pixel tiles gives 12 columns, and 180 gives 13.
            this.screenCols = MapView.viewWidth / this.tileWidth + 1;
            this.screenRows = MapView.viewHeight / this.tileHeight + 1;
            if(MapView.viewWidth % this.tileWidth != 0) {
                ++this.screenCols;
            }

            if(MapView.viewHeight % this.tileHeight != 0) {
                ++this.screenRows;
            }

            this.bufferWidth = this.screenCols * this.tileWidth;
            this.bufferHeight = this.screenRows * this.tileHeight;
            this.buffer = null;
            this.buffer = Image.createImage(this.bufferWidth, this.bufferHeight);
            this.bufferGraphics = this.buffer.getGraphics();
            this.bufferReady = true;
        }

    }

    public final void loadCollisionData() {
        try {
            if(this.map.map != null) {
                // Only the low four bits of the level index pick the entry, so index 18 reads
                // "2.mc".
                int fileIndex = GameMidlet.instance.getWorld().levelIndex & 15;
                this.mapCellData = (byte[]) this.map.map.getEntry("" + fileIndex + ".mc");
            }

            // Runs even when map.map is null, splitting whatever cell bytes mapCellData still
            // holds.
            this.cellFlags = GameMap.splitChunks(this.mapCellData, this.gridRows, this.gridCols);
        } catch (Exception e) {
            Exception error = e;
            e.printStackTrace();
        }

    }

    /**
     * Pixel coordinates are mapped to half-tile cells; a point outside the grid reports false, and
     * true means its cell has flag 2.
     */
    public final boolean isMarked(int x, int y, boolean flag) {
    	int value = 0;
    	int col = this.toCellX(x);
    	int row = this.toCellY(y);
    	// Bounds come from the cellFlags array itself rather than gridCols and gridRows.
    	if(col >= 0 && col < this.cellFlags[0].length && row >= 0 && row < this.cellFlags.length) {
    		if((this.cellFlags[row][col] & 2) != 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private void loadObjects() {
        this.blockedTiles = this.map.composeLayers(this.objects);
    }

    /**
     * Sets bit 2 on cells in the half-open range, clamped to the grid.
     */
    public final void markRegion(int col, int row, int cols, int rows) {
        // The end is computed before the start is clamped, so a negative start shortens the span:
        // col -2 with cols 5 marks columns 0 to 2.
        int endCol = col + cols;
        int endRow = row + rows;
        if(col < 0) {
            col = 0;
        }

        if(row < 0) {
            row = 0;
        }

        if(endCol > this.gridCols) {
            endCol = this.gridCols;
        }

        if(endRow > this.gridRows) {
            endRow = this.gridRows;
        }

        for(int c = col; c < endCol; ++c) {
            for(int r = row; r < endRow; ++r) {
                // Indexed [row][col], matching isMarked.
                cellFlags[r][c] |= 2;
            }
        }

    }
}
