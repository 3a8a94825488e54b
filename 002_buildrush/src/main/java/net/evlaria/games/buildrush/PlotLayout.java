package net.evlaria.games.buildrush;

/**
 * Geometry of the plot grid: 16x16 plots in four columns and two rows, 28 blocks apart, with the
 * pedestals standing in the gap between the rows.
 */
public final class PlotLayout {

    public static final int PLOT = 16;
    public static final int GAP = 12;
    public static final int STEP = PLOT + GAP;
    public static final int COLUMNS = 4;
    public static final int MAX_PLOTS = COLUMNS * 2;

    public static final int FLOOR_Y = 64;
    /** Pedestal height above the floor. */
    public static final int PEDESTAL = 4;
    /** Largest model edge that fits a plot with a two-block margin on each side. */
    public static final int MAX_MODEL = PLOT - 4;

    private static final int START_X = -50;
    private static final int START_Z = -22;

    private PlotLayout() {
    }

    /** One plot; {@code index} is 0..{@link #MAX_PLOTS}-1, row-major from the north row. */
    public record Plot(int index, int x, int z) {

        public int centerX() {
            return x + PLOT / 2;
        }

        public int centerZ() {
            return z + PLOT / 2;
        }

        public boolean inside(int bx, int bz) {
            return bx >= x && bx < x + PLOT && bz >= z && bz < z + PLOT;
        }

        /** Whether the plot lies in the first (north) row. */
        public boolean northRow() {
            return index < COLUMNS;
        }

        /** Pedestal position (x, z), just outside the plot on the side facing the other row. */
        public int[] pedestal() {
            int px = x + PLOT / 2 - 2;
            int pz = northRow() ? z + PLOT + 1 : z - 1 - 4;
            return new int[] {px, pz};
        }

        /** Origin that centres a model of the given footprint on the plot, one block above the floor. */
        public int[] modelOrigin(int sizeX, int sizeZ) {
            return new int[] {x + (PLOT - sizeX) / 2, FLOOR_Y + 1, z + (PLOT - sizeZ) / 2};
        }
    }

    public static Plot plot(int index) {
        if (index < 0 || index >= MAX_PLOTS) {
            throw new IllegalArgumentException("plot " + index);
        }
        int col = index % COLUMNS;
        int row = index / COLUMNS;
        return new Plot(index, START_X + col * STEP, START_Z + row * STEP);
    }
}
