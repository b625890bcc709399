package unnamed;

import java.util.Random;

/**
 * Random utility functions
 */
public final class RandomUtil {

    // PRNG to use
    private static Random random = new Random();

    /**
     * Private constructor to avoid instantiation.
     */
    private RandomUtil() {
    }

    /**
     * Return random integer between 0 and n-1
     * 
     * @param n
     * @return integer random number >= 0 and <= n-1
     */
    public static int randomInt(int n) {
		// Maps an unsigned 32-bit value onto [0, n) by multiplying and keeping the high 32 bits.
		// For example, 0x80000000 times 10 shifted right by 32 gives 5. n must be positive; n = 0
		// always gives 0.
        long bits = random.nextInt() & 0xFFFFFFFFL;
        return (int) ((bits * n) >> 32);
    }

    /**
     * Return true if two rectangles overlap.
     * 
     * @param x1 Left edge of first rectangle
     * @param y1 Top edge of first rectangle
     * @param w1 Width of first rectangle
     * @param h1 Height of first rectangle
     * @param x2 Left edge of second rectangle
     * @param y2 Top edge of second rectangle
     * @param w2 Width of second rectangle
     * @param h2 Height of second rectangle
     * @return boolean indicating if rectangles overlap
     */
    public static boolean rectsOverlap(int x1, int y1, int w1, int h1,
            int x2, int y2, int w2, int h2) {

        return (rangesOverlap(x1, w1, x2, w2) && rangesOverlap(y1, h1, y2, h2));
    }

    /**
     * Return true if two line segments overlap.
     * 
     * @param start1 Start of first segment
     * @param len1 Length of first segment
     * @param start2 Start of second segment
     * @param len2 Length of second segment
     * @return boolean indicating if lines overlap
     */
    private static boolean rangesOverlap(int start1, int len1, int start2,
            int len2) {

        // Edges that only touch count as overlapping because the tests use >= and <=. For example,
        // start 0 with length 10 overlaps start 10 with length 5.
        if (start1 <= start2) {
            return (start1 + len1 >= start2);
        } else {
            return (start1 <= start2 + len2);
        }
    }
}
