package unnamed;

public final class StepUtil extends MathUtil {

	// Primary and secondary direction toward the target; the defaults when it is the same point
	public static final int[] getDirectionPair(int defaultPrimary, int defaultSecondary, int fromX,
			int fromY, int toX, int toY) {
		int dx = toX - fromX;
		int dy = toY - fromY;
		int[] pair = new int[] { defaultPrimary, defaultSecondary };
		if (dx == 0 && dy == 0) {
			return pair;
		} else {
			if (Math.abs(dx) - Math.abs(dy) >= 0) {
				if (dx >= 0) {
					pair[0] = 1;
					if (dy >= 0) {
						pair[1] = 2;
					} else {
						pair[1] = 0;
					}
				} else {
					pair[0] = 2;
					if (dy >= 0) {
						pair[1] = 3;
					} else {
						pair[1] = 1;
					}
				}
			} else if (dy >= 0) {
				pair[0] = 0;
				if (dx >= 0) {
					pair[1] = 2;
				} else {
					pair[1] = 3;
				}
			} else {
				pair[0] = 3;
				if (dx >= 0) {
					pair[1] = 0;
				} else {
					pair[1] = 1;
				}
			}

			return pair;
		}
	}
}
