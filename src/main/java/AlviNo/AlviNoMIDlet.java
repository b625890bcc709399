/*
 * Runs the game's application lifecycle. The constructor builds the game canvas and then takes the
 * view that the controller holds. startApp shows that view, starts its drawing thread and the
 * game, and sets up the ad library once. pauseApp marks the game busy, and destroyApp also stops
 * the drawing thread, the game and the ad library. quit runs that cleanup before ending the
 * MIDlet, and showInstructions shows a help alert that stays until it is dismissed.
 */
package AlviNo;

import com.smaato.soma.SomaActionCallback;
import com.smaato.soma.SomaLibrary;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas2;
import unnamed.GameController;
import unnamed.GameView;

/**
 * MIDlet to load the game
 * 
 */
public class AlviNoMIDlet extends MIDlet implements SomaActionCallback {

	private GameView gameView;
	private GameCanvas2 game;
	
	
	/**
	 * These three IDs are passed to the ad library only when startApp first creates it; the space
	 * ID goes in as a one-element array.
	 */
	final static public long MY_PUBLISHER_ID = 8772;
	final static public long MY_APPLICATION_ID = 116;
	final static public long MY_SPACE_ID_STANDARD = 154;

	/**
	 * Stays null until the first full startApp run, so destroyApp checks it before calling exit.
	 */
	public SomaLibrary somaLibrary = null;


	public AlviNoMIDlet() {
		// The view is read from the controller's static field only after the canvas is built, and
		// every later lifecycle call uses the value read here.
		game = new GameCanvas2(this);
		gameView = GameController.gameView;
	}

	/**
	 * Returns the platform's single Display for this MIDlet, the same one startApp and
	 * showInstructions use.
	 */
	public Display getDisplay() {
		return Display.getDisplay(this);
	}

	public void startApp() {
		
		// While busy is set, a call to startApp only clears busy and returns, so the drawing and
		// game threads and the ad library setup are skipped.
		if (GameController.busy==true)
		{
			game.setBusy(false);
			return;
		}
				
		// The view is made current before its drawing thread starts and before the game starts.
		Display.getDisplay(this).setCurrent(gameView);
		gameView.startThread();
		game.start();
		
		// Clearing busy lets the controller's sleep loops stop waiting once the game has started.
		GameController.busy = false;
		
		// The null check makes ad setup happen once, so later resumes that get this far reuse the
		// same instance.
		if(somaLibrary == null)
		{
			Display display = Display.getDisplay(this);	
			somaLibrary = SomaLibrary.getInstance(MY_PUBLISHER_ID, MY_APPLICATION_ID , new long[] {MY_SPACE_ID_STANDARD}, display, this, true);
			// Keeps up to five banners cached.
			somaLibrary.setNumberOfCachedBanners(5);
			somaLibrary.setServerLiveMode(true);		
		}
	}

	public void pauseApp() {
		// Pausing only marks the game busy; the drawing thread started in startApp keeps running.
		game.setBusy(true);
	}

	/**
	 * Sets busy, stops the drawing loop and stops the game; the ad library is shut down only
	 * if startApp created it.
	 */
	public void destroyApp(boolean unconditional) {
		game.setBusy(true);
		gameView.stopThread();
		game.stop();  
		if (somaLibrary != null){
			somaLibrary.exit();
		}
	}

	public final void quit() {
		// Cleanup is called directly because notifyDestroyed does not make the platform call
		// destroyApp.
		destroyApp(false);
		notifyDestroyed();
	}

	public final void showInstructions() {
		Alert alert = new Alert("Alien Ambush!",
						"Alien Ambush!\n" +
						"Version 1.0\n\n" +
						"Object:\n" +
						"Destroy as many waves of aliens as you can. " +
						"After two waves of aliens you must refuel your " +
						"ship. To refuel first you must navigate an " +
						"asteroid belt then you must dock with the " +
						"Flag Ship. If you crash in the asteroid field " +
						"refueling will not be performed.\n\n"+
						
						"When ready appears shoot to start playing. " +
						"Move your ship left and right shooting the " +
						"aliens and avoiding their lasers. When you have " +
						"destroyed all the aliens on a screen you will " +
						"fly up to the next screen. The top bar at the bottom of " +
						"the screen tells you how many aliens remain. There is " +
						"one line for each remaining alien.\n\n"+
						
						"The bottom bar at the bottom of the screen tells " +
						"you how much fuel you have left. If you run out of " +
						"fuel you will lose a ship. The number in the upper " +
						"right hand corner of the screen tells you how many " +
						"extra ships are remaining. \n\n"+
						
						"Control:\n" +
						"Pressing the left softkey ( The left key right under the " +
						"screen ) starts the game.\n" +
						"Left/right arrows to move left and right. Up to shoot " +
						"and start stage.\n\n"+
						
						"Scoring:\n" +
						"100 points multiplied by the wave number is awarded " +
						"for each alien destroyed.\n\n"+
						
						"You begin with five ships. You receive an " +
						"additional ship at 20,000 points and every 25,000 points " +
						"thereafter.\n\n"+
						
						"Special Keys:" +
						"# Opens/Closes the Menu.\n" +
						"0 Turns Auto-Fire On/Off\n" +
						"* Rotates through the sound modes. " +
						"Off has no sound anywhere in the game. " +
						"Music plays music during the game but no sound effects. " +
						"Effects plays sound effects during the game but no music.\n\n" +
						
						"Menu:\n" +
						"Pressing the right softkey or the # button will bring " +
						"up the menu.\n" +
						"Press 1 to display these instructions.\n" +
						"Press 2 to Exit the game\n" +
						"Press the right softkey again or the 0 button to close the menu.\n\n\n" +
						
						"Credits:\n\n" +
						"Northwind Play.:\n" +
						"Program:\n" +
						"  Jordan Doe\n\n" +	
						
						"Graphics:\n" +
						"  Pixel Works\n\n" +
						
						"Music:\n" +
						"  Casey Roe\n\n" +
						
						"Testing:\n" +
						"  Taylor Poe\n" +
						"  Morgan Lee\n\n" +
						
						"Special Thanks to:\n" +
						"  Riley Fox\n\n" + 
						
						"Developed by Northwind Play. http://www.northwindplay.example\n\n" +
						
						"Northwind Play is a brand of the Acme Interactive\n\n" +
						
						"Implementation & Software Copyright \u00a9 1993 - 2007 " +
						"Acme Interactive LLC. Northwind Play and its logo " +
						"are trademarks of the Acme Interactive. " +
						"All Rights reserved.\n\n\n" +
						
						"" +
						
						"For more information and more games visit " +
						"http://www.acmeinteractive.example on your computer or " +
						"http://wap.acmeinteractive.example on your phone.",
				null, null);
		// With FOREVER the alert stays up until the user dismisses it, and the display then
		// returns to the screen that was current before it.
		alert.setTimeout(Alert.FOREVER);
		Display.getDisplay(this).setCurrent(alert);
	}


}
