package unnamed;

/**
 * The scrolling settings of a marquee label, from the ten ints of a script array in this order:
 * the scroll window (offsetX, offsetY, width, height, relative to the content rectangle), the
 * frames between moves, the mode (0 up, 1 down, 2 left, 3 right, 4 horizontal bounce, 5 vertical
 * bounce), the pixels a move, the gap between repeats, and the frames held at each end of a bounce.
 */
public final class ScrollParams {
    /**
     * Nothing here checks ranges or signs, so a mode outside 0 to 5 or a negative speed is kept
     * exactly as passed.
     */
    public int offsetX, offsetY, width, height;
    public int stepDelay, mode, speed, spacing;
    public int pauseAtMax, pauseAtMin;

    /**
     * Arguments run in the same order as the ten script ints, so a script array maps onto this
     * call index by index.
     */
    public ScrollParams(int offsetX, int offsetY, int width, int height, int stepDelay, int mode,
            int speed, int spacing, int pauseAtMax, int pauseAtMin) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = width;
        this.height = height;
        this.stepDelay = stepDelay;
        this.mode = mode;
        this.speed = speed;
        this.spacing = spacing;
        this.pauseAtMax = pauseAtMax;
        this.pauseAtMin = pauseAtMin;
    }
}
