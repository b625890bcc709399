/*
 * Plays games to game over on one phone and checks what is stored. The best score in the aadata
 * record changes only when it is beaten, and auto-fire and the soft keys are stored as well. The
 * MIDlet is then restarted to see these read back, and they are reset from the pause menu. The
 * tests share the phone and the best score, so they run in name order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Alert;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Games played to their end on one phone, which is then started again. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameOverTest
{
	/**
	 * The score that beat the best in test b, compared in test c with what the restart reads back.
	 */
	private static long best;

	/** Loses the last ship to an empty tank; the four before it are skipped. */
	private static void loseTheLastShip()
	{
		// With no spare ships and one fuel unit on a timer about to run out, the tank empties and
		// the game ends.
		game.lives.setValue(0);
		set("fuel", 1);
		set("fuelTimer", 1);
		awaitPlaying("game over", () -> state("gameState") == 4);
	}

	@Test
	public void a_aRunThatOnlyEqualsTheBestIsNotStored()
	{
		startToTitle();
		play();
		// '0' turns auto-fire on, and test c expects to find it still on after a restart.
		press('0');
		loseTheLastShip();
		assertEquals(0, game.points.value);
		// A score of 0 only equals the best, so the record keeps 0 at its end.
		assertEquals("YYYYNA0", record("aadata"));
		skipAd();
	}

	@Test
	public void b_aBeatenBestIsStoredAndGameOverShowsFor300TicksBeforeTheAdAndTheTitle()
	{
		await("title", () -> state("gameState") == 1);
		play();
		shoot("a kill", () -> game.points.value > 0);
		loseTheLastShip();
		long over = System.currentTimeMillis();
		best = game.points.value;
		assertEquals(best, game.bestScore.value);
		assertEquals("YYYYYA" + best, record("aadata"));
		await("game over art", () -> pixel(88, 103) == 0xC82828);
		await("ad screen", () -> game.showingAd);
		// Game over shows for 300 ticks, which the test expects to take more than 8 seconds before
		// the ad.
		assertTrue(System.currentTimeMillis() - over > 8000);
		skipAd();
		await("title", () -> state("gameState") == 1);
	}

	@Test
	public void c_theNextStartReadsBackAcceptanceAutoFireTheBestAndTheSoftKeys()
	{
		press('#');
		await("menu", () -> flag("paused"));
		press('2');
		await("MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != midlet);
		start();
		// No notice appears this time, because the stored acceptance skips it.
		await("ad screen", () -> game.showingAd);
		assertFalse(current() instanceof Alert);
		assertEquals(best, game.bestScore.value);
		assertTrue(flag("autoFire"));
		assertEquals(-6, game.leftKeyCode);
		// The setup done in test a stored -6 and -7, and both are read back here.
		assertEquals(-7, game.rightKeyCode);
	}

	@Test
	public void d_theRightSoftKeyOpensTheMenuWhereYesResetsTheBest()
	{
		skipAd();
		await("title", () -> state("gameState") == 1);
		press(RIGHT_SOFT);
		await("menu", () -> flag("paused"));
		press('7');
		await("reset high score", () -> current() instanceof Alert);
		command("Yes");
		await("back", () -> current() == GameController.gameView);
		assertEquals(0, game.bestScore.value);
		// The reset is written straight away, leaving a best of 0 at the end of the record.
		assertEquals("YYYYYA0", record("aadata"));
	}

	@Test
	public void e_resettingSetupStoresALeftKeyOfZeroAndQuitsSoTheNextStartSetsUpAgain()
	{
		press('6');
		await("reset setup", () -> current() instanceof Alert);
		command("Yes");
		await("MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != midlet);
		// Resetting setup stores a left key of 0, which makes the next start run setup again;
		// setUp then stores -6 and -7 once more.
		assertEquals("0", record("SGNAA_SKL"));
		start();
		setUp();
		assertEquals("-6", record("SGNAA_SKL"));
		assertEquals("-7", record("SGNAA_SKR"));
	}
}
