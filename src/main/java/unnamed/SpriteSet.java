/*
 * Draws layered images from packed tables: each entry group lists pieces taken from sprite sheets
 * or handed to the LayerSet renderer, and each cell group lists timed, offset references to entry
 * groups. readData fills the tables and load splices renderer pieces into every entry group. The
 * caches behind computeBox and getWidth exist only once initChunks or bindChunk sets allResolved.
 * paintFrame picks a cell by frame number and calls paint, which decodes each piece into shared
 * scratch fields read right after each decode.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Sprite set with animation data.
 * Reads packed entry and cell tables plus optional tagged blocks,
 * computes bounding boxes and renders to display.
 */
public final class SpriteSet {

	// --- public ---
	public String name;
	public boolean loaded;
	public int frameCount; // number of animation slots
	public byte[] frameIds; // animation slot remap table

	private byte format; // 0=9-bit offsets, 1=8-bit offsets, 2=16-bit offsets, 3=14-bit offsets with 12-bit tile index

	private SpriteSheet[] chunks;
	/**
	 * Piece words of all entry groups back to back; group i starts at entryOffsets[i] and holds
	 * entryCounts[i] & 255 words.
	 */
	private int[] entries;
	private short[] entryExtras; // extra offset bits for formats 2 and 3
	private short[] entryOffsets;
	private byte[] entryCounts;
	/**
	 * Cell words: entry group in bits 24..31, signed 10-bit x in bits 14..23, signed 10-bit y in
	 * bits 4..13, duration in bits 0..3.
	 */
	private int[] cellData;
	private byte[] cellExtras; // high tile index bits for format 3
	private short[] cellOffsets;
	private byte[] cellCounts;
	public String[] names; // chunk names

	public boolean allResolved;
	private int[][] boxCache = null;
	/**
	 * Per cell group duration sum, with -1 marking a slot not yet computed.
	 */
	private byte[] widthCache;
	/**
	 * Tile value marking a piece drawn through renderer instead of a sheet: the all-ones tile
	 * field, 255 or 0xfff in format 3. load writes it into every piece it adds.
	 */
	private int indexMask;

	public boolean mirrored = false; // horizontal flip for rendering

	public LayerSet renderer;
	private int chunkIndex, tileIndex, flip, offsetX, offsetY;
	private DataReceiver[] blocks;

	// --- public ---
	public SpriteSet(byte[] data) {
		this(data, true);
	}

	// --- private ---
	private SpriteSet(byte[] headerData, boolean initChunks) {
		// A read failure is swallowed, leaving the tables not yet read null.
		try {
			readData(new DataInputStream(new ByteArrayInputStream(headerData)));
			if (initChunks) initChunks();
		} catch (Exception e) {}
	}

	// --- public ---
	public final void load(String name, byte[] data) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		// Bits 6..7 pick byte offsets when 0 and shorts otherwise; bits 0..5 give the frame slot
		// count, at most 63.
		int header = in.readByte() & 255;
		int offsetByteCount = (header >> 6) & 3;
		frameCount = header & 63;
		frameIds = new byte[frameCount];
		// One row per entry group: row r adds frameCount pieces to group r, and the offset fix-up
		// in mergeEntries assumes every group got that many.
		int rowCount = in.readShort();
		int total = rowCount * frameCount;
		int[] rowIndices = new int[total];
		int[] fields1 = new int[total];
		int[] fields2 = new int[total];
		int[] fields3 = new int[total];
		int i = 0;
		for (int row = 0; row < rowCount; row++) {
			for (int col = 0; col < frameCount; col++) {
				int entryIndex = in.readByte() & 255;
				short off1, off2;
				if (offsetByteCount == 0) {
					off1 = in.readByte();
					off2 = in.readByte();
				} else {
					off1 = in.readShort();
					off2 = in.readShort();
				}
				int extra = in.readByte() & 255;
				// Row 0 fills the slot table before the lookup, so its own ids are found; later
				// rows look ids up in it.
				if (row == 0) frameIds[col] = (byte) entryIndex;
				int f1 = 0, f2 = 0;
				// The slot position goes low three bits into the chunk field and next three into
				// the flip field, with indexMask as tile; paint rebuilds it as (flip << 3) |
				// chunk. Example: position 13 stores chunk 5, flip 1.
				int lookup = indexOfFrame(entryIndex);
				switch (format) {
					case 0:
						f1 = ((lookup & 7) << 29) | (indexMask << 21) | (((lookup >> 3) & 7) << 18)
								| ((off1 & 511) << 9) | (off2 & 511);
						break;
					case 1:
						f1 = ((lookup & 7) << 27) | (indexMask << 19) | (((lookup >> 3) & 7) << 16)
								| ((off1 & 255) << 8) | (off2 & 255);
						break;
					case 2:
						f1 = ((lookup & 7) << 27) | (indexMask << 19) | (((lookup >> 3) & 7) << 16) | (off1 & 65535);
						f2 = off2;
						break;
					case 3:
						// The 14-bit x offset is split: its high 12 bits go in f1, its low 2 bits
						// in bits 14..15 of f2 above the 14-bit y.
						f1 = ((lookup & 7) << 27) | (indexMask << 15) | (((lookup >> 3) & 7) << 12) | ((off1 & 16383) >> 2);
						f2 = ((off1 & 3) << 14) | (off2 & 16383);
						break;
				}
				rowIndices[i] = row;
				// The extra byte is the piece's position within its merged group.
				fields1[i] = extra;
				fields2[i] = f1;
				fields3[i] = f2;
				i++;
			}
		}
		mergeEntries(frameCount, rowIndices, fields1, fields2, fields3);
		loaded = true;
		this.name = name;
	}

	// --- public ---
	public final int indexOfFrame(int frameId) {
		// The first matching slot wins, so a repeated id maps to its lowest slot; -1 when absent.
		for (int i = 0; i < frameCount; i++) {
			if ((frameIds[i] & 255) == frameId) return i;
		}
		return -1;
	}

	// --- public ---
	public final void paint(Graphics g, int entryIndex, int offsetX, int offsetY) {
		int startEntry = entryOffsets[entryIndex];
		int endEntry = startEntry + (entryCounts[entryIndex] & 255);
		for (int ei = startEntry; ei < endEntry; ei++) {
			decodeEntry(ei);
			int origFlip = flip;
			// Mirroring negates the piece's own x offset and remaps flip; the caller's offsetX is
			// used as given.
			if (mirrored) {
				this.offsetX = -this.offsetX;
				flip = TextRenderer.transformIndex(flip);
			}
			if (tileIndex == indexMask) {
				if (renderer != null) {
					// The unmirrored flip is used so the slot matches the position load stored.
					int slot = (origFlip << 3) | chunkIndex;
					renderer.paintSlot(g, entryIndex, slot, offsetX + this.offsetX, offsetY + this.offsetY, mirrored);
				}
			} else {
				chunks[chunkIndex].paint(g, tileIndex, offsetX + this.offsetX, offsetY + this.offsetY, flip, mirrored);
			}
		}
	}

	// --- public ---
	public final void paintFrame(Graphics g, int entryIndex, int frameIndex, int offsetX, int offsetY) {
		// Cells play in order, each for its duration in frames, and only the one whose window
		// holds frameIndex is drawn. Example: durations 3 and 2 give frames 0..2 and 3..4;
		// frameIndex 5 draws nothing.
		int startFrame = cellOffsets[entryIndex];
		int endFrame = startFrame + (cellCounts[entryIndex] & 255);
		int cumulative = 0;
		for (int fi = startFrame; fi < endFrame; fi++) {
			int f2 = cellData[fi];
			int duration = f2 & 15;
			if (frameIndex >= cumulative && frameIndex < cumulative + duration) {
				int tileIdx = (f2 >> 24) & 255;
				if (format == 3) tileIdx |= cellExtras[fi] << 8;
				// Ten-bit fields are signed: raw 1000 becomes 1000 - 1024 = -24.
				int dx = (f2 >> 14) & 1023;
				if (dx > 511) dx -= 1024;
				int dy = (f2 >> 4) & 1023;
				if (dy > 511) dy -= 1024;
				paint(g, tileIdx, offsetX + (mirrored ? -dx : dx), offsetY + dy);
				return;
			}
			cumulative += duration;
		}
	}

	// --- public ---
	public final int getWidth(int entryIndex) {
		// Sums the duration nibbles of the group's cells. widthCache exists only after initCache,
		// and the sum is kept in a byte.
		byte cached = widthCache[entryIndex];
		if (cached != -1) return cached;
		int startFrame = cellOffsets[entryIndex];
		int totalDuration = cellCounts[entryIndex] & 255;
		byte width = 0;
		for (int fi = startFrame; fi < startFrame + totalDuration; fi++) {
			width += cellData[fi] & 15;
		}
		widthCache[entryIndex] = width;
		return width;
	}

	// --- public ---
	public final int getCellFrameCount(int cellIndex) {
		return cellCounts[cellIndex];
	}

	// --- public ---
	public final int getCellCount() {
		return cellCounts.length;
	}

	// --- public ---
	public final int[] getBox(int[] out, int entryIndex) {
		// Copies into out, which needs four slots, so the caller cannot change the array
		// computeBox caches.
		System.arraycopy(computeBox(entryIndex), 0, out, 0, 4);
		return out;
	}

	// --- public ---
	public final int[] computeBox(int entryIndex) {
		// The cache is used only without a renderer, whose slot boxes come from updateSlot on
		// every call.
		if (boxCache[entryIndex] != null && renderer == null) return boxCache[entryIndex];
		short startFrame = cellOffsets[entryIndex];
		byte totalDuration = cellCounts[entryIndex];
		int[] result = new int[] {0, 0, 0, 0};
		for (int i = startFrame; i < startFrame + (totalDuration & 255); i++) {
			int f2 = cellData[i];
			int tileIdx = (f2 >> 24) & 255;
			if (format == 3) tileIdx |= cellExtras[i] << 8;
			// Each referenced entry group's box is moved by the cell's signed offset, then merged.
			int[] chunkBox = computeCellBox(tileIdx);
			int dx = (f2 >> 14) & 1023;
			if (dx > 511) dx -= 1024;
			int dy = (f2 >> 4) & 1023;
			if (dy > 511) dy -= 1024;
			chunkBox[0] += dx;
			chunkBox[1] += dy;
			MathUtil.unionRect(result, chunkBox);
		}
		boxCache[entryIndex] = result;
		return result;
	}

	// --- private ---
	private int[] computeCellBox(int entryIndex) {
		// Boxes are {x, y, width, height}, decoded as in paint but without mirroring.
		int startEntry = entryOffsets[entryIndex];
		int endEntry = startEntry + (entryCounts[entryIndex] & 255);
		int[] result = new int[] {0, 0, 0, 0};
		int[] buffer = new int[4];
		for (int ei = startEntry; ei < endEntry; ei++) {
			decodeEntry(ei);
			if (tileIndex == indexMask) {
				if (renderer != null) {
					int slot = (flip << 3) | chunkIndex;
					// The buffer is zeroed before each updateSlot call, then moved by the piece
					// offset.
					buffer[0] = 0;
					buffer[1] = 0;
					buffer[2] = 0;
					buffer[3] = 0;
					renderer.updateSlot(entryIndex, slot, buffer);
					buffer[0] += offsetX;
					buffer[1] += offsetY;
					MathUtil.unionRect(result, buffer);
				}
			} else {
				int w = chunks[chunkIndex].getFrameWidth(tileIndex);
				int h = chunks[chunkIndex].getFrameHeight(tileIndex);
				if (flip >= 4) {
					int tmp = w;
					w = h;
					h = tmp;
				}
				buffer[0] = offsetX;
				buffer[1] = offsetY;
				buffer[2] = w;
				buffer[3] = h;
				MathUtil.unionRect(result, buffer);
			}
		}
		return result;
	}

	// --- private ---
	private void initCache() {
		if (widthCache != null) return;
		int count = getCellCount();
		boxCache = new int[count][];
		widthCache = new byte[count];
		for (int i = 0; i < count; i++) widthCache[i] = -1;
	}

	// --- private ---
	private void readData(DataInputStream in) throws IOException {
		short header0 = in.readShort();
		format = (byte) ((header0 >> 14) & 3);
		if (format == 3) indexMask = 0xfff;
		else indexMask = 255;
		// The mask 0x3fff takes bits 0..13 of the header. Bits 14..15 are the format.
		entryOffsets = new short[header0 & 0x3fff];
		entryCounts = new byte[entryOffsets.length];
		int[][] allEntries = new int[entryOffsets.length][];
		short[][] allExtras = null;
		if (format == 2 || format == 3) allExtras = new short[entryOffsets.length][];
		int totalEntries = 0;
		// Each group has a count byte, then per piece an int and, in formats 2 and 3, a short.
		// Counts 3 and 2 give offsets 0 and 3 and five entries.
		for (int i = 0; i < entryOffsets.length; i++) {
			entryOffsets[i] = (short) totalEntries;
			entryCounts[i] = in.readByte();
			int count = entryCounts[i] & 255;
			allEntries[i] = new int[count];
			if (format == 2 || format == 3) allExtras[i] = new short[count];
			for (int j = 0; j < count; j++) {
				allEntries[i][j] = in.readInt();
				if (format == 2 || format == 3) allExtras[i][j] = in.readShort();
			}
			totalEntries += count;
		}
		entries = new int[totalEntries];
		for (int i = 0; i < entryOffsets.length; i++) {
			System.arraycopy(allEntries[i], 0, entries, entryOffsets[i], entryCounts[i] & 255);
		}
		if (format == 2 || format == 3) {
			entryExtras = new short[totalEntries];
			for (int i = 0; i < entryOffsets.length; i++) {
				System.arraycopy(allExtras[i], 0, entryExtras, entryOffsets[i], entryCounts[i] & 255);
			}
		}
		cellOffsets = new short[in.readByte() & 255];
		cellCounts = new byte[cellOffsets.length];
		int[][] allCells = new int[cellOffsets.length][];
		byte[][] allCellExtras = null;
		if (format == 3) allCellExtras = new byte[cellOffsets.length][];
		int totalCells = 0;
		for (int i = 0; i < cellOffsets.length; i++) {
			cellOffsets[i] = (short) totalCells;
			cellCounts[i] = in.readByte();
			int count = cellCounts[i] & 255;
			allCells[i] = new int[count];
			if (format == 3) allCellExtras[i] = new byte[count];
			for (int j = 0; j < count; j++) {
				if (format == 3) allCellExtras[i][j] = in.readByte();
				allCells[i][j] = in.readInt();
			}
			totalCells += count;
		}
		cellData = new int[totalCells];
		for (int i = 0; i < cellOffsets.length; i++) {
			System.arraycopy(allCells[i], 0, cellData, cellOffsets[i], cellCounts[i] & 255);
		}
		if (format == 3) {
			cellExtras = new byte[totalCells];
			for (int i = 0; i < cellOffsets.length; i++) {
				System.arraycopy(allCellExtras[i], 0, cellExtras, cellOffsets[i], cellCounts[i] & 255);
			}
		}
		int nameCount = in.readByte() & 255;
		names = new String[nameCount];
		for (int i = 0; i < nameCount; i++) {
			names[i] = StreamUtils.readModifiedUtf(in);
		}
		int blockCount = 0;
		// The block count is optional: a stream ending after the names yields no blocks.
		try {
			blockCount = in.readByte() & 255;
		} catch (IOException e) {}
		Vector<DataReceiver> receivers = new Vector<DataReceiver>();
		for (int i = 0; i < blockCount; i++) {
			char[] idChars = new char[4];
			for (int j = 0; j < 4; j++) {
				idChars[j] = (char) (in.readByte() & 255);
			}
			String id = new String(idChars);
			byte[] blockData = new byte[in.readShort() & 65535];
			// The body is read before the id check, so an unknown id is skipped with the stream
			// still aligned.
			in.readFully(blockData);
			DataReceiver receiver = null;
			if ("EDGE".equals(id)) receiver = new EdgeChunk();
			else if ("HEAD".equals(id)) receiver = new HeaderParser();
			else if ("CACT".equals(id)) receiver = new TagIndex();
			else continue;
			try {
				receiver.receive(blockData);
				receivers.addElement(receiver);
			} catch (Exception ex) {
				throw new IOException(ex.toString());
			}
		}
		blocks = new DataReceiver[receivers.size()];
		receivers.copyInto(blocks);
	}

	// --- public ---
	public SpriteSet(SpriteSheet[] chunks, byte[] headerData) {
		// Reads tables without sheet slots, then takes the given array; initChunks marks it
		// resolved and builds the caches whatever the array holds.
		this(headerData, false);
		this.chunks = chunks;
		initChunks();
	}

	// --- public ---
	public static final SpriteSet parse(String name, byte[] data) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		// Container: a skipped string and int, a chunk count, then per chunk a skipped string and
		// byte, an int size and the bytes.
		StreamUtils.readModifiedUtf(in);
		in.readInt();
		int chunkCount = in.readShort();
		byte[] headerData = null;
		byte[] animData = null;
		// Chunk 0 is the header, chunk 1 the rows for load, the rest sheets, so at least two
		// chunks are needed.
		SpriteSheet[] chunkArray = new SpriteSheet[chunkCount - 2];
		for (int i = 0; i < chunkCount; i++) {
			StreamUtils.readModifiedUtf(in);
			in.readByte();
			int size = in.readInt();
			byte[] chunkData = new byte[size];
			in.readFully(chunkData);
			if (i == 0) {
				headerData = chunkData;
			} else if (i == 1) {
				animData = chunkData;
			} else {
				chunkArray[i - 2] = new SpriteSheet(chunkData);
			}
		}
		SpriteSet spriteSet = new SpriteSet(chunkArray, headerData);
		spriteSet.load(name, animData);
		return spriteSet;
	}

	// --- public ---
	public final String[] getUnresolvedNames() {
		Vector<String> unresolved = new Vector<String>();
		for (int i = 0; i < names.length; i++) {
			if (chunks[i] == null) unresolved.addElement(names[i]);
		}
		String[] result = new String[unresolved.size()];
		unresolved.copyInto(result);
		return result;
	}

	// --- public ---
	public final void bindChunk(String name, SpriteSheet chunk) {
		// Fills every empty slot with this name, never replacing a bound one. Example: names a, b,
		// a with no sheets: binding a fills slots 0 and 2, allResolved stays false until b is
		// bound.
		allResolved = true;
		for (int i = 0; i < names.length; i++) {
			if (chunks[i] == null) {
				if (name.equals(names[i])) {
					chunks[i] = chunk;
				} else {
					allResolved = false;
				}
			}
		}
		if (allResolved) initCache();
	}

	// --- private ---
	private void initChunks() {
		// Without a given array every slot starts empty and waits for bindChunk; with one the set
		// counts as resolved.
		if (chunks == null) {
			chunks = new SpriteSheet[names.length];
		} else {
			allResolved = true;
		}
		if (allResolved) initCache();
	}

	// --- private ---
	private void decodeEntry(int entryIndex) {
		// Signed fields subtract 2^n once past half their range: a format 0 x field of 300 gives
		// 300 - 512 = -212.
		int packed = entries[entryIndex];
		switch (format) {
			case 0:
				chunkIndex = (packed >> 29) & 7;
				tileIndex = (packed >> 21) & 255;
				flip = (packed >> 18) & 7;
				offsetX = (packed >> 9) & 511;
				if (offsetX > 255) offsetX -= 512;
				offsetY = packed & 511;
				if (offsetY > 255) offsetY -= 512;
				break;
			case 1:
				chunkIndex = (packed >> 27) & 31;
				tileIndex = (packed >> 19) & 255;
				flip = (packed >> 16) & 7;
				offsetX = (packed >> 8) & 255;
				if (offsetX > 127) offsetX -= 256;
				offsetY = packed & 255;
				if (offsetY > 127) offsetY -= 256;
				break;
			case 2:
				int v1 = entryExtras[entryIndex] & 65535;
				chunkIndex = (packed >> 27) & 31;
				tileIndex = (packed >> 19) & 255;
				flip = (packed >> 16) & 7;
				offsetX = packed & 65535;
				if (offsetX > 32767) offsetX -= 65536;
				offsetY = v1;
				if (offsetY > 32767) offsetY -= 65536;
				break;
			case 3:
				int v2 = entryExtras[entryIndex] & 65535;
				chunkIndex = (packed >> 27) & 31;
				tileIndex = (packed >> 15) & 4095;
				flip = (packed >> 12) & 7;
				offsetX = ((packed & 4095) << 2) | (v2 >> 14);
				if (offsetX > 8191) offsetX -= 16384;
				offsetY = v2 & 16383;
				if (offsetY >= 8191) offsetY -= 16384;
				break;
		}
	}

	// --- private ---
	private void mergeEntries(int insertCount, int[] rowIndices, int[] subIndices, int[] f2Values, int[] f3Values) {
		// Merges old and new entries in one pass, expecting inserts sorted by row and then by
		// target position, which counts old pieces and earlier inserts. Example: A, B, C with X at
		// position 1 gives A, X, B, C.
		int[] mergedF1 = new int[entries.length + rowIndices.length];
		short[] mergedF2 = null;
		if (format >= 2) {
			mergedF2 = new short[mergedF1.length];
		}
		int srcIdx = 0;
		int insertIdx = 0;
		int outIdx = 0;
		int entryRow = 0;
		int subIdx = 0;
		int totalSize = mergedF1.length;
		int srcLen = entries.length;
		int insertLen = rowIndices.length;
		while (outIdx < totalSize) {
			boolean copyExisting;
			if (srcIdx >= srcLen) {
				copyExisting = false;
			} else if (insertIdx >= insertLen) {
				copyExisting = true;
			} else if (rowIndices[insertIdx] > entryRow) {
				copyExisting = true;
			} else if (rowIndices[insertIdx] < entryRow) {
				copyExisting = false;
			} else if (srcIdx - entryOffsets[entryRow] + subIdx < subIndices[insertIdx]) {
				copyExisting = true;
			} else {
				copyExisting = false;
				subIdx++;
			}
			if (copyExisting) {
				// An empty or finished group advances the row without writing output.
				if (srcIdx >= entryOffsets[entryRow] + entryCounts[entryRow]) {
					entryRow++;
					subIdx = 0;
					continue;
				}
				mergedF1[outIdx] = entries[srcIdx];
				if (format >= 2) mergedF2[outIdx] = entryExtras[srcIdx];
				srcIdx++;
				if (srcIdx >= entryOffsets[entryRow] + entryCounts[entryRow]) {
					entryRow++;
					subIdx = 0;
				}
			} else {
				mergedF1[outIdx] = f2Values[insertIdx];
				if (format >= 2) mergedF2[outIdx] = (short) f3Values[insertIdx];
				insertIdx++;
			}
			outIdx++;
		}
		entries = mergedF1;
		if (format >= 2) entryExtras = mergedF2;
		int rowCount = entryOffsets.length;
		for (int i = 0; i < rowCount; i++) {
			// Group i starts i * insertCount later: offsets 0, 3, 5 with two inserts each become
			// 0, 5, 9. Counts are bytes, so a group must stay within 255.
			entryOffsets[i] += i * insertCount;
			entryCounts[i] += insertCount;
		}
	}
}
