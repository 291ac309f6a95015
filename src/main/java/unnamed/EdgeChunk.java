/*
 * Parses an edge block into point lists: a count byte and a width flag, then per edge two skipped
 * bytes, a skipped field and a point count, then that many x/y pairs. Each receive replaces edges.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class EdgeChunk implements DataReceiver {

	// --- public ---
	public Edge[] edges;

	// --- public ---
	public final void receive(byte[] data) throws Exception {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		int count = in.readByte() & 255;
		byte flags = in.readByte();
		edges = new Edge[count];
		for (int i = 0; i < count; i++) {
			Edge edge = new Edge();
			in.readByte();
			in.readByte();
			// Only flag 2 selects shorts; any other value reads signed bytes for points and an
			// unsigned byte for the count.
			if (flags == 2) {
				in.readShort();
				edge.count = in.readShort() & 65535;
			} else {
				in.readByte();
				edge.count = in.readByte() & 255;
			}
			edge.xs = new int[edge.count];
			edge.ys = new int[edge.count];
			for (int j = 0; j < edge.count; j++) {
				if (flags == 2) {
					edge.xs[j] = in.readShort();
					edge.ys[j] = in.readShort();
				} else {
					edge.xs[j] = in.readByte();
					edge.ys[j] = in.readByte();
				}
			}
			edges[i] = edge;
		}
	}

	// --- public static final ---
	public static final class Edge {
		public int count;
		public int[] xs;
		public int[] ys;
	}
}
