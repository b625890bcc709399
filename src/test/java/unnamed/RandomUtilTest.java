/*
 * Checks RandomUtil.rectsOverlap on x, y, width, height rectangles: ones that touch at an edge
 * overlap, a one-pixel gap on either axis does not, and the argument order makes no difference.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RandomUtilTest
{
	@Test
	public void rectanglesThatTouchOverlapAndOnesAPixelApartDoNot()
	{
		assertTrue(RandomUtil.rectsOverlap(0, 0, 10, 10, 10, 10, 5, 5));
		assertTrue(RandomUtil.rectsOverlap(10, 10, 5, 5, 0, 0, 10, 10));
		assertFalse(RandomUtil.rectsOverlap(0, 0, 10, 10, 11, 0, 5, 5));
		assertFalse(RandomUtil.rectsOverlap(11, 0, 5, 5, 0, 0, 10, 10));
		assertFalse(RandomUtil.rectsOverlap(0, 0, 10, 10, 0, 11, 5, 5));
		assertTrue(RandomUtil.rectsOverlap(0, 0, 10, 10, 2, 2, 3, 3));
	}
}
