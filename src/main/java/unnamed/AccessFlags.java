package unnamed;

/**
 * Bit tests on packed flag ints.
 */
public final class AccessFlags {

	public static final boolean isStatic(Pairing element) {
		// Bit 8 (value 8) of index.
		int flags = element.index & 8;
		if (flags != 0) {
			return true;
		} else {
			return false;
		}
	}

	public static final boolean isVarargs(Pairing element) {
		int flags = element.index & 128;
		if (flags != 0) {
			return true;
		} else {
			return false;
		}
	}

	public static final boolean isStrict(Pairing element) {
		int flags = element.index & 2048;
		if (flags != 0) {
			return true;
		} else {
			return false;
		}
	}

	public static final boolean isMarked(Pairing element) {
		// Bit 19.
		int flags = element.index & 524288;
		if (flags != 0) {
			return true;
		} else {
			return false;
		}
	}

	public static final boolean isStaticElement(Slot element) {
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

	public static final boolean isVarargsElement(Slot element) {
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
