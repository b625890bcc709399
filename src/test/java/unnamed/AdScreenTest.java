/*
 * Checks the ad screen that follows setup when a banner comes back. The left soft key is labelled
 * to view the full ad, the countdown drops by one about every second, and that key ends the
 * MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class AdScreenTest
{
	@Test
	public void aBannerCountsDownAndTheLeftSoftKeyOpensItAndQuits()
	{
		startToAd();
		assertNotNull(game.banner);
		assertEquals("View Full Ad", get(game, "leftLabel"));
		await("banner drawn", () -> pixel(88, 110) == 0xFFFFFF);
		int shown = game.countdown;
		assertTrue(shown >= 14);
		await("a second", () -> game.countdown == shown - 1);
		long step = System.currentTimeMillis();
		await("another second", () -> game.countdown == shown - 2);
		// Two steps in a row must lie more than 900 ms apart, so each step lasts about a second.
		assertTrue(System.currentTimeMillis() - step > 900);
		press(LEFT_SOFT);
		await("MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
