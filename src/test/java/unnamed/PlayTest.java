/*
 * Plays one game through its first wave in seven ordered tests, each going on from where the last
 * one left the ship. The tests cover starting, steering, firing, auto-fire, fuel, enemy shots and
 * clearing the wave. Stray enemy shots can take ships between tests, so lives are reset before
 * each one. Long waits are skipped by writing the game's fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One game on one phone, played through its first wave. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest
{
	/** Gives back the ships that stray shots took in the tests before, so that none ends this game. */
	@Before
	public void shipsBack()
	{
		// game is still null before the first test starts the phone.
		if (game != null)
		{
			game.lives.setValue(4);
		}
	}

	@Test
	public void a_theLeftSoftKeyStartsAGameThatWaitsAtReadyAndKillsScore100TimesTheLevel()
	{
		startToTitle();
		play();
		assertEquals(4, game.lives.value);
		assertEquals(25, state("fuel"));
		assertEquals(1, state("level"));
		await("ready drawn", () -> pixel(88, 103) == 0x28C828);
		press(FIRE);
		// FIRE at ready takes shipState from 6 to 0, the state in which the helpers steer and
		// fire.
		assertEquals(0, state("shipState"));
		shoot("a kill", () -> game.points.value > 0);
		// Each kill lowers waveCount from 20 and scores 100 times level 1, so two kills give 200.
		assertEquals(100 * (20 - state("waveCount")), game.points.value);
	}

	@Test
	public void b_theShipMovesBothWaysAndStopsAtTheEdges()
	{
		steer(LEFT, () -> state("shipX") == 0);
		steer(RIGHT, () -> state("shipX") == GameController.screenWidth - 16);
		pause(300);
		assertEquals(GameController.screenWidth - 16, state("shipX"));
		// Key '1' also moves the ship, taking it left off the right edge.
		steer('1', () -> state("shipX") < GameController.screenWidth - 16);
	}

	@Test
	public void c_aShotBlocksTheNextFor12Ticks()
	{
		await("no shot flying", () -> shots() == 0);
		awaitPlaying("a shot", () -> {
			if (state("shipState") == 0)
			{
				press(FIRE);
			}
			return shots() == 1;
		});
		// A shot sets a 12-tick cooldown, and a reading above 6 shows the second FIRE still falls
		// inside it.
		assertTrue(state("shotCooldown") > 6);
		press(FIRE);
		assertEquals(1, shots());
	}

	@Test
	public void d_keyZeroTogglesAutoFireWithANotice()
	{
		press('0');
		assertEquals("Auto-Fire: On", get(game, "toastText"));
		// The notice is due to vanish about 2 seconds after it was shown, and less than 500 ms of
		// that may already have gone.
		long left = ((Long) get(game, "toastUntil")).longValue() - System.currentTimeMillis();
		assertTrue(left > 1500 && left <= 2000);
		awaitPlaying("fired by itself", () -> shots() > 0);
		await("notice gone", () -> "".equals(get(game, "toastText")));
		press('0');
		assertEquals("Auto-Fire: Off", get(game, "toastText"));
		assertFalse(flag("autoFire"));
	}

	@Test
	public void e_theTankLosesAUnitEvery200TicksAndAnEmptyTankCostsAShip()
	{
		awaitPlaying("flying", () -> state("shipState") == 0);
		long ships = game.lives.value;
		set("fuel", 2);
		set("fuelTimer", 1);
		await("a unit used", () -> state("fuel") == 1);
		// The timer restarts at 200 after a unit is used, give or take 5 ticks already counted
		// down.
		assertEquals(200, state("fuelTimer"), 5);
		assertEquals(ships, game.lives.value);
		set("fuelTimer", 1);
		await("ship lost", () -> game.lives.value == ships - 1);
		// The ship that replaces the lost one starts with a full tank of 25 units.
		await("tank refilled", () -> state("fuel") == 25);
	}

	@Test
	public void f_anEnemyShotCostsAShip()
	{
		long ships = game.lives.value;
		// the ship goes under the enemy shot that falls nearest to it
		awaitPlaying("hit", () -> {
			int[] x = array("enemyShotX"), y = array("enemyShotY"), active = array("enemyShotActive");
			int shipX = state("shipX"), shipY = state("shipY"), aim = shipX, nearest = Integer.MAX_VALUE;
			for (int i = 0; i < x.length; i++)
			{
				// Only active shots still above the ship count, and x - 8 centres the 16-pixel
				// ship under the shot.
				if (active[i] == 1 && y[i] < shipY && Math.abs(x[i] - 8 - shipX) < nearest)
				{
					aim = x[i] - 8;
					nearest = Math.abs(aim - shipX);
				}
			}
			steerTowards(aim, 2);
			return game.lives.value < ships;
		});
		steerTowards(state("shipX"), 0);
		// The tank is nearly full, within one unit, because a fresh ship replaced the one the shot
		// took.
		assertEquals(25, state("fuel"), 1);
	}

	@Test
	public void g_aClearedWaveFliesTheShipOffToTheNextLevel()
	{
		// as if 19 aliens were shot: the last one is shot with no other shot flying
		await("no shot flying", () -> shots() == 0);
		set("waveCount", 1);
		// With waveCount at 1, the next kill clears the wave, and shoot stops once waveCount
		// reaches 0.
		shoot("wave cleared", () -> state("waveCount") == 0);
		await("next level", () -> state("level") == 2);
		await("ready", () -> state("shipState") == 6);
		// The new level starts again at 20 aliens to count down.
		assertEquals(20, state("waveCount"));
	}
}
