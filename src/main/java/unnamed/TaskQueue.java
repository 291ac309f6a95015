package unnamed;

import java.util.Vector;

public final class TaskQueue {
	
	public static Vector queue = new Vector();

	public static Bytes current;

	public static final void enqueue(Bytes packet) {
		queue.addElement(packet);
	}

	// Processes only the packets queued when the call started
	public static final void runAll() {
		int count = queue.size();

		for (int i = 0; i < count; ++i) {
			Bytes packet = (Bytes)queue.elementAt(0);
			queue.removeElementAt(0);

			try {
				dispatch(packet);
			} catch (Exception e) {
				Exception error = e;
				Log.logError(e);
			}
		}

	}

	public static final void dispatch(Bytes packet) {
		// Type 103 is a time sync handled here and not shown to listeners; its first int is
		// skipped.
		if (packet.type == 103) {
			packet.readInt();
			int time = packet.readInt();
			Clock.sync(time);
		} else {
			GameMidlet.instance.onEvent(packet);
			if (packet.consumed) {
				return;
			}

			// current is set only while pages and the packet itself process it, and reset in
			// finally even on error.
			current = packet;

			try {
				PageManager.dispatchEvent(packet);
				if (!packet.consumed) {
					packet.process();
				}
			} catch (Exception e) {
				Exception error = e;
				Log.logError(e);
				return;
			} finally {
				current = null;
			}

		}
	}
}
