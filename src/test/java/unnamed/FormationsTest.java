package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class FormationsTest
{
	/** The flat colour of each level's placeholder aliens, levels 1 to 8. */
	private static final int[] ALIENS = {0x00DC78, 0xDC00DC, 0x00C8DC, 0xDCDC00, 0xFF6464, 0x64FF64, 0x6464FF, 0xFFFFFF};

	@Test
	public void levelsOneToEightHaveTheirOwnMovingAliensAndLevelNineARandomSet() throws Exception
	{
		startToTitle();
		play();
		for (int level = 1; level <= 9; level++)
		{
			assertEquals(level, state("level"));
			int type = state("levelType");
			if (level <= 8)
			{
				assertEquals(level, type);
			}
			else
			{
				assertTrue(type >= 1 && type <= 8);
				assertNotEquals(state("lastLevel"), type);
				assertEquals(5, state("enemyShotCount"));
			}
			// The colour goes by type, not level, because level 9 has a random type.
			assertEquals(ALIENS[type - 1], enemyColour());
			int[] x = array("enemyX").clone();
			int[] y = array("enemyY").clone();
			await("aliens moving", () -> !Arrays.equals(x, array("enemyX")) || !Arrays.equals(y, array("enemyY")));
			// the level is skipped, and after an even one the swarm and the docking too
			set("waveCount", 0);
			flyIn();
			if (level % 2 == 0)
			{
				assertTrue(flag("swarmMode"));
				set("waveCount", 0);
				flyIn();
				assertEquals(1, state("subState"));
				set("subState", 4);
				if (level == 8)
				{
					repeatTheTitlesLastFormationAtFirst();
				}
				set("waveCount", 0);
				flyIn();
			}
		}
	}

	/**
	 * The next wave's first random pick is the title's last formation, so beyond level 8 it picks
	 * again and its aliens fire a fifth shot.
	 */
	private static void repeatTheTitlesLastFormationAtFirst() throws Exception
	{
		// This swaps RandomUtil's static Random by reflection, and nothing puts the old one back.
		Field random = RandomUtil.class.getDeclaredField("random");
		random.setAccessible(true);
		random.set(null, new Random()
		{
			private boolean repeated;

			public int nextInt()
			{
				// Only the first call made while a level loads is bent. Every other call stays
				// random.
				if (!repeated && flag("levelLoading"))
				{
					repeated = true;
					// Puts lastLevel - 1 in the top three bits: a lastLevel of 3 gives 2 << 29,
					// which is 0x40000000.
					return (state("lastLevel") - 1) << 29;
				}
				return super.nextInt();
			}
		});
	}
}
