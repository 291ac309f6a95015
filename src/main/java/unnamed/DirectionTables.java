/*
 * Holds constant int tables as public static final arrays shared across the program; final fixes
 * only the array references, so a write to any element is seen by every reader.
 */
package unnamed;

/**
 * Contains shared directional lookup tables.
 */
public final class DirectionTables {
    public final static int[] DIR_X = {0, 1, 1, 0, -1, 0, 0, -1};

    public final static int[] DIAG_X = {1, -1, -1, -1, 1, 1, -1, 1};

    public final static int[] DIAG_Y = {-1, -1, -1, 1, 1, -1, 1, 1};

    public final static int[] BOUNDS = {
            0, 0, 20, 0, 40, 0,
            0, 20, 20, 20, 40, 20,
            0, 40, 20, 40, 40, 40,
            60, 0, 60, 20, 60, 40,
            0, 60, 20, 60, 40, 60,
            60, 60, 80, 0,
            80, 20, 80, 40, 80, 60,
            0, 80, 20, 80, 40, 80,
            60, 80, 80, 80};

    /**
     * DELTA holds 16 values and BOUNDS 50, both even counts.
     */
    public final static int[] DELTA = {0, 1, 0, -1, 1, 0, -1, 0, -1, 0, 1, 0, 0, -1, 0, 1};

} // end DirectionTables
