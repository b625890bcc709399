package com.smaato.soma;

import javax.microedition.lcdui.Display;

/**
 * Stand-in for the SOMA ad library (no ad server can be reached here): it hands out a plain
 * banner for the ad spaces it was made with, and none for any other or once it is closed.
 */
public class SomaLibrary
{
	private long[] spaceIds;

	private SomaLibrary(long[] spaceIds)
	{
		this.spaceIds = spaceIds;
	}

	public static SomaLibrary getInstance(long publisherId, long applicationId, long[] spaceIds, Display display, SomaActionCallback callback, boolean flag)
	{
		return new SomaLibrary(spaceIds);
	}

	public void setNumberOfCachedBanners(int count)
	{
		// nothing is fetched ahead here
	}

	public void setServerLiveMode(boolean live)
	{
		// there is no server to switch
	}

	public BannerItem getBanner(long spaceId) throws SynchronizationException
	{
		for (int i = 0; i < spaceIds.length; i++)
		{
			if (spaceIds[i] == spaceId)
			{
				return new BannerItem();
			}
		}
		return null;
	}

	public void handleBannerAction(BannerItem banner)
	{
		// the full ad would open here; there is none to open
	}

	public void exit()
	{
		spaceIds = new long[0];
	}
}
