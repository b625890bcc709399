/*
 * Follows one phone through five ordered tests: a first start that quits on the notice, a start
 * that accepts it, the soft-key setup, the title and the pause menu. Each test after the second
 * goes on from the screen and the stored records the previous one left behind, so the tests must
 * run in name order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Alert;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** One phone, from a first start that quits on the notice to an exit from the pause menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FirstStartTest
{
	@Test
	public void a_theNoticeComesOnAFirstStartAndQuitEndsTheMidlet() throws Exception
	{
		start();
		// The thread is read before quitting, so its end can still be checked once the MIDlet is
		// gone.
		Thread gameThread = (Thread) get(game, "gameThread");
		assertTrue(gameThread.isAlive());
		assertTrue(((Thread) get(GameController.gameView, "thread")).isAlive());
		assertNotNull(midlet.somaLibrary);
		await("notice", () -> current() instanceof Alert);
		assertEquals("Important Notice", current().getTitle());
		command("Quit");
		await("MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != midlet);
		gameThread.join(5000);
		assertFalse(gameThread.isAlive());
		// Quitting on the notice stores no acceptance, so the next start shows the notice again.
		assertNull(record("aadata"));
	}

	@Test
	public void b_acceptingIsStoredAndTheSplashShowsTheLogoFor150Ticks()
	{
		start();
		await("notice", () -> current() instanceof Alert);
		command("I Accept");
		long accepted = System.currentTimeMillis();
		await("acceptance stored", () -> record("aadata") != null);
		assertEquals('Y', record("aadata").charAt(0));
		await("game shown", () -> current() == GameController.gameView);
		await("logo", () -> pixel(88, 110) == 0x3C5AC8);
		await("setup", () -> state("gameState") == 5);
		// The splash lasts 150 ticks, which the test expects to take more than 4 seconds of clock
		// time.
		assertTrue(System.currentTimeMillis() - accepted > 4000);
	}

	@Test
	public void c_setupStoresTheLeftSoftKeyAndHashSkipsTheRight()
	{
		await("left step", () -> state("setupStep") == 1);
		press(LEFT_SOFT);
		await("right step", () -> state("setupStep") == 2);
		// '#' skips the right soft key, which is then stored as 0.
		press('#');
		await("ad screen", () -> state("gameState") == 6);
		assertEquals(-6, game.leftKeyCode);
		assertEquals(0, game.rightKeyCode);
		// Each key code is stored as decimal text in its own record store.
		assertEquals("-6", record("SGNAA_SKL"));
		assertEquals("0", record("SGNAA_SKR"));
	}

	@Test
	public void d_theTitleOffersPlayAndMenuAndChangesItsDemoFormation()
	{
		skipAd();
		await("title", () -> state("gameState") == 1);
		assertEquals("Play", get(game, "leftLabel"));
		assertEquals("Menu", get(game, "rightLabel"));
		await("title art", () -> pixel(88, 89) == 0xDCB428);
		// A level above 0 shows the title has laid out a demo formation; setting levelTimer to 1
		// then brings on the next one without the full wait.
		await("demo formation", () -> state("level") > 0);
		int first = state("level");
		set("levelTimer", 1);
		await("next demo formation", () -> state("level") != first);
		await("its aliens", () -> array("enemyState")[0] == 1);
	}

	@Test
	public void e_thePauseMenuShowsInstructionsAsksBeforeResetsAndExits()
	{
		press('#');
		await("menu", () -> pixel(88, 110) == 0x283C78);
		assertEquals("Cancel", get(game, "rightLabel"));
		// '0' closes the menu, and the right label goes back to Menu.
		press('0');
		await("menu closed", () -> !flag("paused"));
		assertEquals("Menu", get(game, "rightLabel"));
		press('#');
		press('1');
		await("instructions", () -> current() instanceof Alert);
		assertEquals("Alien Ambush!", current().getTitle());
		command("OK");
		await("back", () -> current() == GameController.gameView);
		// '7' and '6' each ask before they reset anything; answering No leaves the stored left key
		// at -6.
		press('7');
		await("reset high score", () -> current() instanceof Alert);
		assertEquals("Reset High Score", current().getTitle());
		command("No");
		await("back", () -> current() == GameController.gameView);
		press('6');
		await("reset setup", () -> current() instanceof Alert);
		assertEquals("Reset Set Up", current().getTitle());
		command("No");
		await("back", () -> current() == GameController.gameView);
		assertEquals("-6", record("SGNAA_SKL"));
		// '2' in the menu ends the MIDlet.
		press('2');
		await("MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
