/*
 * Collects timing tables during autoconfig and turns them into one choice. selectConfig scans the
 * RGBA row for the smallest measured time and caches the result, which getResult returns or
 * computes on demand. The name helpers map row and column indices to readable labels.
 */
package app.core;

/**
 * Timings measured by the first-run autoconfig: per read format (row) and read mode (column), the
 * average milliseconds per frame (readTimings; -1 when not measured) and, for the pixel buffer
 * mode, of the copy alone (copyTimings); the GPU's name and the format its surface config gave.
 */
public final class AutoConfigStats {
    public final long[][] readTimings = newTable();
    public final long[][] copyTimings = newTable();
    public String gpuName;
    /** Format of the surface's config: 0 RGB 5-6-5, 1 RGBA. */
    public int fallbackFormat;
    public AutoConfigResult result;

    private static long[][] newTable() {
        // Two rows (RGB 5-6-5, RGBA) by four columns (read modes 0 to 3), with every cell starting
        // at -1 for not measured.
        long[][] table = new long[2][4];
        for (long[] row : table) {
            java.util.Arrays.fill(row, -1L);
        }
        return table;
    }

    /**
     * Picks the fastest measured read mode for the RGBA format (the one the app reads in); mode 0
     * with timing -1 when none was measured. badPreconfig tells that the surface config was not
     * RGBA.
     */
    public AutoConfigResult selectConfig() {
        AutoConfigResult choice = new AutoConfigResult();
        choice.readMode = 0;
        choice.readTiming = -1L;
        // Row 1 is RGBA, the only format considered.
        long[] row = readTimings[1];
        // Starts at mode 1, so a measurement never selects mode 0; mode 0 is only the default when
        // no other mode has a timing.
        for (int mode = 1; mode < row.length; mode++) {
            // A cell wins if it was measured and is faster than the best so far, and ties keep the
            // lower mode. For example, the row {-1, 12, -1, 9} picks mode 3 with 9 ms.
            if (row[mode] >= 0 && (choice.readTiming < 0 || row[mode] < choice.readTiming)) {
                choice.readMode = mode;
                choice.readTiming = row[mode];
            }
        }
        choice.badPreconfig = fallbackFormat != 1;
        // Cached so that later getResult calls return this same object.
        result = choice;
        return choice;
    }

    /** The last selection (made when the measurements ended). */
    public AutoConfigResult getResult() {
        // Uses the cached choice if there is one, else computes and caches a new one.
        return result != null ? result : selectConfig();
    }

    /** Name of a read format (row). */
    public static String formatName(int format) {
        switch (format) {
            case 0:
                return "RGB565";
            case 1:
                return "RGBA8888";
            default:
                // Unknown indices fall back to a numbered label; for example, 5 gives "format 5".
                return "format " + format;
        }
    }

    /** Name of a read mode (column), as RendererSettings.outputType numbers them. */
    public static String readModeName(int mode) {
        switch (mode) {
            case 0:
                return "Page";
            case 1:
                return "ReadPixels";
            case 2:
                return "PBO";
            case 3:
                return "ImageReader";
            default:
                return "mode " + mode;
        }
    }
}
