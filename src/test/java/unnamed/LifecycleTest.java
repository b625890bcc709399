/*
 * Calls the MIDlet's lifecycle methods through the emulator. It checks that a pause freezes both
 * the game tick and drawing, and that a start resumes them with the same threads and the same ad
 * library. It also checks that destroying stops both threads. The tests run in name order on one
 * phone.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import com.smaato.soma.SomaLibrary;

import AlviNo.AlviNoMIDlet;

/** The phone pauses, resumes and ends the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LifecycleTest
{
	@Test
	public void a_pauseAppStopsTicksAndDrawingAndStartAppResumesThemOnTheSameThreads() throws Exception
	{
		startToTitle();
		MIDletAccess phone = MIDletBridge.getMIDletAccess(midlet);
		SomaLibrary library = midlet.somaLibrary;
		phone.pauseApp();
		// The short wait lets a tick or a frame already under way finish before the snapshot is
		// taken.
		pause(200);
		int timer = state("levelTimer");
		int[] frame = frame();
		pause(500);
		// Half a second with levelTimer and the frame unchanged shows that neither thread ran.
		assertEquals(timer, state("levelTimer"));
		assertArrayEquals(frame, frame());
		phone.startApp();
		await("ticking", () -> state("levelTimer") != timer);
		await("drawing", () -> !Arrays.equals(frame, frame()));
		assertSame(library, midlet.somaLibrary);
		// a start without a pause before it keeps both threads running
		Thread gameThread = (Thread) get(game, "gameThread");
		Thread drawing = (Thread) get(GameController.gameView, "thread");
		phone.startApp();
		assertSame(gameThread, get(game, "gameThread"));
		assertSame(drawing, get(GameController.gameView, "thread"));
		assertTrue(gameThread.isAlive() && drawing.isAlive());
	}

	@Test
	public void b_destroyAppStopsBothThreadsAndClosesTheAdLibrary() throws Exception
	{
		Thread gameThread = (Thread) get(game, "gameThread");
		Thread drawing = (Thread) get(GameController.gameView, "thread");
		MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
		gameThread.join(5000);
		drawing.join(5000);
		assertFalse(gameThread.isAlive());
		assertFalse(drawing.isAlive());
		// Once the ad library is closed, it hands out no banner, even for the space it was made
		// with.
		assertNull(midlet.somaLibrary.getBanner(AlviNoMIDlet.MY_SPACE_ID_STANDARD));
	}

	@Test
	public void c_deletingAStoreThatIsNotThereIsQuiet()
	{
		// An unknown store name is ignored without an exception, and deleting one store leaves the
		// others, such as the left soft key, in place.
		GameController.deleteSaveData("none");
		GameController.deleteSaveData("SGNAA_SKR");
		assertNull(record("SGNAA_SKR"));
		assertEquals("-6", record("SGNAA_SKL"));
	}
}
