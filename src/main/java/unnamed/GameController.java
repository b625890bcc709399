package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Game controller.
 */
public class GameController {

    public static StateFlag state;
    public static GameView gameView;

    public static int screenHeight;
    public static int screenWidth;
    public static boolean busy = false; // while set, sleep() keeps waiting
    
    /**
     * Handle key press
     * 
     * @param keyCode the key that was pressed
     */
    public void handleKeyPressed(int keyCode)
    {
    }

    /**
     * Handle key release
     * 
     * @param keyCode the key that was released
     */
    public void handleKeyReleased(int keyCode)
    {
    }

    /**
     * Handle command
     * 
     * @param command the command
     */
    public void handleCommand(Command command)
    {
    }

    /**
     * Render graphics
     * 
     * @param g graphics object to render with
     */
    public void render(Graphics g)
    {
    }
    
    /**
     * Deletes the named record store if any record stores exist.
     */
    public static void deleteSaveData(String storeName)
    {
         // listRecordStores returns null when this MIDlet owns no record stores; in that case
         // nothing is deleted.
         if(RecordStore.listRecordStores() != null)
         {
              try
              {
                   // Any failure, such as a missing store name, is swallowed, so the call never
                   // throws.
                   RecordStore.deleteRecordStore(storeName);
              }
              catch (Exception e){}
         }
    }
    
    /**
     * Waits while busy is set, then waits n milliseconds, then waits again while busy is set.
     */
    public final void sleep(int n) {
    	 // Polls busy once a second; if busy never clears, this loop never ends.
    	 while (busy == true)
    	 {
             try {
       			synchronized(this){wait(1000);}}
       			catch (InterruptedException e) {e.printStackTrace();}
         
    	 }
    	 	
		try {
			// An interrupt ends this wait early and is ignored, so the delay can be shorter than
			// n.
			synchronized(this){wait(n);}}
			catch (InterruptedException e) {
			}
			
    	 while (busy == true)
    	 {
             try {
       			synchronized(this){wait(1000);}}
       			catch (InterruptedException e) {e.printStackTrace();}
         
    	 }
    	 	
}
    
    /**
     * Set the paused status of the game view.
     * 
     * @param flag flag to set
     */
    public final void setPaused(boolean flag) {
        // drawFrame checks this flag on every frame, so the change shows up on the next redraw.
        gameView.paused = flag;
        //Wait briefly after setting the flag
        sleep(100);
    }
}
