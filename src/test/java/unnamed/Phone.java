package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import AlviNo.AlviNoMIDlet;

/**
 * The phone a test plays on: MicroEmulator headless in this JVM, its record stores in memory.
 */
final class Phone
{
	/**
	 * Key codes as the game receives them: the two soft keys, then left, right and fire.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, LEFT = -3, RIGHT = -4, FIRE = -5;

	static AlviNoMIDlet midlet;
	static GameCanvas2 game;

	/** The phone starts the MIDlet, the first time with a fresh Headless, then as its launcher does. */
	static void start()
	{
		// Later starts reuse the emulator that the first start made.
		if (MIDletBridge.getMicroEmulator() == null)
		{
			// The MIDlet loads from this JVM's classpath, so the tests see the same classes and
			// static fields it uses.
			Headless.main(new String[] {"--usesystemclassloader", "AlviNo.AlviNoMIDlet"});
		}
		else
		{
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		}
		midlet = (AlviNoMIDlet) MIDletBridge.getCurrentMIDlet();
		game = (GameCanvas2) get(midlet, "game");
	}

	/** A first start taken to the title: notice accepted, soft keys set, the ad's wait cut short. */
	static void startToTitle()
	{
		startToAd();
		skipAd();
		await("title", () -> state("gameState") == 1);
	}

	static void startToAd()
	{
		start();
		acceptAndSetUp();
	}

	static void acceptAndSetUp()
	{
		await("notice", () -> current() instanceof Alert);
		command("I Accept");
		setUp();
	}

	/** Sets both soft keys and waits for the ad screen that follows. */
	static void setUp()
	{
		await("setup", () -> state("setupStep") == 1);
		press(LEFT_SOFT);
		await("right soft key step", () -> state("setupStep") == 2);
		press(RIGHT_SOFT);
		await("ad screen", () -> game.showingAd && !game.downloading);
	}

	static void skipAd()
	{
		await("ad screen", () -> game.showingAd && !game.downloading);
		// A count of 1 ends the ad on its next step.
		game.countdown = 1;
		await("ad over", () -> !game.showingAd);
	}

	/**
	 * From the title, a game whose ship waits at "ready". Play starts the game on the key thread,
	 * so it is pressed only once the demo formation is laid out and well before the next one.
	 */
	static void play()
	{
		await("demo formation", () -> state("level") > 0 && state("levelTimer") > 100 && state("levelTimer") < 590);
		press(LEFT_SOFT);
		await("ready", () -> state("shipState") == 6);
	}

	/** Holds a direction key until the ship is there, starting it again after a lost ship. */
	static void steer(int key, BooleanSupplier there)
	{
		awaitPlaying("ship steered", () -> {
			if (state("shipState") == 0)
			{
				display().keyPressed(key);
			}
			return there.getAsBoolean();
		});
		display().keyReleased(key);
	}

	/**
	 * Shoots at the aliens of level 1 as a player would, one shot at a time: they cross the
	 * screen 2 pixels a tick to the right, and sink one more while they fly in, as a shot climbs
	 * 5. The ship goes to where a shot meets the nearest of them on its left, and fires there.
	 * The aliens hold their fire meanwhile, so a late key cannot cost the ship the game.
	 */
	static void shoot(String what, BooleanSupplier done)
	{
		awaitPlaying(what, () -> {
			set("enemyFireCooldown", 20);
			int[] enemyX = array("enemyX"), enemyY = array("enemyY"), enemyState = array("enemyState");
			int shipX = state("shipX"), shipY = state("shipY"), aim = Integer.MIN_VALUE;
			// While flying in, the aliens sink one more pixel a tick, so the shot closes the gap
			// by 6 a tick instead of 5.
			int climb = state("introTimer") > 0 ? 6 : 5;
			for (int i = 0; i < 20; i++)
			{
				// This is where alien i will be when a shot meets it. With a gap of 60 and a climb
				// of 5, that is 12 ticks later and 24 pixels to the right.
				int x = enemyX[i] + 2 * (shipY - enemyY[i] - 12) / climb - 1;
				// Keeps the live, on-screen alien whose meeting point is at or just left of the
				// ship and nearest to it.
				if (enemyState[i] == 1 && enemyY[i] > 0 && x <= shipX + 4 && x > aim)
				{
					aim = x;
				}
			}
			// With no target the ship stays where it is. A negative aim is held at the left edge.
			boolean there = steerTowards(aim == Integer.MIN_VALUE ? shipX : Math.max(aim, 0), 4);
			// Fires one shot at a time, and only from a flying ship.
			if (there && aim > Integer.MIN_VALUE && state("shipState") == 0 && shots() == 0)
			{
				press(FIRE);
			}
			return done.getAsBoolean();
		});
		// Lets go of whichever direction key is held.
		steerTowards(state("shipX"), 0);
	}

	/**
	 * Holds the direction key that takes the ship to x, and lets go once it is that near. A press
	 * may still wait in the phone's key queue, unseen in the ship's state, so letting go is sent
	 * whenever the ship is there: it comes after that press.
	 */
	static boolean steerTowards(int x, int near)
	{
		int shipX = state("shipX"), moving = state("shipState");
		int key = x < shipX - near ? LEFT : x > shipX + near ? RIGHT : 0;
		// State 1 is moving left and state 2 is moving right. The key is let go once the ship is
		// there or moving the wrong way.
		if (key == 0 || moving == 1 && key != LEFT || moving == 2 && key != RIGHT)
		{
			display().keyReleased(moving == 1 ? LEFT : RIGHT);
		}
		// A key is pressed only when the ship is not already moving.
		if (key != 0 && state("shipState") == 0)
		{
			display().keyPressed(key);
		}
		return key == 0;
	}

	static int shots()
	{
		int count = 0;
		boolean[] active = (boolean[]) get(game, "shotActive");
		for (int i = 0; i < active.length; i++)
		{
			count += active[i] ? 1 : 0;
		}
		return count;
	}

	/** Waits as await does, starting the ship whenever it waits at "ready". */
	static void awaitPlaying(String what, BooleanSupplier condition)
	{
		await(what, () -> {
			// State 6 is ready, and FIRE sets the ship flying.
			if (state("shipState") == 6)
			{
				press(FIRE);
			}
			return condition.getAsBoolean();
		});
	}

	/** Waits for the ship to fly in at the start of the next stage and arrive. */
	static void flyIn()
	{
		// Waiting for state 3 first keeps a ship that has not started flying in from counting as
		// arrived.
		await("ship flying in", () -> state("shipState") == 3);
		await("ship arrived", () -> state("shipState") != 3);
	}

	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	static Displayable current()
	{
		return display().getCurrent();
	}

	static void press(int key)
	{
		display().keyPressed(key);
		display().keyReleased(key);
		// Gives the game time to take the key before the next step.
		pause(100);
	}

	/** Selects the command of the current screen that has this label, as its soft key would. */
	static void command(String label)
	{
		Vector commands = display().getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++)
		{
			Command command = ((CommandUI) commands.elementAt(i)).getCommand();
			if (command.getLabel().equals(label))
			{
				display().commandAction(command, current());
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + current());
	}

	static void await(String what, BooleanSupplier condition)
	{
		// Every wait fails after a minute instead of hanging the run.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean())
		{
			assertTrue("waited for " + what, System.currentTimeMillis() < end);
			pause(20);
		}
	}

	static void pause(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}

	static Object get(Object owner, String name)
	{
		try
		{
			return field(owner, name).get(owner);
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
	}

	static int state(String name)
	{
		return ((Integer) get(game, name)).intValue();
	}

	static int[] array(String name)
	{
		return (int[]) get(game, name);
	}

	/** Sets a private field of the game, only to skip a long wait. */
	static void set(String name, int value)
	{
		try
		{
			field(game, name).setInt(game, value);
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
	}

	private static Field field(Object owner, String name)
	{
		try
		{
			// getDeclaredField sees only fields declared in the owner's own class, not inherited
			// ones.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field;
		}
		catch (NoSuchFieldException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** The text the game wrote to a record store, or null when the store has no record. */
	static String record(String store)
	{
		try
		{
			return readRecord(store);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	private static String readRecord(String store) throws Exception
	{
		// openRecordStore with false throws on a missing store, so the store is looked up first.
		if (!Arrays.asList(RecordStore.listRecordStores()).contains(store))
		{
			return null;
		}
		RecordStore recordStore = RecordStore.openRecordStore(store, false);
		try
		{
			if (recordStore.getNumRecords() == 0)
			{
				return null;
			}
			// Only record 1 is read, and it must hold text written with writeUTF.
			return new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1))).readUTF();
		}
		finally
		{
			recordStore.closeRecordStore();
		}
	}

	/** The colour of a pixel of the frame the view last put on the screen. */
	static int pixel(int x, int y)
	{
		// Rows are laid out one after another, so row y starts at y times the width.
		return frame()[y * GameController.gameView.getWidth() + x];
	}

	/** The frame the view last put on the screen, as its GameCanvas paints it. */
	static int[] frame()
	{
		GameView view = GameController.gameView;
		Image frame = Image.createImage(view.getWidth(), view.getHeight());
		view.paint(frame.getGraphics());
		int[] rgb = new int[view.getWidth() * view.getHeight()];
		frame.getRGB(rgb, 0, view.getWidth(), 0, 0, view.getWidth(), view.getHeight());
		for (int i = 0; i < rgb.length; i++)
		{
			// Drops the alpha byte so that pixels compare with plain 0xRRGGBB values.
			rgb[i] &= 0xFFFFFF;
		}
		return rgb;
	}

	/** The colour of the first enemy image the game loaded, as its placeholder art is one flat colour. */
	static int enemyColour()
	{
		int[] rgb = new int[1];
		((Image[]) get(game, "enemyImages"))[0].getRGB(rgb, 0, 1, 0, 0, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	static boolean flag(String name)
	{
		return ((Boolean) get(game, name)).booleanValue();
	}
}
