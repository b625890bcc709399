/*
 * Swaps in an ad library that has none of the ad spaces the game asks for, so no banner comes
 * back. The ad screen then labels its left soft key Upgrade Now, draws its art and ends the MIDlet
 * when that key is pressed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static unnamed.Phone.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.smaato.soma.SomaLibrary;

import AlviNo.AlviNoMIDlet;

public class UpgradePageTest
{
	@Test
	public void withNoBannerTheGameOffersItsUpgradePageAndTheLeftSoftKeyQuits()
	{
		start();
		midlet.somaLibrary = SomaLibrary.getInstance(AlviNoMIDlet.MY_PUBLISHER_ID, AlviNoMIDlet.MY_APPLICATION_ID, new long[] {1}, display().getDisplay(), midlet, true);
		acceptAndSetUp();
		assertNull(game.banner);
		assertEquals("Upgrade Now", get(game, "leftLabel"));
		await("upgrade art", () -> pixel(88, 50) == 0x3CA0A0);
		press(LEFT_SOFT);
		await("MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
