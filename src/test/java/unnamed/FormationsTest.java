package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.Arrays;

import org.junit.Test;

public class FormationsTest
{
	/** The flat colour of each level's placeholder aliens, levels 1 to 8. */
	private static final int[] ALIENS = {0x00DC78, 0xDC00DC, 0x00C8DC, 0xDCDC00, 0xFF6464, 0x64FF64, 0x6464FF, 0xFFFFFF};

	@Test
	public void levelsOneToEightHaveTheirOwnMovingAliensAndLevelNineARandomSet()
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
			}
			assertEquals(ALIENS[type - 1], enemyColour());
			int[] x = array("enemyX").clone();
			int[] y = array("enemyY").clone();
			await("aliens moving", () -> !Arrays.equals(x, array("enemyX")) || !Arrays.equals(y, array("enemyY")));
			// the level is skipped, and after an even one the swarm and the docking too
			set("waveCount", 0);
			flyIn();
			if (level % 2 == 0)
			{
				assertTrue(flag("bossMode"));
				set("waveCount", 0);
				flyIn();
				assertEquals(1, state("subState"));
				set("subState", 4);
				set("waveCount", 0);
				flyIn();
			}
		}
	}
}
