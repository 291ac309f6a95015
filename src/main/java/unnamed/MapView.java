/*
 * Renders a scrolling tile map with depth-sorted sprites and searches walkable routes on the map's
 * cell grid. On each update, buildDrawList turns visible tile-layer entries and registered sprites
 * into four-short draw commands and sorts some groups of them by y, then x. paint draws the
 * background, then the subclass's paintLayer, then the HUD and minimap under a full-screen clip.
 * The background is drawn either straight from the cell grid or from a wrapping off-screen buffer
 * that drawTiled repaints only for newly scrolled-in columns and rows. Animated sprites record
 * padded screen rectangles in blockRects, and static sprites are then redrawn only inside those
 * rectangles; camera position and view size are static, so every instance shares them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class MapView {
	/**
	 * When true, drawSprite draws cells with more than one frame directly every time and records a
	 * blocker for them, and drawClipped leaves such cells out of the buffered background.
	 */
	public static boolean useClipping = true;

	/**
	 * Shared by all instances: visibility tests compare world boxes against the rectangle cameraX,
	 * cameraY, viewWidth, viewHeight, and centerCamera is the only shown writer of cameraX and
	 * cameraY.
	 */
	public static int cameraX, cameraY, screenWidth, screenHeight, viewWidth,
			viewHeight;

	/**
	 * Flushed by paint after the map and the subclass layer, under a full-screen clip.
	 */
	public static DrawQueue hud = new DrawQueue();

	public TileMap map;

	/**
	 * Screen position where drawTiled places the wrapped buffer; drawTiled's parameters of the
	 * same names shadow these fields, so it reaches these only through this.
	 */
	public int offsetX, offsetY;

	/**
	 * Scratch box for sprite bounds; buildDrawList stores whatever array fillBounds returns back
	 * into this field.
	 */
	public int[] tmpRect = new int[4];

	/**
	 * Flat x, y, w, h quadruples in screen space; blockRectCount counts ints, not rectangles, so
	 * 400 ints hold 100 rectangles.
	 */
	public int[] blockRects = new int[MAX_BLOCKERS];

	public int blockRectCount = 0;

	/**
	 * Four shorts per entry: kind (0 for a sprite, 100 plus the layer number for a tile-layer
	 * entry), index in that source, depth key, x.
	 */
	public short[] drawCommands;

	/**
	 * allocateBuffers sets this to the entry capacity; after buildDrawList it holds the number of
	 * shorts written, four per entry.
	 */
	public int drawCommandCount;

	private static final int MAX_BLOCKERS = 400;

	/**
	 * Gap sequence for sortByDepth, used from a chosen index down to the gap of 1.
	 */
	public static int[] shellGaps = { 1, 4, 10, 23, 57, 132, 301, 701,
			1577, 3548, 7983, 17961, 40412, 90927, 204585, 460316, 1035711,
			2330349 };

	/**
	 * These four fields hold the tile range already painted into the wrapping buffer; drawTiled
	 * compares them with the new range to find what has scrolled in.
	 */
	private int lastLeftCol;

	private int lastTopRow;

	private int lastRightCol;

	private int lastBottomRow;

	/**
	 * 100 ints, so at most 25 rectangles copied by collectBlockers for one sprite.
	 */
	private int[] visibleBlockRects = new int[100];

	public int visibleBlockCount = 0;

	/**
	 * Set by markOccupied; refreshOccupancy does its work only while this is true.
	 */
	public boolean dirty = false;

	/**
	 * 0 means unvisited, -1 means blocked, and any other value is the route cost plus one, since
	 * the start is seeded with 1.
	 */
	private short[][] pathCost;

	/**
	 * All-zero row copied over each pathCost row to reset it before a search.
	 */
	private short[] emptyPathRow;

	/**
	 * Ring-buffer deque of cells packed as x << 8 | y, so both coordinates must lie in 0..255;
	 * findPath grows it by half when full.
	 */
	private short[] pathQueue;

	public short[] tmpEntry = new short[4];

	// dx, dy, step cost (straight 2, diagonal 3)
	private static final byte[][] neighborOffsets = { { -1, 0, 2 }, { 1, 0, 2 },
			{ 0, -1, 2 }, { 0, 1, 2 }, { -1, -1, 3 }, { 1, -1, 3 },
			{ -1, 1, 3 }, { 1, 1, 3 } };

	/**
	 * Set by the constructor, so it refers to the most recently built view.
	 */
	public static MapView current;

	/**
	 * Centers the camera on the hero, then clamps it so the view stays inside the level. Example:
	 * level width 200, view 240 gives maxX = -40; cameraX clamps to 0, then to -40, and finally
	 * becomes -20, centering the level with 20 px on each side.
	 */
	public final static void centerCamera() {
		// Without a hero or level data the camera is left where it was.
		if (GameMidlet.instance.getHero() == null
				|| GameMidlet.instance.getWorld().levelData == null)
			return;
		cameraX = (short) (GameMidlet.instance.getHero().posX - MapView.viewWidth / 2);
		cameraY = (short) (GameMidlet.instance.getHero().posY - MapView.viewHeight / 2);
		if (cameraX < 0)
			cameraX = 0;
		if (cameraY < 0)
			cameraY = 0;
		// Masking to 16 bits and casting to short keeps a negative difference negative, which the
		// checks below depend on.
		final short maxX = (short) (GameMidlet.instance.getWorld().levelData.width
				- MapView.viewWidth & 0xFFFF);
		final short maxY = (short) (GameMidlet.instance.getWorld().levelData.height
				- MapView.viewHeight & 0xFFFF);
		if (cameraX > maxX)
			cameraX = maxX;
		if (cameraY > maxY)
			cameraY = maxY;
		if (maxX < 0)
			cameraX = (short) (maxX / 2);
		if (maxY < 0)
			cameraY = (short) (maxY / 2);
	}

	/**
	 * The map must be wrapped before allocateBuffers runs, because buffer size is taken from its
	 * layers; the path arrays are sized from the grid.
	 */
	public MapView(TileMap2 map) {
		MapView.current = this;
		this.map = new TileMap(map);
		this.allocateBuffers();
		this.pathCost = new short[this.map.gridRows][this.map.gridCols];
		this.emptyPathRow = new short[this.map.gridCols];
		this.pathQueue = new short[(this.map.gridRows + this.map.gridCols) << 4];
	}

	/**
	 * Both arguments are ignored; the call only rebuilds the draw list.
	 */
	public final void updateView(int i, int j) {
		this.buildDrawList();
	}

	/**
	 * Capacity is one entry per four shorts in every tile layer, plus one per registered sprite,
	 * plus 100 spare, computed only at the time of this call.
	 */
	public final void allocateBuffers() {
		final int nLayers = this.map.map.tileFrames.length;
		this.drawCommandCount = 0;
		for (int m = 0; m < nLayers; m++)
			this.drawCommandCount += this.map.map.tileFrames[m].length / 4;
		this.drawCommandCount += SpriteRegistry.sprites.size() + 100;
		this.drawCommands = new short[this.drawCommandCount * 4];
	}

	/**
	 * The clip is narrowed to the map extent, starting at -offX or -offY, whenever the screen is
	 * larger than the map on that axis.
	 */
	public void paint(Graphics g, final int offX, final int offY) {
		int clipX = 0, clipY = 0, clipW = screenWidth, clipH = screenHeight;
		if (screenWidth > this.map.getHeight()) {
			clipX = -offX;
			clipW = this.map.getHeight();
		}
		if (screenHeight > this.map.getWidth()) {
			clipY = -offY;
			clipH = this.map.getWidth();
		}
		g.setClip(clipX, clipY, clipW, clipH);
		// Without tile frame data the background step is skipped, but the subclass layer and HUD
		// still paint.
		if (this.map.map != null)
			this.drawTiled(g, offX, offY);
		this.paintLayer(g, offX, offY);
		// The full-screen clip is restored first so the HUD and the minimap are not cut to the map
		// area.
		g.setClip(0, 0, screenWidth, screenHeight);
		// getHero() must not be null here, since its terminal state is passed to the HUD flush.
		hud.flush(g, GameMidlet.instance.getHero().isTerminal(), false);
		TileMap.miniMap.paint(g);
	}

	/**
	 * Called between the background and the HUD, while the map-area clip is still set.
	 */
	public abstract void paintLayer(Graphics g, int offX, int offY);

	// Weighted grid search using a ring-buffer deque; cells heading towards
	// the target are pushed to the front.
	public final synchronized short[][] findPath(int sx, int sy, int dx, int dy,
			byte flags) {
		// Returns null when either end lies outside the grid or start equals target; the start
		// cell's own flags are never tested.
		if (sx < 0 || sx >= this.map.gridCols || sy < 0
				|| sy >= this.map.gridRows || dx < 0 || dx >= this.map.gridCols
				|| dy < 0 || dy >= this.map.gridRows
				|| (sx == dx && sy == dy))
			return null;
		// The target must share at least one bit with flags.
		if ((this.map.cellFlags[dy][dx] & flags) == 0)
			return null;
		for (int r = 0; r < this.map.gridRows; r++)
			System.arraycopy(this.emptyPathRow, 0, this.pathCost[r], 0,
					this.map.gridCols);
		int queueCap = this.pathQueue.length;
		int qHead = 0;
		int qTail = 1;
		boolean found = false;
		// Seeding the start with 1 lets 0 keep meaning unvisited.
		this.pathCost[sy][sx] = 1;
		this.pathQueue[0] = (short) (sx << 8 | sy);
		while (qHead != qTail) {
			int cx = this.pathQueue[qHead] >> 8 & 0xFF;
			int cy = this.pathQueue[qHead] & 0xFF;
			// The cost is read before the head advances, because a front push can reuse that slot.
			short costAtCell = this.pathCost[cy][cx];
			if (++qHead >= queueCap)
				qHead = 0;
			// The search stops the first time the target is dequeued, keeping whatever cost it
			// holds at that moment.
			if (cx == dx && cy == dy) {
				found = true;
				break;
			}
			for (int d = 0; d < 8; d++) {
				byte[] off = neighborOffsets[d];
				int nx = cx + off[0];
				int ny = cy + off[1];
				byte step = off[2];
				if (nx < 0 || nx >= this.map.gridCols || ny < 0
						|| ny >= this.map.gridRows)
					continue;
				short existing = this.pathCost[ny][nx];
				// A cell already reached at equal or lower cost is skipped; a cell reached more
				// cheaply is updated and queued again.
				if (existing != 0 && existing <= costAtCell + step)
					continue;
				// An impassable cell is marked -1 once; because -1 is nonzero and below any real
				// cost, the check above skips it afterwards.
				if (existing == 0
						&& (this.map.cellFlags[ny][nx] & flags) == 0) {
					this.pathCost[ny][nx] = -1;
					continue;
				}
				this.pathCost[ny][nx] = (short) (costAtCell + step);
				// A step that moves away from the target on either axis goes to the back, and any
				// other step goes to the front. Example: at (5,5) aiming at (9,5), neighbor (4,5)
				// gives -1*4 < 0 and goes to the back; (6,4) gives 0 and 4, so it goes to the
				// front.
				if ((ny - cy) * (dy - cy) < 0 || (nx - cx) * (dx - cx) < 0) {
					this.pathQueue[qTail] = (short) (nx << 8 | ny);
					if (++qTail >= queueCap)
						qTail = 0;
					// Tail meeting head means the deque is full: entries before the tail stay at
					// the start, entries from the head move to the end of a 1.5x array, and the
					// gap between them becomes free. Example: capacity 100 with head and tail at
					// 40 copies 40 entries to 0..39 and 60 entries to 90..149, with the head at
					// 90.
					if (qTail == qHead) {
						final short[] bigger = new short[queueCap * 3 / 2];
						System.arraycopy(this.pathQueue, 0, bigger, 0, qTail);
						int tail = queueCap - qHead;
						System.arraycopy(this.pathQueue, qHead, bigger,
								bigger.length - tail, tail);
						qHead = bigger.length - tail;
						queueCap = bigger.length;
						this.pathQueue = bigger;
					}
				} else {
					if (--qHead < 0)
						qHead = queueCap - 1;
					this.pathQueue[qHead] = (short) (nx << 8 | ny);
				}
			}
		}
		// Walks back from the target, each time moving to the first neighbor whose cost equals the
		// current cost minus that step. Because every step costs at least 2, totalCost slots are
		// enough; the start itself is not stored.
		if (found) {
			int totalCost = this.pathCost[dy][dx];
			final short[][] path = new short[totalCost][2];
			int idx = totalCost - 1;
			int cx = dx;
			int cy = dy;
			while (cx != sx || cy != sy) {
				path[idx][0] = (short) cx;
				path[idx][1] = (short) cy;
				idx--;
				for (int d = 0; d < 8; d++) {
					byte[] off = neighborOffsets[d];
					int px = cx + off[0];
					int py = cy + off[1];
					byte step = off[2];
					if (px >= 0 && px < this.map.gridCols && py >= 0
							&& py < this.map.gridRows
							&& this.pathCost[py][px] == totalCost - step) {
						cx = px;
						cy = py;
						totalCost -= step;
						break;
					}
				}
			}
			// Drops the unused leading slots. Example: start (0,0) and target (2,0) give costs 1,
			// 3, 5; the five-slot array fills slots 4 and 3, so the result is [(1,0),(2,0)].
			final short[][] trimmed = new short[path.length - idx - 1][2];
			System.arraycopy(path, idx + 1, trimmed, 0, trimmed.length);
			return this.simplifyPath(trimmed, flags);
		}
		return null;
	}

	/**
	 * The depth key is y + height * (layer - 2), so an entry on a higher layer sorts after one on
	 * a lower layer with the same y. Layers 0 and 1 stay in file order, sprites and layer 2 are
	 * sorted together, layers 3 and 4 stay unsorted, layer 5 is sorted on its own, and layer 6 is
	 * appended last if present, so tileFrames needs at least six layers.
	 */
	public void buildDrawList() {
		int count = 0;
		int mode = this.map.map.height;
		int nLayers = this.map.map.tileFrames.length;
		for (int i = 0; i < 2; i++) {
			short[] data = this.map.map.tileFrames[i];
			for (int j = 0; j < data.length; j += 4) {
				if (!this.isSpriteVisible(data, j))
					continue;
				int x = data[1 + j];
				int y = data[2 + j];
				this.drawCommands[count++] = (short) (100 + i);
				this.drawCommands[count++] = (short) (j / 4);
				this.drawCommands[count++] = (short) (y + mode * (i - 2));
				this.drawCommands[count++] = (short) x;
			}
		}
		int sortStart = count;
		int nSprites = SpriteRegistry.sprites.size();
		for (int i = 0; i < nSprites; i++) {
			IndexMapper im = (IndexMapper) SpriteRegistry.sprites.elementAt(i);
			// Sprites take their layer from getState(), so a sprite in state 2 interleaves with
			// layer-2 entries by y.
			this.tmpRect = im.fillBounds(this.tmpRect);
			if (!MathUtil.intersects(this.tmpRect[0], this.tmpRect[1],
					this.tmpRect[2], this.tmpRect[3], cameraX, cameraY,
					viewWidth, viewHeight))
				continue;
			this.drawCommands[count++] = 0;
			this.drawCommands[count++] = (short) i;
			this.drawCommands[count++] = (short) (im.getY() + mode
					* (im.getState() - 2));
			this.drawCommands[count++] = (short) im.getX();
		}
		{
			short[] data = this.map.map.tileFrames[2];
			for (int j = 0; j < data.length; j += 4) {
				if (!this.isSpriteVisible(data, j))
					continue;
				int x = data[1 + j];
				int y = data[2 + j];
				this.drawCommands[count++] = (short) (100 + 2);
				this.drawCommands[count++] = (short) (j / 4);
				this.drawCommands[count++] = (short) (y + mode * (2 - 2));
				this.drawCommands[count++] = (short) x;
			}
		}
		this.drawCommandCount = count;
		// Offset and length are in entries, which is why the short counts are shifted right by
		// two.
		this.sortByDepth(this.drawCommands, sortStart >> 2,
				(this.drawCommandCount - sortStart) >> 2);
		for (int i = 3; i < 5; i++) {
			short[] data = this.map.map.tileFrames[i];
			for (int j = 0; j < data.length; j += 4) {
				if (!this.isSpriteVisible(data, j))
					continue;
				int x = data[1 + j];
				int y = data[2 + j];
				this.drawCommands[count++] = (short) (100 + i);
				this.drawCommands[count++] = (short) (j / 4);
				this.drawCommands[count++] = (short) (y + mode * (i - 2));
				this.drawCommands[count++] = (short) x;
			}
		}
		{
			sortStart = count;
			short[] data = this.map.map.tileFrames[5];
			for (int j = 0; j < data.length; j += 4) {
				if (!this.isSpriteVisible(data, j))
					continue;
				int x = data[1 + j];
				int y = data[2 + j];
				this.drawCommands[count++] = (short) (100 + 5);
				this.drawCommands[count++] = (short) (j / 4);
				this.drawCommands[count++] = (short) (y + mode * (5 - 2));
				this.drawCommands[count++] = (short) x;
			}
			this.drawCommandCount = count;
			this.sortByDepth(this.drawCommands, sortStart >> 2,
					(this.drawCommandCount - sortStart) >> 2);
		}
		if (nLayers > 6) {
			short[] data = this.map.map.tileFrames[6];
			for (int j = 0; j < data.length; j += 4) {
				if (!this.isSpriteVisible(data, j))
					continue;
				int x = data[1 + j];
				int y = data[2 + j];
				this.drawCommands[count++] = (short) (100 + 6);
				this.drawCommands[count++] = (short) (j / 4);
				this.drawCommands[count++] = (short) (y + mode * (6 - 2));
				this.drawCommands[count++] = (short) x;
			}
			this.drawCommandCount = count;
		}
	}

	/**
	 * An entry of type -1 stands for a group whose fourth short indexes frameSets; the group is
	 * visible if any part is. Other entries offset the type's box by their x and y and test it
	 * against the camera rectangle.
	 */
	public final boolean isSpriteVisible(final short[] data, final int j) {
		short idx = data[j];
		if (idx == -1) {
			return this
					.isPathVisible((short[][]) this.map.map.frameSets
							.elementAt(data[3 + j]));
		}
		final int[] bounds = TileMap.sharedLayers[0].computeBox(idx);
		return MathUtil.intersects(bounds[0] + data[1 + j], bounds[1]
				+ data[2 + j], bounds[2], bounds[3], cameraX, cameraY,
				viewWidth, viewHeight);
	}

	// Shell sort of 4-short entries by y (index 2), then x (index 3).
	public final void sortByDepth(final short[] data, final int off, final int len) {
		// Starts at index 7 (701) and moves up while the gap is at most len / 9. Example: len 100
		// gives len / 9 = 11, so it starts at 701; gaps 701, 301 and 132 do no work, and the real
		// passes are 57, 23, 10, 4 and 1.
		int gapIdx;
		int gap;
		int j;
		for (gapIdx = 7; gapIdx < 17; ++gapIdx) {
			if (shellGaps[gapIdx] > len / 9)
				break;
		}
		for (; gapIdx >= 0; --gapIdx) {
			gap = shellGaps[gapIdx];
			for (int i = gap; i < len; ++i) {
				System.arraycopy(data, i + off << 2, this.tmpEntry, 0, 4);
				// Larger entries shift up by one gap; cmp <= 0 stops the shift, so entries with
				// equal y and x keep their order within a gap chain.
				for (j = i - gap; j >= 0; j -= gap) {
					final int y2 = data[(j + off << 2) + 2] - this.tmpEntry[2];
					final int cmp = (y2 == 0) ? (data[(j + off << 2) + 3] - this.tmpEntry[3])
							: y2;
					if (cmp <= 0)
						break;
					System.arraycopy(data, j + off << 2, data, j + gap + off << 2, 4);
				}
				System.arraycopy(this.tmpEntry, 0, data, j + gap + off << 2, 4);
			}
		}
	}

	/**
	 * Moves the sprite box into screen space and pads it by 8 px on each side. Example: sprite
	 * (100,50) sized 16x24 with camera (40,20) gives (52,22,32,40). The box is merged into the
	 * first rectangle it intersects, without checking the others again; otherwise it is appended
	 * if there is room, or dropped.
	 */
	public final void addBlocker(final int spriteX, final int spriteY, final int spriteW,
			final int spriteH, final int camX, final int camY) {
		int bx = spriteX - camX - 8;
		int by = spriteY - camY - 8;
		final int bw = spriteW + 16;
		final int bh = spriteH + 16;
		for (int i = 0; i < this.blockRectCount; i += 4) {
			if (MathUtil.intersects(this.blockRects[i],
					this.blockRects[i + 1], this.blockRects[i + 2],
					this.blockRects[i + 3], bx, by, bw, bh)) {
				MathUtil.unionRectAt(this.blockRects, i, bx, by, bw, bh);
				return;
			}
		}
		if (this.blockRectCount >= this.blockRects.length)
			return;
		this.blockRects[this.blockRectCount] = bx;
		this.blockRects[this.blockRectCount + 1] = by;
		this.blockRects[this.blockRectCount + 2] = bw;
		this.blockRects[this.blockRectCount + 3] = bh;
		this.blockRectCount += 4;
	}

	/**
	 * Each row is {type, x, y}; the answer is true at the first part whose box meets the view, and
	 * false for an empty array.
	 */
	public final boolean isPathVisible(final short[][] path) {
		for (int i = 0; i < path.length; ++i) {
			final int[] bounds = TileMap.sharedLayers[0]
					.computeBox(path[i][0]);
			if (MathUtil.intersects(bounds[0] + path[i][1], bounds[1]
					+ path[i][2], bounds[2], bounds[3], cameraX, cameraY,
					viewWidth, viewHeight))
				return true;
		}
		return false;
	}

	/**
	 * depth is passed as the entry index inside each row, so with depth 0 the first four shorts of
	 * a row are read as type, x, y, frame.
	 */
	public final void drawPath(final int frame, final short[][] path,
			final int depth, final Graphics g, final int offX, final int offY) {
		int region = 0;
		for (int i = 0; i < path.length; ++i)
			this.drawSprite(frame, region, path[i], depth,
					g, offX, offY);
	}

	/**
	 * The entry at i * 4 is type, x, y, frame. Animated cells, and any cell when the background is
	 * not buffered, are drawn directly with their frame advanced, and leave a blocker. Other cells
	 * are redrawn, without advancing, only inside the blocker rectangles they overlap, and only
	 * when doFrame is nonzero.
	 */
	public final void drawSprite(final int doFrame, final int layer,
			final short[] data, final int i, final Graphics g, final int offX, final int offY) {
		final int idx = i << 2;
		final short type = data[idx + 0];
		final int[] bounds = TileMap.sharedLayers[layer]
				.computeBox(type);
		boolean isSimple = this.useClipping
				&& (TileMap.sharedLayers[layer].getCellFrameCount(type) > 1 || !this.map.needsRedraw);
		if (isSimple) {
			this.addBlocker(bounds[0] + data[idx + 1], bounds[1]
					+ data[idx + 2], bounds[2], bounds[3], offX, offY);
			this.drawFrame(g, offX, offY, data, idx, true);
		} else if (doFrame != 0) {
			this.collectBlockers(bounds[0] + data[idx + 1], bounds[1]
					+ data[idx + 2], bounds[2], bounds[3], offX, offY);
			if (this.visibleBlockCount <= 0)
				return;
			for (int b = 0; b < this.visibleBlockCount; b += 4) {
				// Each clip rectangle is cut at screenHeight before use.
				if (this.visibleBlockRects[b + 1] + this.visibleBlockRects[b + 3] > screenHeight)
					this.visibleBlockRects[b + 3] = screenHeight
							- this.visibleBlockRects[b + 1];
				g.setClip(this.visibleBlockRects[b + 0],
						this.visibleBlockRects[b + 1],
						this.visibleBlockRects[b + 2],
						this.visibleBlockRects[b + 3]);
				this.drawFrame(g, offX, offY, data, idx, false);
			}
			// Restores the full-screen clip that each piece replaced.
			g.setClip(0, 0, screenWidth, screenHeight);
		}
	}

	/**
	 * Cell (c, r) is kept at (c % screenCols, r % screenRows) in the buffer. On the first call
	 * after bufferReady, the whole screen range is painted; later calls paint only the new
	 * columns, over the old rows, and then the new rows, over the updated columns, so the corner
	 * block is covered. Example: columns 10..19 scrolling to 12..21 repaints 20..21.
	 */
	public final void drawTiled(Graphics g, final int offsetX, final int offsetY) {
		if (!this.map.needsRedraw || this.map.buffer == null) {
			this.drawVisibleTiles(g, offsetX, offsetY);
			return;
		}
		int leftCol = offsetX / this.map.tileWidth;
		int rightCol = leftCol + this.map.screenCols - 1;
		final int topRow = offsetY / this.map.tileHeight;
		final int bottomRow = topRow + this.map.screenRows - 1;
		if (this.map.bufferReady) {
			this.map.bufferReady = false;
			this.map.bufferGraphics.setColor(0);
			this.map.bufferGraphics.setClip(0, 0, this.map.bufferWidth,
					this.map.bufferHeight);
			this.map.bufferGraphics.fillRect(0, 0, this.map.bufferWidth,
					this.map.bufferHeight);
			this.markDirtyRegion(leftCol, topRow, rightCol, bottomRow);
			this.lastLeftCol = leftCol;
			this.lastRightCol = rightCol;
			this.lastTopRow = topRow;
			this.lastBottomRow = bottomRow;
		}
		if (this.lastLeftCol != leftCol) {
			int startCol;
			int endCol;
			if (leftCol < this.lastLeftCol) {
				startCol = leftCol;
				endCol = this.lastLeftCol - 1;
				if (endCol > rightCol)
					endCol = rightCol;
			} else {
				startCol = this.lastRightCol + 1;
				endCol = rightCol;
				if (startCol < leftCol)
					startCol = leftCol;
			}
			this.markDirtyRegion(startCol, this.lastTopRow, endCol,
					this.lastBottomRow);
			this.lastLeftCol = leftCol;
			this.lastRightCol = rightCol;
		}
		if (this.lastTopRow != topRow) {
			int startRow;
			int endRow;
			if (topRow < this.lastTopRow) {
				startRow = topRow;
				endRow = this.lastTopRow - 1;
				if (endRow > bottomRow)
					endRow = bottomRow;
			} else {
				startRow = this.lastBottomRow + 1;
				endRow = bottomRow;
				if (startRow < topRow)
					startRow = topRow;
			}
			this.markDirtyRegion(this.lastLeftCol, startRow, this.lastRightCol,
					endRow);
			this.lastTopRow = topRow;
			this.lastBottomRow = bottomRow;
		}
		// The buffer wraps around; draw it in up to four pieces.
		final int srcX = offsetX % this.map.bufferWidth;
		// If dstX > srcX the screen span does not wrap horizontally. Example: buffer width 256,
		// offset 300, screen 240 gives srcX 44 and dstX 28, so 212 px come from the buffer's right
		// part and 28 px from its left edge.
		final int dstX = (offsetX + screenWidth) % this.map.bufferWidth;
		final int srcY = offsetY % this.map.bufferHeight;
		final int dstY = (offsetY + screenHeight) % this.map.bufferHeight;
		// Each piece intersects this saved clip and then restores it, so the pieces never widen
		// the caller's clip.
		final int saveX = g.getClipX();
		final int saveY = g.getClipY();
		final int saveW = g.getClipWidth();
		final int saveH = g.getClipHeight();
		if (dstX > srcX) {
			if (dstY > srcY) {
				g.drawImage(this.map.buffer, -srcX + this.offsetX, -srcY
						+ this.offsetY, 0);
			} else {
				g.clipRect(this.offsetX, this.offsetY, screenWidth,
						this.map.bufferHeight - srcY);
				g.drawImage(this.map.buffer, -srcX + this.offsetX, -srcY
						+ this.offsetY, 0);
				g.setClip(saveX, saveY, saveW, saveH);
				g.clipRect(this.offsetX, this.map.bufferHeight - srcY
						+ this.offsetY, screenWidth, dstY);
				g.drawImage(this.map.buffer, -srcX + this.offsetX,
						this.map.bufferHeight - srcY + this.offsetY, 0);
			}
		} else if (dstY > srcY) {
			g.clipRect(this.offsetX, this.offsetY, this.map.bufferWidth - srcX,
					screenHeight);
			g.drawImage(this.map.buffer, -srcX + this.offsetX, -srcY
					+ this.offsetY, 0);
			g.setClip(saveX, saveY, saveW, saveH);
			g.clipRect(this.map.bufferWidth - srcX + this.offsetX, this.offsetY,
					dstX, screenHeight);
			g.drawImage(this.map.buffer, this.map.bufferWidth - srcX
					+ this.offsetX, -srcY + this.offsetY, 0);
		} else {
			g.clipRect(this.offsetX, this.offsetY, this.map.bufferWidth - srcX,
					this.map.bufferHeight - srcY);
			g.drawImage(this.map.buffer, -srcX + this.offsetX, -srcY
					+ this.offsetY, 0);
			g.setClip(saveX, saveY, saveW, saveH);
			g.clipRect(this.map.bufferWidth - srcX + this.offsetX, this.offsetY,
					dstX, this.map.bufferHeight - srcY);
			g.drawImage(this.map.buffer, this.map.bufferWidth - srcX
					+ this.offsetX, -srcY + this.offsetY, 0);
			g.setClip(saveX, saveY, saveW, saveH);
			g.clipRect(this.offsetX, this.map.bufferHeight - srcY + this.offsetY,
					this.map.bufferWidth - srcX, dstY);
			g.drawImage(this.map.buffer, -srcX + this.offsetX,
					this.map.bufferHeight - srcY + this.offsetY, 0);
			g.setClip(saveX, saveY, saveW, saveH);
			g.clipRect(this.map.bufferWidth - srcX + this.offsetX,
					this.map.bufferHeight - srcY + this.offsetY, dstX, dstY);
			g.drawImage(this.map.buffer, this.map.bufferWidth - srcX
					+ this.offsetX, this.map.bufferHeight - srcY
					+ this.offsetY, 0);
		}
		g.setClip(saveX, saveY, saveW, saveH);
	}

	/**
	 * Copies every blocker rectangle that meets the sprite's screen box, stopping when 25 have
	 * been collected; visibleBlockCount counts ints.
	 */
	private void collectBlockers(final int spriteX, final int spriteY,
			final int spriteW, final int spriteH, final int camX, final int camY) {
		final int sx = spriteX - camX;
		final int sy = spriteY - camY;
		this.visibleBlockCount = 0;
		for (int i = 0; i < this.blockRectCount
				&& this.visibleBlockCount < this.visibleBlockRects.length; i += 4) {
			if (MathUtil.intersects(sx, sy, spriteW, spriteH,
					this.blockRects[i], this.blockRects[i + 1],
					this.blockRects[i + 2], this.blockRects[i + 3])) {
				System.arraycopy(this.blockRects, i, this.visibleBlockRects,
						this.visibleBlockCount, 4);
				this.visibleBlockCount += 4;
			}
		}
	}

	/**
	 * When updAnim is set, the frame is advanced and wraps to 0 at getWidth(type), and the new
	 * frame is written back into the entry, so the entry itself holds the animation state.
	 */
	private void drawFrame(final Graphics g, final int camX, final int camY,
			final short[] data, final int idx, final boolean updAnim) {
		final short type = data[idx];
		final int x = data[idx + 1] - camX;
		final int y = data[idx + 2] - camY;
		int frame = data[idx + 3];
		final int layer = 0;
		TileMap.sharedLayers[layer].paintFrame(g, type, frame, x, y);
		if (updAnim) {
			++frame;
			if (frame >= TileMap.sharedLayers[layer].getWidth(type))
				frame = 0;
			data[idx + 3] = (short) frame;
		}
	}

	/**
	 * Each rectangle holds the buffer x, y, w, h followed by the world x, y, w, h. A tile whose
	 * buffer cell meets an existing rectangle is skipped. Otherwise the first rectangle ending
	 * exactly at its left or top edge grows by one tile. Example: (0,0,32,16) followed by a tile
	 * at buffer (32,0) widens to 64.
	 */
	private void addDirtyRect(final Vector rects, final int clipX, final int clipY,
			final int col, final int row) {
		int n = rects.size();
		boolean contained = false;
		for (int i = 0; i < n; ++i) {
			final int[] r = (int[]) rects.elementAt(i);
			if (MathUtil.intersects(r[0], r[1], r[2], r[3], clipX, clipY,
					this.map.tileWidth, this.map.tileHeight)) {
				contained = true;
				break;
			}
		}
		if (contained)
			return;
		boolean merged = false;
		for (int i = 0; i < n; ++i) {
			final int[] r = (int[]) rects.elementAt(i);
			if (r[0] + r[2] == clipX && r[1] <= clipY) {
				r[2] += this.map.tileWidth;
				r[6] += this.map.tileWidth;
				merged = true;
			} else if (r[1] + r[3] == clipY && r[0] <= clipX) {
				r[3] += this.map.tileHeight;
				r[7] += this.map.tileHeight;
				merged = true;
			}
			if (merged)
				break;
		}
		if (!merged) {
			int jx = col * this.map.tileWidth;
			int jy = row * this.map.tileHeight;
			rects.addElement(new int[] { clipX, clipY, this.map.tileWidth,
					this.map.tileHeight, jx, jy, this.map.tileWidth,
					this.map.tileHeight });
		}
	}

	/**
	 * Tiles are painted into the buffer first, then every dirty rectangle redraws the first
	 * Config.defaultSpeed layers of tileFrames over them, translated from world to buffer
	 * coordinates by dr[0] - dr[4] and dr[1] - dr[5].
	 */
	private void markDirtyRegion(int startCol, int startRow, int endCol,
			int endRow) {
		int tx = 0;
		int ty = 0;
		Vector dirtyRects = new Vector();
		for (int r = startRow; r <= endRow; r++) {
			if (r >= 0 && r < this.map.cellRows && !this.map.loading) {
				int[] row = this.map.blockedTiles[r];
				// Rows wrap in the buffer. Example: screenRows 11, tileHeight 16, row 25 is drawn
				// at y 48.
				int clipY = r % this.map.screenRows * this.map.tileHeight;
				for (int c = startCol; c <= endCol; c++) {
					if (c >= 0 && c < this.map.cellCols) {
						int clipX = c % this.map.screenCols * this.map.tileWidth;
						this.drawTile(this.map.bufferGraphics, clipX, clipY, c,
								row);
						this.addDirtyRect(dirtyRects, clipX, clipY, c, r);
					}
				}
			}
		}
		for (int i = 0; i < dirtyRects.size(); i++) {
			int[] dr = (int[]) dirtyRects.elementAt(i);
			for (int j = 0; j < Config.defaultSpeed; j++) {
				this.drawClipped(this.map.bufferGraphics,
						this.map.map.tileFrames[j], dr[4], dr[5], dr[6], dr[7],
						dr[0] - dr[4], dr[1] - dr[5]);
			}
		}
	}

	/**
	 * Static entries only: cells with several frames are left out while useClipping is set,
	 * everything is drawn at frame 0, and only boxes meeting the world rectangle are painted.
	 */
	private void drawClipped(Graphics g, short[] data, int dx, int dy, int dw,
			int dh, int offsetX, int offsetY) {
		g.setClip(dx + offsetX, dy + offsetY, dw, dh);
		int layer = 0;
		int count = data.length;
		for (int i = 0; i < count; i += 4) {
			short idx = data[i + 0];
			int frame = 0;
			if (idx == -1) {
				short[][] path = (short[][]) this.map.map.frameSets
						.elementAt(data[i + 3]);
				for (int j = 0; j < path.length; j++) {
					short pi = path[j][0];
					if (TileMap.sharedLayers[layer].getCellFrameCount(pi) > 1
							&& this.useClipping)
						continue;
					int[] bounds = TileMap.sharedLayers[layer].computeBox(pi);
					if (!MathUtil.intersects(bounds[0] + path[j][1], bounds[1]
							+ path[j][2], bounds[2], bounds[3], dx, dy, dw, dh))
						continue;
					TileMap.sharedLayers[layer].paintFrame(g, pi, frame, path[j][1]
							+ offsetX, path[j][2] + offsetY);
				}
			} else {
				if (TileMap.sharedLayers[layer].getCellFrameCount(idx) > 1
						&& this.useClipping)
					continue;
				int[] bounds = TileMap.sharedLayers[layer].computeBox(idx);
				if (!MathUtil.intersects(bounds[0] + data[i + 1], bounds[1]
						+ data[i + 2], bounds[2], bounds[3], dx, dy, dw, dh))
					continue;
				TileMap.sharedLayers[layer].paintFrame(g, idx, frame, data[i + 1]
						+ offsetX, data[i + 2] + offsetY);
			}
		}
		// The clip goes back to the whole buffer or the whole screen, depending on which surface g
		// is.
		if (this.map.needsRedraw)
			g.setClip(0, 0, this.map.bufferWidth, this.map.bufferHeight);
		else
			g.setClip(0, 0, screenWidth, screenHeight);
	}

	// Each cell packs up to three stacked tiles (set, index, transform).
	private void drawTile(Graphics g, int clipX, int clipY, int col, Object row) {
		// Nothing is drawn while the map is loading.
		if (this.map.loading)
			return;
		int data = ((int[]) row)[col];
		// Bits 31-29 select the object, 28-27 the transform and 26-22 the index plus one. A second
		// tile in bits 21-11 and a third in bits 10-0 are drawn only if the tile above them
		// exists. Example: 0x20400000 paints index 0 of objects[1] with transform 0.
		if ((data & 0xFFC00000) != 0) {
			this.map.objects[data >> 29 & 0x7].paint(g, (data >> 22 & 0x1F) - 1,
					clipX, clipY, data >> 27 & 0x3);
			if ((data & 0x3FF800) != 0) {
				this.map.objects[data >> 18 & 0xF].paint(g,
						(data >> 11 & 0x1F) - 1, clipX, clipY, data >> 16 & 0x3);
				if ((data & 0x7FF) != 0) {
					this.map.objects[data >> 7 & 0xF].paint(g,
							(data & 0x1F) - 1, clipX, clipY, data >> 5 & 0x3);
				}
			}
		}
	}

	/**
	 * Draws straight to the screen without the buffer; the end bounds add one tile so a partly
	 * visible last tile is included, and are clamped to the map size.
	 */
	private void drawVisibleTiles(Graphics g, int offsetX, int offsetY) {
		int startCol = this.map.toTileX(offsetX);
		int startRow = this.map.toTileY(offsetY);
		if (startCol < 0)
			startCol = 0;
		if (startRow < 0)
			startRow = 0;
		int endCol = Math.min(this.map.cellCols,
				this.map.toTileX(offsetX + screenWidth) + 1);
		int endRow = Math.min(this.map.cellRows,
				this.map.toTileY(offsetY + screenHeight) + 1);
		for (int r = startRow; r < endRow; r++) {
			if (r >= 0 && r < this.map.cellRows && !this.map.loading) {
				int[] row = this.map.blockedTiles[r];
				for (int c = startCol; c < endCol; c++) {
					if (c >= 0 && c < this.map.cellCols) {
						int clipX = c * this.map.tileWidth - offsetX;
						int clipY = r * this.map.tileHeight - offsetY;
						this.drawTile(g, clipX, clipY, c, row);
					}
				}
			}
		}
	}

	// Keeps only direction changes, then drops nodes reachable in a straight line.
	private short[][] simplifyPath(short[][] path, byte cost) {
		// Keeps each node where the direction to the next node changes, and always the last node.
		// Example: (1,0),(2,0),(3,0),(3,1) keeps (1,0),(3,0),(3,1).
		if (path == null)
			return null;
		Vector nodes = new Vector();
		int prevDX = 0, prevDY = 0;
		for (int i = 0; i < path.length - 1; i++) {
			int dx = path[i][0] - path[i + 1][0];
			int dy = path[i][1] - path[i + 1][1];
			if (dx == prevDX && dy == prevDY)
				continue;
			prevDX = dx;
			prevDY = dy;
			nodes.addElement(path[i]);
		}
		nodes.addElement(path[path.length - 1]);
		// While node i has a clear line to node j, the node just after i is removed; j-- keeps j
		// on the same node after the shift, and the first blocked line ends the inner loop.
		for (int i = 0; i < nodes.size() - 2; i++) {
			for (int j = i + 2; j < nodes.size(); j++) {
				short[] ni = (short[]) nodes.elementAt(i);
				short[] nj = (short[]) nodes.elementAt(j);
				if (!isLineClear(ni[0], ni[1], nj[0], nj[1], cost))
					break;
				nodes.removeElementAt(i + 1);
				j--;
			}
		}
		short[][] result = new short[nodes.size()][];
		nodes.copyInto(result);
		return result;
	}

	/**
	 * Every sampled cell must share a bit with flags, and the higher end on each axis is never
	 * sampled. A vertical line never reaches the x loop, so there is no division by zero. Example:
	 * (0,0) to (4,2) samples x 0..3 with y 0, 0, 1, 1.
	 */
	private boolean isLineClear(int x1, int y1, int x2, int y2, byte flags) {
		int minX = Math.min(x1, x2);
		int maxX = Math.max(x1, x2);
		int dy = y2 - y1;
		int dx = x2 - x1;
		// A line steeper than 45 degrees, one in a single column too, is also sampled once per
		// row, so no cell between its ends is skipped.
		for (int y = Math.min(y1, y2); Math.abs(dy) > Math.abs(dx) && y < Math.max(y1, y2); y++) {
			if ((this.map.cellFlags[y][dx * (y - y1) / dy + x1] & flags) == 0)
				return false;
		}
		for (int x = minX; x < maxX; x++) {
			int y = dy * (x - x1) / dx + y1;
			if ((this.map.cellFlags[y][x] & flags) == 0)
				return false;
		}
		return true;
	}

	/**
	 * The payload is signed column and row offsets followed by unsigned width and height, in
	 * half-tile cells. Example: posX 100 with half width 8 gives column 12, and an offset of -1
	 * gives 11.
	 */
	public final void markOccupied(final SceneNode node) {
		final byte[] bb = node.getPayload();
		final int col = node.posX / this.map.halfTileWidth;
		final int row = node.posY / this.map.halfTileHeight;
		this.map.markRegion(col + bb[0], row + bb[1], bb[2] & 0xFF,
				bb[3] & 0xFF);
		this.dirty = true;
	}

	/**
	 * Collision data is reloaded before any sprite is marked, so occupancy from earlier positions
	 * does not survive; registry entries are read here as SceneNode and elsewhere as IndexMapper.
	 */
	public final void refreshOccupancy() {
		if (!this.dirty)
			return;
		this.dirty = false;
		this.map.loadCollisionData();
		for (int i = 0; i < SpriteRegistry.sprites.size(); ++i) {
			final SceneNode it = (SceneNode) SpriteRegistry.sprites.elementAt(i);
			if (it.getPayload() != null)
				this.markOccupied(it);
		}
	}
}
