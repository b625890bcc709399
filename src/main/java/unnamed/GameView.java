package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * Game view.
 */
public final class GameView extends GameCanvas implements CommandListener, Runnable
{
    private GameController controller;
    private volatile Thread thread = null;

    public static int screenHeight;
    public static int screenWidth;
    public boolean paused = false;

    /**
     * Constructor for GameView
     * 
     * @param midlet reference to MIDlet
     * @param display reference to display
     */
    public GameView(MIDlet midlet, Display display, GameController controller)
    {
        // Passing false keeps key events reaching keyPressed and keyReleased.
        super(false);
        this.controller = controller;
        setFullScreenMode(true);
        screenHeight = this.getHeight();
        screenWidth = this.getWidth();

        setCommandListener(this);
    }

    /**
     * Starts the drawing thread
     */
    public final synchronized void startThread()
    {
        // A thread that is already set keeps running; only a null field creates and starts one.
        if (thread == null)
        {
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Stops the drawing thread
     */
    public final synchronized void stopThread()
    {
        // Clearing the field makes run leave its loop at its next check, within about one 40 ms
        // frame.
        thread = null;
    }

    /**
     * Redraws a frame every 40 ms until the thread is stopped.
     */
    public final void run()
    {
        Thread thisThread = Thread.currentThread();
        Graphics g = getGraphics();

        try
        {
            // The loop keeps running only while this thread is still the one stored in the field,
            // so a later stop or restart ends the old loop.
            while (thisThread == thread)
            {
                // The size is read again each frame so that size changes are followed.
                screenHeight = this.getHeight();
                screenWidth = this.getWidth();

                drawFrame(g);

                synchronized (this)
                {
                    // This gives at most about 25 frames per second, 1000 / 40, plus drawing time.
                    wait(40);
                }
            }
        }
        catch (InterruptedException e)
        {
        }
    }

    /**
     * Called when screen has to be redrawn
     */
    public final void paint(Graphics g)
    {
        super.paint(g);
    }

    /**
     * Stuff to do to draw frame
     * 
     * @param g graphics object
     */
    private void drawFrame(Graphics g)
    {
        // While paused, the screen is only cleared to black and the controller is not asked to
        // render.
        if (paused)
        {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            flushGraphics();
            return;
        }
        else
        {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // The clip is reset each frame so that a clip left by the previous render does not
            // carry over.
            g.setClip(0, 0, screenWidth, screenHeight);
            controller.render(g);
            flushGraphics();
        }

    }

    /**
     * Pass commands to controller
     * 
     * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command,
     *      javax.microedition.lcdui.Displayable)
     */
    public final void commandAction(Command command, Displayable display)
    {
        controller.handleCommand(command);
    }

    /**
     * Pass key pressed events to controller
     * 
     * @param keyCode the key pressed
     */
    public final void keyPressed(int keyCode)
    {
        controller.handleKeyPressed(keyCode);
    }

    /**
     * Pass key released events to controller
     * 
     * @param keyCode the key released
     */
    public final void keyReleased(int keyCode)
    {
        controller.handleKeyReleased(keyCode);
    }

    public final void showNotify()
    {
        // Full screen is set again every time the canvas is shown.
        this.setFullScreenMode(true);
    }

    public final void hideNotify()
    {

    }
}
