/*
 * Integer helpers for geometry and angles: big-endian reads, edge clearance, overlap and union of
 * rectangles, integer square root and distance, sine and cosine in ten-thousandths from a table of
 * whole degrees, and direction lookups. The methods keep no state of their own beyond the sine
 * table and read DirectionTables for offsets.
 */
package unnamed;

public class MathUtil {

	// sin(angle) * 10000 for whole degrees 0..90
	public static final int[] sineTable = {
		0, 175, 349, 523, 698, 872, 1045, 1219,
		1392, 1564, 1736, 1908, 2079, 2250, 2419, 2588,
		2756, 2924, 3090, 3256, 3420, 3584, 3746, 3907,
		4067, 4226, 4384, 4540, 4695, 4848, 5000, 5150,
		5299, 5446, 5592, 5736, 5878, 6018, 6157, 6293,
		6428, 6561, 6691, 6820, 6947, 7071, 7193, 7314,
		7431, 7547, 7660, 7771, 7880, 7986, 8090, 8192,
		8290, 8387, 8480, 8572, 8660, 8746, 8829, 8910,
		8988, 9063, 9135, 9205, 9272, 9336, 9397, 9455,
		9511, 9563, 9613, 9659, 9703, 9744, 9781, 9816,
		9848, 9877, 9903, 9925, 9945, 9962, 9976, 9986,
		9994, 9998, 10000
	};

	// Big-endian 32-bit read
	public static final int readInt(byte[] data, int offset) {
		// Each byte is masked with 255 so sign extension does not spill into higher bits; bytes
		// 0x01 0x02 0x03 0x04 give 16909060.
		return (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255;
	}

	// Big-endian 16-bit read
	public static final short readShort(byte[] data, int offset) {
		// The cast keeps the sign: bytes 0xFF 0xFE give -2.
		return (short)((data[offset] & 255) << 8 | data[offset + 1] & 255);
	}

	// Free space between two rectangles along the given direction, never negative
	public static final int getClearance(int x, int y, int width, int height, int otherX, int otherY, int otherWidth, int otherHeight, int direction) {
		int clearance = 0;
		// Direction 0 measures from the other rectangle's bottom edge to this one's top, e.g. y 50
		// against other y 10 and height 20 gives 20; directions 1 to 3 compare the matching edges,
		// and any other direction gives 0.
		switch (direction) {
            case 0:
            	clearance = y - (otherY + otherHeight);
            	break;
            case 1:
            	clearance = x - (otherX + otherWidth);
            	break;
            case 2:
            	clearance = otherX - (x + width);
            	break;
            case 3:
            	clearance = otherY - (y + height);
		}

		// Overlapping rectangles would give a negative gap, so it is clamped to 0.
		if (clearance < 0) {
			clearance = 0;
		}

		return clearance;
	}

	public static final boolean intersects(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
		// Strict comparisons, so rectangles that only share an edge do not intersect: x 0 width 10
		// against x 10 gives false.
		return x1 + width1 > x2 && x1 < x2 + width2 && y1 + height1 > y2 && y1 < y2 + height2;
	}

	// Grows target {x, y, w, h} to also cover other; an empty target takes other's bounds
	public static final void unionRect(int[] target, int[] other) {
		// A zero width marks an empty rectangle; the height is not checked.
		if (other[2] == 0) {
			return;
		}

		if (target[2] == 0) {
			target[0] = other[0];
			target[1] = other[1];
			target[2] = other[2];
			target[3] = other[3];
			return;
		}

		int oldX = target[0];
		int oldY = target[1];
		target[0] = oldX < other[0] ? oldX : other[0];
		target[1] = oldY < other[1] ? oldY : other[1];
		// The far edges are taken from the saved old x and y, since target[0] and target[1] have
		// already changed; {10,0,5,5} joined with {0,0,4,5} gives x 0 and width 15.
		target[2] = (oldX + target[2] > other[0] + other[2] ? oldX + target[2] : other[0] + other[2]) - target[0];
		target[3] = (oldY + target[3] > other[1] + other[3] ? oldY + target[3] : other[1] + other[3]) - target[1];
	}

	/**
	 * Same union as unionRect, but on the four ints at offset inside a larger array, with the
	 * other rectangle passed as values.
	 */
	public static final void unionRectAt(int[] rects, int offset, int x, int y, int width, int height) {
		if (width == 0) {
			return;
		}

		if (rects[offset + 2] == 0) {
			rects[offset] = x;
			rects[offset + 1] = y;
			rects[offset + 2] = width;
			rects[offset + 3] = height;
			return;
		}

		int oldX = rects[offset];
		int oldY = rects[offset + 1];
		rects[offset] = oldX < x ? oldX : x;
		rects[offset + 1] = oldY < y ? oldY : y;
		rects[offset + 2] = (oldX + rects[offset + 2] > x + width ? oldX + rects[offset + 2] : x + width) - rects[offset];
		rects[offset + 3] = (oldY + rects[offset + 3] > y + height ? oldY + rects[offset + 3] : y + height) - rects[offset + 1];
	}

	public static final boolean containsPoint(int x, int y, int width, int height, int pointX, int pointY) {
		// Inclusive on every edge, unlike intersects, so a point on the border counts as inside.
		return x <= pointX && x + width >= pointX && y <= pointY && y + height >= pointY;
	}

	public static final int distance(int x1, int y1, int x2, int y2) {
		int dx = x2 - x1;
		int dy = y2 - y1;
		// The squared sum is formed in int before widening, so it must fit in an int; (0,0) to
		// (3,4) gives 5.
		return (int)isqrt((long)(dx * dx + dy * dy));
	}

	// Integer square root, bit by bit
	public static final long isqrt(long value) {
		// Starts from the largest power of four a positive long holds and returns the floor of the
		// root, e.g. 26 gives 5; negative input gives 0.
		long result = 0L;

		for (long bit = 4611686018427387904L; bit > 0L; bit >>= 2) {
			if (value >= result + bit) {
				value -= result + bit;
				result = (result >> 1) + bit;
			} else {
				result >>= 1;
			}
		}

		return result;
	}

	// Sine of an angle in degrees, scaled by 10000
	public static final int sin(int angle) {
		// Negative angles are lifted by whole turns first, because % keeps the sign: -30 becomes
		// 330, which falls in the last quadrant and gives -sineTable[30], that is -5000.
		if (angle < 0) {
			angle += (-angle / 360 + 1) * 360;
		}

		angle %= 360;
		int result = 0;
		if (angle >= 0 && angle <= 90) {
			result = sineTable[angle];
		} else if (angle > 90 && angle <= 180) {
			// The second to fourth quadrants mirror or negate the first-quadrant table, so only 91
			// entries are needed.
			result = sineTable[180 - angle];
		} else if (angle > 180 && angle <= 270) {
			result = -sineTable[angle - 180];
		} else if (angle > 270 && angle < 360) {
			result = -sineTable[360 - angle];
		}

		return result;
	}

	public static final int cos(int angle) {
		// cos(0) becomes sin(90), giving 10000.
		return sin(90 - angle);
	}

	public static final int getOffsetX(byte axis, int direction, int step) {
		// DIR_X holds two entries per direction, axis picks one, and the entry is scaled by step.
		return DirectionTables.DIR_X[(direction << 1) + axis] * step;
	}

	public static final int getOffsetY(byte axis, int direction, int phase) {
		// DELTA holds four entries per direction: the parity of phase picks a pair, and axis picks
		// within it.
		return DirectionTables.DELTA[(direction << 2) + ((phase & 1) << 1) + axis];
	}

	// Dominant direction from one point to another: 0 down, 1 right, 2 left, 3 up
	public static final int getDirection(int fromX, int fromY, int toX, int toY) {
		int dx = toX - fromX;
		int dy = toY - fromY;
		// Ties go to the horizontal axis, so dx 3 with dy -3 gives 1.
		if (Math.abs(dx) - Math.abs(dy) >= 0) {
			return dx >= 0 ? 1 : 2;
		} else {
			return dy >= 0 ? 0 : 3;
		}
	}
}
