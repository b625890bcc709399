/*
 * Holds sign-in fields and a ten-entry high-score table, filled with empty strings on
 * construction; every method body is empty, and PostHighScore always returns false.
 */
package AlviNo;

import javax.microedition.midlet.MIDlet;

public class HOVRLink
{
	public String HOVR_UserName = ""; // Your Users Nick Name
	public String HOVR_SubscriberID = ""; // Your User's ID in this system.
	public String HOVR_PasswordHash = "";
	public String HOVR_GameID = "YOUR_HOVR_GAME_ID";
	
	public boolean SignedIn = false;
	public String LastResponse = "";
	/**
	 * Names and scores are parallel ten-entry arrays, matched index for index.
	 */
	public String[] HOVR_HighNames = new String[10];
	public String[] HOVR_HighScores = new String[10];
	
	public HOVRLink()
	{
		for (int h = 0; h < 10; h++)
		{
			HOVR_HighNames[h] = "";
			HOVR_HighScores[h] = "";
		}
	}
	
	public void Init()
	{
	}
	
	public boolean PostHighScore(long NewHighScore)
	{
		return false;
	}
	
	public void ConnectToMobileSpace(MIDlet app)
	{
	}
	
	public void LoadHighScores()
	{
	}

}
