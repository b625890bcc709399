/*
 * Takes one game, in name order, through the swarm stage after levels 2, 4 and 6 and the docking
 * stage after the swarm. Each test goes on from the level and ship the previous one left. Long
 * stages are skipped by writing the game's fields, and lives, points, fuel, level and subState are
 * checked afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One game taken through the stages that follow even levels. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DockingTest
{
	/** Skips the rest of this level, which is even, and waits for the swarm that follows it. */
	private static void toSwarmAfterLevel(int level)
	{
		set("level", level);
		set("waveCount", 0);
		flyIn();
		assertTrue(flag("swarmMode"));
		assertEquals(0x8C6446, enemyColour());
	}

	@Test
	public void a_theSwarmStepsOnlyWhileTheShipFliesAndDyingInItMovesOn()
	{
		startToTitle();
		play();
		toSwarmAfterLevel(2);
		// A new swarm starts at 20 steps, and the count holds still until FIRE starts the waiting
		// ship.
		assertEquals(20, state("waveCount"));
		pause(2000);
		assertEquals(20, state("waveCount"));
		press(FIRE);
		await("a step", () -> state("waveCount") == 19);
		// An empty tank during the swarm costs a ship and skips docking, so the game goes straight
		// on to level 3.
		long ships = game.lives.value;
		set("fuel", 1);
		set("fuelTimer", 1);
		flyIn();
		assertEquals(ships - 1, game.lives.value);
		assertEquals(3, state("level"));
		assertFalse(flag("swarmMode"));
		assertEquals(0, state("subState"));
	}

	@Test
	public void b_afterTheSwarmDockingTradesEachFuelUnitFor25PointsThenRefills()
	{
		toSwarmAfterLevel(4);
		set("waveCount", 0);
		flyIn();
		assertEquals(1, state("subState"));
		// the gap between the hooks takes the ship from 37 to 43 pixels right of the flag ship
		int dock = array("enemyX")[0] + 40;
		// The key held always moves the ship toward the dock point, and steer lets go once the
		// ship is within one pixel of it.
		int key = state("shipX") < dock ? RIGHT : LEFT;
		steer(key, () -> Math.abs(state("shipX") - dock) <= 1);
		await("docked", () -> state("subState") == 2);
		// Worked example: with 10 fuel units left, the expected score is the current points plus
		// 250, read before the trade at subState 3 changes it.
		long total = game.points.value + 25 * state("fuel");
		await("fuel traded", () -> state("subState") == 3);
		assertEquals(total, game.points.value);
		await("refilled", () -> state("subState") == 4);
		assertEquals(25, state("fuel"));
		flyIn();
		assertEquals(5, state("level"));
		assertEquals(0, state("subState"));
	}

	@Test
	public void c_touchingTheFlagShipElsewhereOrTheTopCostsAShipAndMovesOn()
	{
		toSwarmAfterLevel(6);
		set("waveCount", 0);
		flyIn();
		int dock = array("enemyX")[0] + 40;
		// A ship already within 12 pixels of the dock point is moved to the left edge first, so
		// that it touches the flag ship elsewhere.
		if (Math.abs(state("shipX") - dock) < 12)
		{
			steer(LEFT, () -> state("shipX") == 0);
		}
		long ships = game.lives.value;
		flyIn();
		assertEquals(ships - 1, game.lives.value);
		assertEquals(7, state("level"));
		assertEquals(0, state("subState"));
	}
}
