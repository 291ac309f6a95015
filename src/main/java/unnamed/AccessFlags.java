package unnamed;

/**
 * Bit tests on an event's index: 8 key events, 128 pointer events, 2048 focus events and 524288
 * text (notify) events; the input tests check the key and pointer bits of raw input.
 */
public final class AccessFlags {

	public static final boolean isKeyEvent(Pairing element) {
		// Bit 8 (value 8) of index.
		int flags = element.index & 8;
		if (flags != 0) {
			return true;
		} else {
			return false;
		}
	}

	public static final boolean isPointerEvent(Pairing element) {
		int flags = element.index & 128;
		if (flags != 0) {
			return true;
		} else {
			return false;
		}
	}

	public static final boolean isFocusEvent(Pairing element) {
		int flags = element.index & 2048;
		if (flags != 0) {
			return true;
		} else {
			return false;
		}
	}

	public static final boolean isTextEvent(Pairing element) {
		// Bit 19.
		int flags = element.index & 524288;
		if (flags != 0) {
			return true;
		} else {
			return false;
		}
	}

	public static final boolean isKeyInput(Slot element) {
		// A null element counts as not flagged.
		if (element == null) {
			return false;
		} else {
			int flags = element.value & 8;
			if (flags != 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	public static final boolean isPointerInput(Slot element) {
		if (element == null) {
			return false;
		} else {
			int flags = element.value & 128;
			if (flags != 0) {
				return true;
			} else {
				return false;
			}
		}
	}
}
