/*
 * Runs a vertical space shooter on a MIDP canvas. start() launches one game thread whose run()
 * loop calls tick() about every 30 ms, and tick() calls updateGame() unless busy or levelLoading
 * is set; render() draws from the same fields. gameState picks the screen (0 splash, 1 title with
 * a demo formation, 2 play, 4 game over, 5 soft-key setup, 6 ad countdown). Within play, swarmMode
 * and subState pick the normal, swarm or docking stage, and advanceWave() chains these stages
 * together. The key and command handlers mostly set flags such as lastKey, fireRequested,
 * backRequested, paused and submitPending, and several loops on the game thread (setup, pause
 * menu, notice, ad countdown) block while polling those flags. Settings, the best score and the
 * two soft-key codes persist through three record stores that share the recordStore handle.
 */
package unnamed;

import AlviNo.AlviNoMIDlet;
import AlviNo.HOVRLink;

import com.smaato.soma.BannerItem;
import com.smaato.soma.SynchronizationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas2 extends GameController implements Runnable
{

	/**
	 * Posts the best score when the menu confirms a submission; its LastResponse text goes into
	 * the error alert.
	 */
	private HOVRLink hoverLink;
	/**
	 * Banner fetched by showAdScreen or loadBanner; when it is null, drawAdBanner shows adImage
	 * instead.
	 */
	public BannerItem banner = null;
	/**
	 * While true, render adds only the "Downloading data..." line after the scene and returns
	 * before the ad banner, the pause image, the soft-key labels and the toast.
	 */
	public boolean downloading = false;
	/**
	 * Seconds left on the ad screen; showAdScreen counts it down and drawAdBanner prints it while
	 * it is above zero.
	 */
	public int countdown = 0;
	public boolean adActive = false;
	private Image adImage;
	/**
	 * While true, render keeps the stars and background but skips the ship, shots, enemies, HUD
	 * and meters.
	 */
	public boolean showingAd = false;
	/**
	 * accepted and quitRequested are set by handleCommand from the notice alert; showEulaNotice
	 * spins until one of them turns true.
	 */
	public boolean quitRequested = false;
	public boolean accepted = false;
	private Command acceptCommand;
	private Command quitCommand;
	/**
	 * Persisted as the first character of the settings record.
	 */
	private boolean eulaAccepted = false;
	/**
	 * Set when a normal wave's last enemy dies, so render overlays the fetched banner on the play
	 * field; cleared when the swarm stage ends.
	 */
	private boolean waveCleared = false;
	
	private Image fuelImage;
	private Image alienImage;
	private Image alienBitImage;
	private Image fuelBitGreenImage;
	private Image fuelBitYellowImage;
	private Image fuelBitRedImage;
	private Image numbersImage;
	private Image highScoreImage;
	private Image copyrightImage;
	private Image menuImage;
	private Image sendToHovrImage;

	private Command resetSetupCommand;
	private Command resetHighScoreCommand;
	private Command cancelCommand;

	/**
	 * toastUntil is an absolute time in milliseconds and zero means no toast; render clears both
	 * fields on the first frame after the deadline.
	 */
	private String toastText = "";
	private long toastUntil = 0;
	
	private static int shotCount;												// player bullets
	private static int shotSpeed;												// speed player bullets move
	private static int shotCooldownMax;									// time between bullets
	private static int enemyShotCount;										// enemy bullets
	private static int enemyShotSpeed;										// speed enemy bullets move
	private static int starCount;												// star count
	
	private final AlviNoMIDlet midlet;

	/**
	 * Screen state shared as a static: 0 splash, 1 title, 2 play, 4 game over, 5 setup, 6 ad
	 * screen.
	 */
	private static int gameState = 0;
	/**
	 * Set only inside startWave, so tick skips updates and render paints a black screen while a
	 * stage loads.
	 */
	private static boolean levelLoading = false;
	
	private int bottomY;

	private Image titleImage;
	private Image logoImage;
	private Image readyImage;
	private Image smallIconImage;
	private Image gameOverImage;
	private Image backgrounds[] = new Image[4];
	/**
	 * Slots 0-1 hold the idle frames, 2-3 banking left, 4-5 banking right, and 6-13 the eight
	 * explosion frames; shipFrame plus explosionFrame picks one.
	 */
	private Image shipImages[] = new Image[15];

	private int shipRestY;
	private int shipX;
	private int shipY;
	private int shipFrame;
	/**
	 * shipState: 0 idle, 1 moving left, 2 moving right, 3 flying in, 4 wave cleared, 5 exploding,
	 * 6 waiting for a key on the ready screen.
	 */
	private int shipState;
	private int frameCounter;
	private int fuel;
	private int fuelTimer;
	private int stateTimer;
	/**
	 * Doubles as the 0/1 blink phase while the ship is alive and as the 6-13 explosion frame
	 * offset while shipState is 5.
	 */
	private static int explosionFrame = 0;

	/**
	 * Filled per stage by spawnWave, as is explosionImages; frames from an earlier stage stay in
	 * any slots the current stage does not load.
	 */
	private Image enemyImages[] = new Image[10];
	private Image explosionImages[] = new Image[15];

	/**
	 * Parallel arrays for 20 enemy slots. enemyState is 0 for empty, 1 for alive and 3 for
	 * exploding, in which case enemyFrame indexes explosionImages instead of enemyImages.
	 */
	private int enemyX[] = new int[20];
	private int enemyY[] = new int[20];
	private int enemyState[] = new int[20];
	private int enemyFrame[] = new int[20];
	private int enemySpeed[] = new int[20];
	private int enemyFrameCount;
	/**
	 * animTick counts down from animTickMax and frames advance on the update where it reads 0, so
	 * with animTickMax 3 a frame lasts four updates.
	 */
	private int animTick;
	private int animTickMax;
	/**
	 * Counts down once per updateEnemies; while it is above zero, the formations of patterns one,
	 * three and six and the flagship slide down one pixel per update.
	 */
	private int introTimer;
	private int explosionFrameCount;
	private int enemyFireCooldown;
	/**
	 * Horizontal and vertical distances the movement patterns subtract or add when an enemy runs
	 * past its bound, so that it re-enters from the other side.
	 */
	private int wrapWidth;
	private int wrapHeight;
	private int enemyShotX[];
	private int enemyShotY[];
	private int enemyShotActive[];
	/**
	 * In the swarm stage, one unit of waveCount is spent each time this runs out (every 50
	 * updates).
	 */
	private int dropTimer;
	
	/**
	 * subState: 0 for the normal or swarm stage, 1 docking approach, 2 fuel cashed in for points,
	 * 3 refuelling, 4 flagship leaving.
	 */
	private boolean swarmMode;
	private int subState;
	/**
	 * swayDirection and swayOffset drive the bob of patterns three, five and six; the layouts seed
	 * them.
	 */
	private boolean swayDirection;
	private int swayOffset;
	/**
	 * Formation type 1-8 chosen by spawnWave; updateEnemies uses it to pick the movement pattern.
	 */
	private int levelType;

	/**
	 * Ends the run() loop at its next check.
	 */
	public boolean exitRequested = false;

	/**
	 * Updates left before another player shot may start; fireShot sets it to shotCooldownMax.
	 */
	private int shotCooldown;
	private int shotX[];
	private int shotY[];
	private boolean shotActive[];

	private int starX[];
	private int starY[];
	private int starSpeed[];
	private int starBrightness[];

	public NumberDisplay points;
	public NumberDisplay bestScore;
	public NumberDisplay lives;

	private int level;

	private int waveCount;

	private int bgX;
	private int bgY;
	private int bgIndex;

	/**
	 * The title-screen demo swaps its formation when this reaches zero; 600 updates is about 18
	 * seconds at 30 ms each.
	 */
	private int levelTimer;
	/**
	 * Previous demo formation, so that the next pick differs from it.
	 */
	private int lastLevel;

	private boolean musicOn;
	private boolean autoFire;
	private boolean vibrateOn;
	private boolean hintsOn;

	public Font font;

	/**
	 * Handle opened by openSettingsStore, or directly for the key stores; readRecord and
	 * writeRecord act on whichever store it currently points to.
	 */
	private RecordStore recordStore = null;
	
	/**
	 * Set after loadBanner so that run() restarts its frame timer instead of counting the fetch
	 * time.
	 */
	public boolean bannerLoaded;

	/**
	 * run() keeps looping only while this still equals its own thread, so stop() ends the loop by
	 * clearing it.
	 */
	private volatile Thread gameThread = null;

	/**
	 * Raw key codes of the left and right soft keys; zero means not set, and a zero leftKeyCode
	 * makes the splash run setup.
	 */
	public int leftKeyCode = 0;
	public int rightKeyCode = 0;
	private boolean inSetup = false;
	private String leftLabel = "";
	private String rightLabel = "";
	/**
	 * Setup page: 1 waits for the left key and 2 for the right key; render's sound texts cover
	 * 3-5.
	 */
	private int setupStep = 0;
	/**
	 * Set by the left soft key while the menu is open; updateGame posts the best score on its next
	 * pass.
	 */
	private boolean submitPending = false;

	private boolean fireRequested = false;
	private boolean backRequested = false;
	private int lastKey = 0;
	private boolean initialized = false;
	private boolean menuOpen = false;
	private boolean paused = false;

	public int textX;
	public int textY;
	public int charIndex;
	public char currentChar;
	public int textWidth = 0;

	/**
	 * The screen size is copied from the view here, and again when the game loads.
	 */
	public GameCanvas2(AlviNoMIDlet midlet)
	{
		this.midlet = midlet;
		gameView = new GameView(midlet, Display.getDisplay(midlet), this);
		busy = false;
		screenHeight = gameView.screenHeight;
		screenWidth = gameView.screenWidth;
		state = new StateFlag();
		
		// Defaults until loadSettings, called from initGame, reads the stored values.
		musicOn = true;
		vibrateOn = true;
		hintsOn = true;
	}

	/**
	 * Called lazily by the first updateGame on the game thread, so image loading and record-store
	 * reads happen there and not in the constructor. render draws nothing until initialized is set
	 * at the end.
	 */
	private void initGame()
	{
		acceptCommand = new Command("I Accept", Command.OK, 2);
		quitCommand = new Command("Quit", Command.CANCEL, 1);
		screenHeight = gameView.screenHeight;
		screenWidth = gameView.screenWidth;
		// The star arrays filled below are allocated by initArrays, so it must come first.
		initArrays();
		loadImages();
		for (int i = 0; i < starCount; i++)
		{
			// Each star keeps this gray level for its whole life; updateStars resets only its
			// position and speed.
			starBrightness[i] = RandomUtil.randomInt(150) + 100;
			starX[i] = RandomUtil.randomInt(screenWidth);
			starY[i] = RandomUtil.randomInt(10) - 15;
			starSpeed[i] = RandomUtil.randomInt(4) + 1;
		}
		// All stars start just above the top edge, so running 300 updates now spreads them over
		// the screen before the first frame.
		for (int i2 = 0; i2 < 300; i2++)
		{
			updateStars();
		}
		// The splash stays for 150 updates, about 4.5 seconds at the 30 ms frame target, before
		// updateGame moves on.
		gameState = 0;
		stateTimer = 150;
		autoFire = false;
		points = new NumberDisplay(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		bestScore = new NumberDisplay(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		lives = new NumberDisplay(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		bestScore.setValue(0);
		autoFire = false;
		// Must follow the NumberDisplay creation because loadSettings writes bestScore.
		loadSettings();
		// Sound follows the stored music flag.
		state.enabled = musicOn;
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		// The baseline of the bottom text row.
		bottomY = (screenHeight - 1) - font.getHeight();
		// Starting below the screen makes the first scrollBackground call pick a random image and
		// position.
		bgY = screenHeight + 50;
		lastLevel = 0;
		hoverLink = new HOVRLink();
		hoverLink.Init();
		resetSetupCommand = new Command("Yes", Command.OK, 2);
		resetHighScoreCommand = new Command("Yes", Command.OK, 2);
		cancelCommand = new Command("No", Command.CANCEL, 1);
		// Set last, because render and updateGame both check it before doing anything else.
		initialized = true;
	}

	/**
	 * Blocks the game thread for the whole ad. It fetches a banner, then counts countdown down
	 * once per second, sleeping 10 ms at a time while it keeps the stars and background moving so
	 * that render still animates. fireRequested, raised by the left soft key, acts on the banner
	 * (or opens the upgrade page when none came back), saves settings and quits the MIDlet.
	 */
	private void showAdScreen()
	{
		leftLabel = "";
		rightLabel = "";
		showingAd = true;
		countdown = 15;
		downloading = true;
		banner = null;
		gameState = 6;
		setPaused(false);
		// Denied access or an IO failure quits the MIDlet and ends the loop through exitRequested;
		// any other failure falls through with banner null to the fallback screen.
		try {
			banner = this.midlet.somaLibrary.getBanner(AlviNoMIDlet.MY_SPACE_ID_STANDARD);
		} catch (SynchronizationException exception) {
			downloading = false;
			exception.printStackTrace();
			if (exception.getReason() == SynchronizationException.REASON_ACCESS_NOT_ALLOWED_BY_USER 
			|| exception.getReason() == SynchronizationException.REASON_IO ) {
				this.midlet.quit();
				exitRequested = true;
				return;
			}
		}
		if (banner != null) {
			if (!adActive) gameState = 6;
			// Clears keys so that a press made before the ad cannot trigger the banner action.
			clearKeys();
			Command command = banner.getCommand();
			// The left soft-key label shows the banner's own command text.
			leftLabel = command.getLabel();
			rightLabel = "";
			downloading = false;
			// With countdown at 15, this runs fifteen one-second waits.
			while (countdown > 0) {
				long tempTime = System.currentTimeMillis() + 1000;
				while (tempTime > System.currentTimeMillis()) {
					sleep(10);
					updateStars();
					scrollBackground();
					if (fireRequested) {
						saveSettings();
						this.midlet.somaLibrary.handleBannerAction(banner);
						this.midlet.quit();
						clearKeys();
						// Leaves only the current one-second wait; clearKeys has reset
						// fireRequested, so later seconds do not repeat the action.
						break;
					}
				}
				countdown--;
			}
		} else {
			if (!adActive) gameState = 6;
			clearKeys();
			// Without a banner, the left key offers the upgrade page instead.
			leftLabel = "Upgrade Now";
			rightLabel = "";
			downloading = false;
			while (countdown > 0) {
				long tempTime = System.currentTimeMillis() + 1000;
				while (tempTime > System.currentTimeMillis()) {
					sleep(10);
					updateStars();
					scrollBackground();
					if (fireRequested) {
						saveSettings();
						try {
							this.midlet.platformRequest("http://wap.arcadehouse.example");
						} catch (ConnectionNotFoundException exception) {
							exception.printStackTrace();
						}
						this.midlet.quit();
						clearKeys();
						break;
					}
				}
				countdown --;
			}
		}
		showingAd = false;
	}

	/**
	 * Fetches a banner the same way showAdScreen does but without the countdown screen.
	 * enemyDestroyed calls it when a normal wave is cleared, and render then overlays the banner
	 * while the ship flies off.
	 */
	private void loadBanner() {
		leftLabel = "";
		rightLabel = "";
		downloading = true;
		banner = null;
		setPaused(false);
		try {
			banner = this.midlet.somaLibrary.getBanner(AlviNoMIDlet.MY_SPACE_ID_STANDARD);
		} catch (SynchronizationException exception) {
			downloading = false;
			exception.printStackTrace();
			if (exception.getReason() == SynchronizationException.REASON_ACCESS_NOT_ALLOWED_BY_USER 
			|| exception.getReason() == SynchronizationException.REASON_IO ) {
				this.midlet.quit();
				exitRequested = true;
				return;
			}
		}
		if (banner != null) {
			clearKeys();
			Command command = banner.getCommand();
			leftLabel = command.getLabel();
			rightLabel = "";
			downloading = false;
		}
		// Tells run() that the fetch may have taken longer than a frame, so it restarts its timer.
		bannerLoaded = true;
	}

	/**
	 * One update step. While the game is busy or a level is loading, it waits up to 300 ms on this
	 * object's monitor instead of updating; a notify on this object ends the wait early, and any
	 * exception from the wait is ignored.
	 */
	private void tick()
	{
		if (busy || levelLoading)
		{
			try
			{
				synchronized (this)
				{
					wait(300);
				}
			}
			catch (Exception exception)
			{
			}
		}
		else
		{
			updateGame();
		}
	}

	/**
	 * Receives the commands of the alerts built in showPauseMenu and showEulaNotice. The checks
	 * are separate ifs, but each command is its own object created in initGame, so a given command
	 * matches at most one branch.
	 */
	public final void handleCommand(Command command) {
		if (command == resetSetupCommand) {
			// A zero left key makes the next splash run setup, which is why the MIDlet quits right
			// after saving.
			leftKeyCode = 0;
			saveSettings();
			this.midlet.quit();
		}
		if (command == resetHighScoreCommand) {
			// Setting 0 and saving replaces the stored best score, and the display then returns to
			// the game view.
			bestScore.setValue(0);
			saveSettings();
			Display.getDisplay(this.midlet).setCurrent(gameView);
		}
		if (command == cancelCommand) {
			Display.getDisplay(this.midlet).setCurrent(gameView);
		}
		if (command == acceptCommand) {
			// accepted releases showEulaNotice's wait; eulaAccepted is saved so that the notice is
			// skipped on later launches.
			accepted = true;
			eulaAccepted = true;
			saveSettings();
			Display.getDisplay(this.midlet).setCurrent(gameView);
		} 
		if (command == quitCommand) {
			quitRequested = true;
			Display.getDisplay(this.midlet).setCurrent(gameView);
		}
	}

	/**
	 * Turns a press into state that the game thread acts on. Soft keys are compared with the
	 * stored raw codes before any movement or fire check, and both soft-key branches always
	 * return, so a soft key never moves the ship.
	 */
	public final void handleKeyPressed(int key)
	{
		gameView.getGameAction(key);
		// Presses during the splash are dropped.
		if (gameState == 0) return;
		lastKey = key;
		// During setup steps 1 and 2 only lastKey is recorded; runSetup polls it to learn the
		// soft-key codes.
		if (inSetup) {
			if (setupStep <= 2) {
				lastKey = key;
				return;
			} else {
				if (key == leftKeyCode) {
					fireRequested = true;
					return;
				} else if (key == rightKeyCode) {
					backRequested = true;
					return;
				}
			}
		}
		// Left soft key: on the title it starts a game; with the menu open it closes the menu and
		// asks updateGame to post the score; otherwise it counts as fire.
		if (key == leftKeyCode) {
			if (gameState == 1) {
				startGame();
				return;
			} else {
				if (menuOpen) {
					menuOpen = false;
					leftLabel = "";
					rightLabel = "Menu";
					lastKey = 0;
					submitPending = true;
					return;
				} else {
					fireRequested = true;
					return;
				}
			}
		} else if (key == rightKeyCode) {
			// Right soft key: it closes the menu if open, pauses when its label reads "Menu", and
			// otherwise raises backRequested, which is how the pause menu's Cancel label leaves
			// showPauseMenu.
			if (menuOpen) {
				menuOpen = false;
				leftLabel = "";
				rightLabel = "Menu";
				lastKey = 0;
				return;
			} else {
				if (rightLabel == "Menu" && !paused) {
					paused = true;
					return;
				}
				backRequested = true;
				return;
			}
		}
		// While paused, the press has already been stored in lastKey above, and showPauseMenu
		// polls it for its numbered choices; nothing else reacts.
		if (paused) {
			return;
		}
		// Key 0 toggles auto-fire and shows a two-second toast; it returns early so that 0 never
		// reaches the movement checks.
		if (key == Canvas.KEY_NUM0) {
			autoFire = !autoFire;
			if (autoFire) {
				toastText = "Auto-Fire: On";
			} else {
				toastText = "Auto-Fire: Off";
			}
			toastUntil = System.currentTimeMillis() + 2000;
			return;
		}
		// On the title, a fire key starts a game just as the left soft key does.
		if (gameState == 1)
		{
			if (isFireKey(key))
			{
				startGame();
				gameState = 2;
			}
			if (key == Canvas.KEY_POUND)
			{
				paused = true;
				return;
			}
		}
		else
		{
			if (key == Canvas.KEY_POUND)
			{
				paused = true;
				return;
			}
			// On the ready screen, any key ends the wait and gives the player control.
			if (shipState == 6)
			{
				shipState = 0;
				setBusy(true);
				setBusy(false);
				return;
			}
			// Direction is taken only from the idle or wave-cleared state, so a direction press
			// during fly-in, an explosion or an existing move is ignored.
			if (shipState == 0 || shipState == 4)
			{
				if (isLeftKey(key))
				{
					shipFrame = 2;
					shipState = 1;
				}
				else if (isRightKey(key))
				{
					shipFrame = 4;
					shipState = 2;
				}
			}
			// Manual fire needs a controllable ship and subState 0; the docking stage does not
			// allow shots.
			if ((shipState == 0 || shipState == 1 || shipState == 2) && isFireKey(key) && subState == 0)
			{
				fireShot();
			}
		}
	
	}

	/**
	 * Releasing a fire key leaves movement alone; releasing any other key stops a left or right
	 * move and restores the idle frame.
	 */
	public final void handleKeyReleased(int keyCode)
	{
		if (isFireKey(keyCode))
		{
			return;
		}
		if (shipState == 1 || shipState == 2)
		{
			shipFrame = 0;
			shipState = 0;
		}
	}

	/**
	 * Picks one of the four background images and places it fully above the screen, up to one
	 * extra screen height higher, so that it drifts in after a random delay.
	 */
	private void resetBackground()
	{
		bgIndex = RandomUtil.randomInt(4);
		bgX = RandomUtil.randomInt(screenWidth - backgrounds[bgIndex].getWidth());
		bgY = 0 - backgrounds[bgIndex].getHeight() - RandomUtil.randomInt(screenHeight);
	}

	/**
	 * Moves the background one pixel down per call; once its top passes the bottom edge, a new one
	 * is chosen.
	 */
	private void scrollBackground()
	{
		bgY++;
		if (bgY > screenHeight)
		{
			resetBackground();
		}
	}

	private void initArrays()
	{
		// Four player shots may be in flight at once, each moving five pixels per update, with at
		// least twelve updates between shots.
		shotCount = 4;
		shotSpeed = 5;
		shotCooldownMax = 12;
		enemyShotCount = 4;
		enemyShotSpeed = 4;
		starCount = 45;
		shotX = new int[shotCount];
		shotY = new int[shotCount];
		shotActive = new boolean[shotCount];
		// one slot more for the fifth enemy shot that spawnWave allows beyond level 8
		enemyShotX = new int[enemyShotCount + 1];
		enemyShotY = new int[enemyShotCount + 1];
		enemyShotActive = new int[enemyShotCount + 1];
		starX = new int[starCount];
		starY = new int[starCount];
		starSpeed = new int[starCount];
		starBrightness = new int[starCount];
	}

	/**
	 * Fills slots 0-3 for the docking stage; layoutFlagship gives piece 0 frame 0, piece 1 frame
	 * 2, piece 2 frame 1 and piece 3 frame 3. A failed load leaves earlier images in place.
	 */
	private void loadFlagshipImages()
	{
		try
		{
			enemyImages[0] = Image.createImage("/flagship.png");
			enemyImages[1] = Image.createImage("/fslefthook.png");
			enemyImages[2] = Image.createImage("/fsnose.png");
			enemyImages[3] = Image.createImage("/fsrighthook.png");
		}
		catch (IOException exception)
		{
		}
	}

	/**
	 * Swarm rocks use three frames and a fifteen-frame explosion.
	 */
	private void loadHazardImages()
	{
		loadSpriteSheets(3, "nrock", 15, "nex");
	}

	/**
	 * Loads files named "/" plus the prefix plus 1..n plus ".png" into the enemy and explosion
	 * slots. The counts are stored before loading, so they hold even if a load fails, and an
	 * IOException silently stops the remaining loads. Each caller keeps enemyFrames within the 10
	 * enemy slots and explosionFrames within the 15 explosion slots.
	 */
	private void loadSpriteSheets(int enemyFrames, String enemyPrefix, int explosionFrames, String explosionPrefix)
	{
		enemyFrameCount = enemyFrames;
		explosionFrameCount = explosionFrames;
		try
		{
			for (int i = 0; i < enemyFrames; i++)
			{
				enemyImages[i] = Image.createImage("/" + enemyPrefix + (i + 1) + ".png");
			}
			for (int i2 = 0; i2 < explosionFrames; i2++)
			{
				explosionImages[i2] = Image.createImage("/" + explosionPrefix + (i2 + 1) + ".png");
			}
		}
		catch (IOException exception)
		{
		}
	}

	private void loadImages()
	{
		try
		{
			gameOverImage = Image.createImage("/GameOver.png");
			logoImage = Image.createImage("/SGNGames.png");
			titleImage = Image.createImage("/aatitle.png");
			readyImage = Image.createImage("/ready.png");
			smallIconImage = Image.createImage("/smallicon.png");
			// Two frames each for idle, left and right; the loop below then fills slots 6-13 with
			// the eight explosion frames.
			for (int i = 0; i < 2; i++)
			{
				shipImages[i] = Image.createImage("/Ship" + (i + 1) + ".png");
				shipImages[2 + i] = Image.createImage("/ShipL" + (i + 1) + ".png");
				shipImages[4 + i] = Image.createImage("/ShipR" + (i + 1) + ".png");
			}
			for (int i2 = 1; i2 < 9; i2++)
			{
				shipImages[5 + i2] = Image.createImage("/Sex" + i2 + ".png");
			}
			for (int i3 = 0; i3 < 4; i3++)
			{
				backgrounds[i3] = Image.createImage("/bkg" + (i3 + 1) + ".png");
			}
		}
		catch (IOException exception)
		{
			titleImage = null;
		}
		// This second group loads separately, so a failure here leaves the images above untouched.
		try
		{
			fuelImage = Image.createImage("/fuel.png");
			alienImage = Image.createImage("/aliens.png");
			alienBitImage = Image.createImage("/alienbit.png");
			fuelBitGreenImage = Image.createImage("/fuelbitgreen.png");
			fuelBitYellowImage = Image.createImage("/fuelbityellow.png");
			fuelBitRedImage = Image.createImage("/fuelbitred.png");
			numbersImage = Image.createImage("/numbers.png");
			highScoreImage = Image.createImage("/highscore.png");
			copyrightImage = Image.createImage("/copyright.png");
			menuImage = Image.createImage("/menu.png");
			adImage = Image.createImage("/GoSGNAd.png");
			sendToHovrImage = Image.createImage("/sendtohovr.png");
		}
		catch (IOException exception)
		{
			exception.printStackTrace();
		}
	}

	/**
	 * Burns one fuel unit every 200 updates while the ship is controllable and not docked for
	 * refuelling. A full tank of 25 lasts 5000 updates, about 150 seconds at 30 ms each, and
	 * reaching zero blows up the ship.
	 */
	private void drainFuel()
	{
		if (shipState != 0 && shipState != 1 && shipState != 2)
		{
			return;
		}
		if (subState == 3 || subState == 2)
		{
			return;
		}
		fuelTimer--;
		if (fuelTimer == 0)
		{
			fuel--;
			fuelTimer = 200;
			if (fuel == 0)
			{
				playerExplodes();
			}
		}
	}

	private void showMenu()
	{
		gameState = 1;
		// A level of -1 makes updateGame's title branch lay out a demo formation on the next
		// update instead of waiting out levelTimer.
		level = -1;
		clearEnemyStates();
		leftLabel = "Play";
		rightLabel = "Menu";
	}

	private void clearEnemyStates()
	{
		for (int i = 0; i < 20; i++)
		{
			enemyState[i] = 0;
		}
		shipX = 200;
		shipY = 200;
	}

	/**
	 * One update of whatever screen gameState selects, synchronized on this object like the waits
	 * in tick and run. Several branches block for long periods (the notice, pause menu, setup and
	 * ad screen), and no other update runs during them.
	 */
	private synchronized void updateGame()
	{
		// The first call loads everything; a refused notice quits the MIDlet.
		if (!initialized) {
			initGame();
			if (!eulaAccepted) {
				if (!showEulaNotice()) {
					this.midlet.quit(); return;
				} 
			}
		}
		// showPauseMenu blocks until the menu is left and then clears paused itself.
		if (paused)
		{
			showPauseMenu();
			return;
		}
		// Posting happens here on the game thread; the result alert replaces the canvas until the
		// player dismisses it.
		if (submitPending)
		{
			submitPending = false;
			boolean status = hoverLink.PostHighScore(bestScore.value);
			if (status) {
				Alert msg = new Alert("HOVR High Scores", "Your high score of " + bestScore.text + " was sent to HOVR.", null, null);
				msg.setTimeout(Alert.FOREVER);
				Display.getDisplay(midlet).setCurrent(msg);
			} else {
				Alert msg = new Alert("HOVR High Scores", "There was an error posting your high score. Error:" + hoverLink.LastResponse, null, null);
				msg.setTimeout(Alert.FOREVER);
				Display.getDisplay(midlet).setCurrent(msg);
			}
			lastKey = 0;
			clearKeys();
			return;
		}
		// After game over, shots and enemies keep moving while stateTimer counts 300 updates down,
		// and then the ad screen and the title follow. The menuOpen return holds the countdown
		// while the menu is open.
		if (gameState == 4)
		{
			updatePlayerShots();
			updateEnemyShots();
			updateEnemies();
			if (menuOpen) return;
			stateTimer--;
			if (stateTimer == 0)
			{
					swarmMode = false;
					subState = 0;
					// Player shots are cleared before the ad and title screens.
					for (int i = 0; i < shotCount; i++)
					{
						shotActive[i] = false;
					}
					showAdScreen();
					showMenu();
			}
		}
		// From the splash, setup runs first when no left soft-key code is stored, then the ad
		// screen and then the title.
		if (gameState == 0)
		{
			stateTimer--;
			if (stateTimer == 0)
			{
				if (leftKeyCode == 0) {
					gameState = 5;
					runSetup();
					saveSettings();
				}
				showAdScreen();
				showMenu();
			}
		}
		else
		{
			// Stars and background move on every screen except the splash.
			updateStars();
			scrollBackground();
			// Once waveCount reaches zero in play, after a cleared wave or a finished docking, the
			// scroll runs three times as fast while the ship flies off.
			if (gameState == 2 && waveCount == 0)
			{
				scrollBackground();
				scrollBackground();
				updateStars();
				updateStars();
			}
		}
		// The title screen runs a demo: it swaps in a new formation every 600 updates, or right
		// away after showMenu set level to -1, and redraws level while it equals lastLevel.
		if (gameState == 1)
		{
			levelTimer--;
			if (level < 0 || levelTimer == 0)
			{
				clearEnemyStates();
				while (level == lastLevel) {
					level = RandomUtil.randomInt(8) + 1;
				}
				lastLevel = level;
				levelTimer = 25 * 24;
				spawnWave();
			}
			updateEnemyShots();
			updateEnemies();
		}
		// Auto-fire needs enemies left (or the swarm), subState 0, a controllable ship, and in the
		// swarm the ship at its rest height.
		if (gameState == 2)
		{
			if (autoFire)
			{
				if (waveCount > 0 || swarmMode)
				{
					if (subState == 0)
					{
						if ((shipState == 0 || shipState == 1 || shipState == 2) && (swarmMode && shipY == shipRestY || !swarmMode))
						{
							fireShot();
						}
					}
				}
			}
			// Fuel is checked before the ship update, so an empty tank starts the explosion within
			// the same update.
			drainFuel();
			updatePlayer();
			updatePlayerShots();
			updateEnemyShots();
			updateEnemies();
		}
	}

	private void drawTitle(Graphics graphics)
	{
		// Centered horizontally, with its top a third of the way down to the label row.
		int tx = (screenWidth - titleImage.getWidth()) / 2;
		graphics.drawImage(titleImage, tx, bottomY / 3, 0);
	}

	private void drawHud(Graphics graphics)
	{
		// The label image sits partly off the left edge, and the current score is drawn in digits
		// under it.
		graphics.drawImage(highScoreImage, -23, 1, 0);
		drawDigits(graphics, 1, highScoreImage.getHeight() + 1, points.text);
		// The best score, right-aligned using measureText's 8 pixels per character, shows only on
		// the title and game-over screens.
		if (gameState == 1 || gameState == 4)
		{
			drawDigits(graphics, screenWidth - measureText(bestScore.text) - 4, highScoreImage.getHeight() + 1, bestScore.text);
			int sx = screenWidth - 1 - highScoreImage.getWidth();
			graphics.drawImage(highScoreImage, sx, 2, 0);
		}
		// Lives and their icon show only during play, right-aligned at the top.
		if (gameState != 2)
		{
			return;
		}
		int lx = screenWidth - measureText(lives.text) - 2;
		drawDigits(graphics, lx, 3, lives.text);
		int iconX = lx - 2 - smallIconImage.getWidth();
		graphics.drawImage(smallIconImage, iconX, 2, 0);
	}

	/**
	 * Alive enemies are drawn only inside a window reaching 20 pixels above and 30 pixels left of
	 * the screen when subState is 0; during docking the flagship pieces are drawn wherever they
	 * are. Exploding enemies use explosionImages within the same window.
	 */
	private void drawEnemies(Graphics graphics)
	{
		for (int i = 0; i < 20; i++)
		{
			if (enemyState[i] == 1)
			{
				if (subState == 0 && enemyY[i] + 20 > 0 && enemyY[i] < screenHeight && enemyX[i] >= -30 && enemyX[i] < screenWidth)
				{
					graphics.drawImage(enemyImages[enemyFrame[i]], enemyX[i], enemyY[i], 0);
				}
				else if (subState != 0)
				{
					graphics.drawImage(enemyImages[enemyFrame[i]], enemyX[i], enemyY[i], 0);
				}
			}
			else if (enemyState[i] == 3 && enemyY[i] + 20 > 0 && enemyY[i] < screenHeight && enemyX[i] >= -30 && enemyX[i] < screenWidth)
			{
				graphics.drawImage(explosionImages[enemyFrame[i]], enemyX[i], enemyY[i], 0);
			}
		}
	}

	private void drawShip(Graphics graphics)
	{
		// the ship blinks while it flies in or waits to start
		if (shipState == 6 || shipState == 3)
		{
			if (explosionFrame == 1)
			{
				return;
			}
		}
		graphics.drawImage(shipImages[shipFrame + explosionFrame], shipX, shipY, 0);
	}

	/**
	 * This is ignored while already playing. It resets the run: 4 lives, a full tank, level 1, and
	 * this run's points cleared.
	 */
	private void startGame()
	{
		if (gameState == 2)
		{
			return;
		}
		saveSettings();
		leftLabel = "";
		rightLabel = "Menu";
		lives.setValue(4);
		// The ship's bottom edge rests 15 pixels above bottomY.
		shipRestY = (bottomY - shipImages[0].getHeight()) - 15;
		shipX = screenWidth / 2 - 5;
		points.reset();
		level = 1;
		waveCount = 0;
		fuel = 25;
		fuelTimer = 200;
		swarmMode = false;
		subState = 0;
		// startWave spawns the first formation and flies the ship in from 30 pixels below its rest
		// line.
		startWave();
		gameState = 2;
	}

	private void updateStars()
	{
		for (int i = 0; i < starCount; i++)
		{
			// A star that passes the bottom returns just above the top with a new x and speed; its
			// brightness stays.
			starY[i] += starSpeed[i];
			if (starY[i] > screenHeight)
			{
				starX[i] = RandomUtil.randomInt(screenWidth);
				starY[i] = RandomUtil.randomInt(10) - 15;
				starSpeed[i] = RandomUtil.randomInt(4) + 1;
			}
		}
	}

	private void drawStars(Graphics graphics)
	{
		for (int i = 0; i < starCount; i++)
		{
			// Stars still above the top are skipped; each visible star is a one-pixel line in its
			// own gray.
			if (starY[i] >= 0)
			{
				graphics.setColor(starBrightness[i], starBrightness[i], starBrightness[i]);
				graphics.drawLine(starX[i], starY[i], starX[i], starY[i]);
			}
		}
	}

	/**
	 * The LEFT game action or keys 1/4/7. It sets shipState 1, which moves the ship left.
	 */
	private static boolean isLeftKey(int keyCode)
	{
		int gameAction = gameView.getGameAction(keyCode);
		if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.KEY_NUM7)
		{
			return true;
		}
		return false;
	}

	private static boolean isRightKey(int keyCode)
	{
		// Mirrors isLeftKey: the RIGHT action or keys 3, 6 and 9 move right.
		int gameAction = gameView.getGameAction(keyCode);
		if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM3 || keyCode == Canvas.KEY_NUM6 || keyCode == Canvas.KEY_NUM9)
		{
			return true;
		}
		return false;
	}

	private static boolean isFireKey(int keyCode)
	{
		// UP counts as fire along with FIRE and keys 2, 5 and 8.
		int gameAction = gameView.getGameAction(keyCode);
		if (gameAction == Canvas.FIRE || gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.KEY_NUM8)
		{
			return true;
		}
		return false;
	}

	/**
	 * Starts a player shot in the first free slot. While the cooldown runs, or with all four slots
	 * busy, the press is ignored and the cooldown is not restarted.
	 */
	private void fireShot()
	{
		if (shotCooldown != 0)
		{
			return;
		}
		int index = -1;
		for (int i = 0; i < shotCount; i++)
		{
			if (!shotActive[i])
			{
				index = i;
				break;
			}
		}
		if (index == -1)
		{
			return;
		}
		shotCooldown = shotCooldownMax;
		shotActive[index] = true;
		// The shot starts at the horizontal center of the current ship image, at its top edge.
		shotX[index] = shipX + shipImages[shipFrame + explosionFrame].getWidth() / 2;
		shotY[index] = shipY;
	}

	/**
	 * This lays out the four docking-stage pieces relative to piece 0, which starts introTimer
	 * (100) pixels above the screen. The offsets place them to match the hit boxes tested in
	 * updateDocking.
	 */
	private void layoutFlagship()
	{
		// Zero frame counts and animTickMax 0: moveFlagship does not animate these pieces.
		enemyFrameCount = 0;
		animTickMax = 0;
		animTick = animTickMax;
		// waveCount 20 keeps updatePlayer's fly-off from starting until updateDocking sets it to 0
		// in subState 4.
		waveCount = 20;
		explosionFrameCount = 0;
		introTimer = 100;
		wrapHeight = bottomY;
		dropTimer = 50;
		enemyX[0] = RandomUtil.randomInt(screenWidth - enemyImages[0].getWidth());
		enemyY[0] = 0 - introTimer;
		enemyFrame[0] = 0;
		enemyState[0] = 1;
		// With enemyX[0] at 50, the other pieces sit at x 93, 82 and 108, and pieces 2 and 3 sit
		// 64 pixels below piece 0.
		enemyX[1] = enemyX[0] + 43;
		enemyY[1] = enemyY[0] + enemyImages[0].getHeight();
		enemyFrame[1] = 2;
		enemyState[1] = 1;
		enemyX[2] = enemyX[0] + 32;
		enemyY[2] = enemyY[0] + 64;
		enemyFrame[2] = 1;
		enemyState[2] = 1;
		enemyX[3] = enemyX[0] + 58;
		enemyY[3] = enemyY[0] + 64;
		enemyFrame[3] = 3;
		enemyState[3] = 1;
		enemyY[0] = 0 - introTimer;
	}

	private void layoutSwarm()
	{
		animTickMax = 3;
		animTick = animTickMax;
		// With one unit spent every 50 updates, the 20 units last about 1000 updates, roughly 30
		// seconds, before rocks stop respawning.
		waveCount = 20;
		introTimer = 0;
		wrapHeight = screenHeight;
		dropTimer = 50;
		// The swarm uses only slots 0-14, so the rest are emptied.
		for (int i = 15; i < 20; i++)
		{
			enemyState[i] = 0;
		}
		for (int i2 = 0; i2 < 15; i2++)
		{
			enemyState[i2] = 1;
			enemyFrame[i2] = RandomUtil.randomInt(3);
			enemyX[i2] = RandomUtil.randomInt(screenWidth - enemyImages[0].getWidth());
			// Rocks start up to two screen heights above the top so they arrive staggered.
			enemyY[i2] = 0 - RandomUtil.randomInt(screenHeight * 2);
			enemySpeed[i2] = RandomUtil.randomInt(6) + 4;
		}
	}

	/**
	 * Three rows of 7, 6 and 7 enemies, 60 pixels apart with the middle row offset by 30 and the
	 * rows 28 pixels apart, all starting above the screen. introTimer is then raised to 198;
	 * updateEnemies decrements it before pattern one moves, so the rows slide down 197 pixels and
	 * the top row settles at 3 - 168 + 197 = 32.
	 */
	private void layoutFormationA() {
		for (int i = 0; i < 20; i++) {
			enemyState[i] = 1;
			enemyFrame[i] = 0;
		}
		// Pattern one moves enemies right 2 pixels per update and sends any past 390 back by 400;
		// for example, 392 becomes -8.
		wrapWidth = 390;
		introTimer = 168;
		for (int i2 = 0; i2 < 7; i2++) {
			enemyY[i2] = 3 - introTimer;
			enemyX[i2] = i2 * 60;
		}
		for (int i3 = 0; i3 < 6; i3++) {
			enemyY[7 + i3] = 3 - introTimer + 28;
			enemyX[7 + i3] = (i3 * 60) + 30;
		}
		for (int i4 = 0; i4 < 7; i4++) {
			enemyY[13 + i4] = (3 - introTimer) + 56;
			enemyX[13 + i4] = i4 * 60;
		}
		introTimer = introTimer + 30;
	}

	/**
	 * Three diagonal lines of 7, 6 and 7 enemies starting at x 0, 80 and 160, each enemy 60 pixels
	 * higher and 30 pixels further right than the one before. Pattern two wraps them 370 across
	 * and 430 up.
	 */
	private void layoutFormationB() {
		wrapWidth = 370;
		wrapHeight = 430;
		for (int i = 0; i < 20; i++) {
			enemyState[i] = 1;
			enemyFrame[i] = 0;
		}
		for (int i2 = 0; i2 < 7; i2++) {
			enemyY[i2] = -10 - (60 * i2);
			enemyX[i2] = 30 * i2;
		}
		for (int i3 = 0; i3 < 6; i3++) {
			enemyY[7 + i3] = -10 - (60 * i3);
			enemyX[7 + i3] = 80 + (30 * i3);
		}
		for (int i4 = 0; i4 < 7; i4++) {
			enemyY[13 + i4] = -10 - (60 * i4);
			enemyX[13 + i4] = (30 * i4) + 160;
		}
	}

	/**
	 * The same three-row shape as layoutFormationA, with spacing chosen by Toggles. When enabled:
	 * 60 apart, rows 14 apart, wrapWidth 390, and introTimer 84 then 114. Otherwise: 90 apart,
	 * rows 28 apart, wrapWidth 585, and introTimer 168 then 198.
	 */
	private void layoutFormationC() {
		swayDirection = true;
		swayOffset = 0;
		for (int i = 0; i < 20; i++) {
			enemyState[i] = 1;
			enemyFrame[i] = 0;
		}
		int spacing = 0;
		int rowGap = 0;
		if (Toggles.isEnabled()) {
			spacing = 60;
			rowGap = 14;
		} else {
			spacing = 90;
			rowGap = 28;
		}
		wrapWidth = (spacing * 6) + (spacing / 2);
		introTimer = rowGap * 6;
		for (int i2 = 0; i2 < 7; i2++) {
			enemyY[i2] = 3 - introTimer;
			enemyX[i2] = i2 * spacing;
		}
		for (int i3 = 0; i3 < 6; i3++) {
			enemyY[7 + i3] = (3 - introTimer) + rowGap;
			enemyX[7 + i3] = (i3 * spacing) + (spacing / 2);
		}
		for (int i4 = 0; i4 < 7; i4++) {
			enemyY[13 + i4] = (3 - introTimer) + (rowGap * 2);
			enemyX[13 + i4] = i4 * spacing;
		}
		introTimer = introTimer + 30;
	}

	/**
	 * The same positions and wrap sizes as layoutFormationB; pattern four moves these down twice
	 * as fast.
	 */
	private void layoutFormationD() {
		wrapWidth = 370;
		wrapHeight = 430;
		for (int i = 0; i < 20; i++) {
			enemyState[i] = 1;
			enemyFrame[i] = 0;
		}
		for (int i2 = 0; i2 < 7; i2++) {
			enemyY[i2] = -10 - (60 * i2);
			enemyX[i2] = 30 * i2;
		}
		for (int i3 = 0; i3 < 6; i3++) {
			enemyY[7 + i3] = -10 - (60 * i3);
			enemyX[7 + i3] = 80 + (30 * i3);
		}
		for (int i4 = 0; i4 < 7; i4++) {
			enemyY[13 + i4] = -10 - (60 * i4);
			enemyX[13 + i4] = (30 * i4) + 160;
		}
	}

	/**
	 * Three columns around the screen center, at center minus four enemy widths, center minus one
	 * width and center plus three widths, each enemy 60 pixels above the one before and the middle
	 * column 20 pixels lower. Pattern five keeps swayOffset between 5 and 79, so starting at 39
	 * puts the sway mid-swing.
	 */
	private void layoutFormationE() {
		swayDirection = true;
		swayOffset = 39;
		for (int i = 0; i < 20; i++) {
			enemyState[i] = 1;
			enemyFrame[i] = 0;
		}
		for (int i2 = 0; i2 < 7; i2++) {
			enemyY[i2] = -20 - (i2 * 60);
			enemyX[i2] = ((screenWidth / 2) - (enemyImages[0].getWidth() * 4));
		}
		for (int i3 = 0; i3 < 6; i3++) {
			enemyY[7 + i3] = -40 - (i3 * 60);
			enemyX[7 + i3] = ((screenWidth / 2) - enemyImages[0].getWidth());
		}
		for (int i4 = 0; i4 < 7; i4++) {
			enemyY[13 + i4] = -20 - (i4 * 60);
			enemyX[13 + i4] = (screenWidth / 2) + (enemyImages[0].getWidth() * 3);
		}
	}

	/**
	 * Pattern six's formation: the same as layoutFormationA but with rows 14 apart and introTimer
	 * 84, then 99.
	 */
	private void layoutFormationF() {
		swayDirection = true;
		swayOffset = 0;
		for (int i = 0; i < 20; i++) {
			enemyState[i] = 1;
			enemyFrame[i] = 0;
		}
		wrapWidth = 390;
		introTimer = 84;
		for (int i2 = 0; i2 < 7; i2++) {
			enemyY[i2] = 3 - introTimer;
			enemyX[i2] = i2 * 60;
		}
		for (int i3 = 0; i3 < 6; i3++) {
			enemyY[7 + i3] = (3 - introTimer) + 14;
			enemyX[7 + i3] = (i3 * 60) + 30;
		}
		for (int i4 = 0; i4 < 7; i4++) {
			enemyY[13 + i4] = (3 - introTimer) + 28;
			enemyX[13 + i4] = i4 * 60;
		}
		introTimer = introTimer + 15;
	}

	/**
	 * Scattered columns for pattern five (used by level type 7), each enemy 28 pixels higher than
	 * the previous one in its column, or 14 with Toggles enabled.
	 */
	private void layoutFormationG() {
		swayDirection = true;
		swayOffset = 39;
		for (int i = 0; i < 20; i++) {
			enemyState[i] = 1;
			enemyFrame[i] = 0;
		}
		int spacing = 0;
		int rowGap = 0;
		if (Toggles.isEnabled()) {
			spacing = 20;
			rowGap = 14;
		} else {
			// Each column's x is random within (screenWidth - 40) / 3, and later columns build on the
			// earlier one plus 20.
			spacing = (screenWidth - 40) / 3;
			rowGap = 28;
		}
		wrapWidth = (spacing * 6) + (spacing / 2);
		introTimer = 0;
		for (int i2 = 0; i2 < 7; i2++) {
			enemyY[i2] = -20 - (rowGap * i2);
			enemyX[i2] = 8 + RandomUtil.randomInt(spacing);
		}
		for (int i3 = 0; i3 < 6; i3++) {
			enemyY[7 + i3] = -40 - (rowGap * i3);
			enemyX[7 + i3] = (enemyX[i3] + 20) + RandomUtil.randomInt(spacing);
		}
		for (int i4 = 0; i4 < 7; i4++) {
			enemyY[13 + i4] = -20 - (rowGap * i4);
			enemyX[13 + i4] = (enemyX[7 + i4] + 20) + RandomUtil.randomInt(spacing);
		}
	}

	/**
	 * wrapHeight 430 is what pattern eight adds when an enemy rises past -30.
	 */
	private void layoutFormationH() {
		wrapWidth = 370;
		wrapHeight = 430;
		for (int i = 0; i < 20; i++) {
			enemyState[i] = 1;
			enemyFrame[i] = 0;
		}
		for (int i2 = 0; i2 < 7; i2++) {
			// Enemies start below the screen, staggered by 60 pixels, because pattern eight moves
			// them upward.
			enemyY[i2] = screenHeight + 10 + ((i2 * 3) * 20);
			enemyX[i2] = 30 * i2;
		}
		for (int i3 = 0; i3 < 6; i3++) {
			enemyY[7 + i3] = screenHeight + 10 + ((i3 * 3) * 20);
			enemyX[7 + i3] = 80 + (30 * i3);
		}
		for (int i4 = 0; i4 < 7; i4++) {
			enemyY[13 + i4] = screenHeight + 10 + ((i4 * 3) * 20);
			enemyX[13 + i4] = (30 * i4) + 160;
		}
	}

	/**
	 * The order of these checks matters. swarmMode wins over subState, and only the normal stage
	 * depends on level.
	 */
	private void spawnWave()
	{
		if (swarmMode)
		{
			loadHazardImages();
			layoutSwarm();
		}
		else if (subState == 1)
		{
			loadFlagshipImages();
			layoutFlagship();
		}
		else
		{
			// Levels 1-8 map straight to formation types. Above 8, a random type is drawn and
			// redrawn while it equals lastLevel, and each redraw also sets the enemy shot count
			// and speed to 5, which the spare slot from initArrays covers.
			if (level <= 8) {
				levelType = level;
			} else {
				levelType = RandomUtil.randomInt(8) + 1;
				while (levelType == lastLevel) {
					levelType = RandomUtil.randomInt(8) + 1;
					enemyShotCount = 5;
					enemyShotSpeed = 5;
				}
			}
			// Formations animate every fourth update.
			animTickMax = 3;
			animTick = animTickMax;
			waveCount = 20;
			if (levelType == 1) {
				loadSpriteSheets(8, "Alien1_", 9, "Aex1-");
				layoutFormationA();
			}
			if (levelType == 2) {
				loadSpriteSheets(4, "Alien2_", 6, "Aex2-");
				layoutFormationB();
			}
			if (levelType == 3) {
				loadSpriteSheets(9, "Alien3_", 7, "Aex3-");
				layoutFormationC();
			}
			if (levelType == 4) {
				loadSpriteSheets(8, "Al4-", 10, "Aex4-");
				layoutFormationD();
			}
			if (levelType == 5) {
				loadSpriteSheets(6, "Al5-", 11, "Aex5-");
				layoutFormationE();
			}
			if (levelType == 6) {
				loadSpriteSheets(3, "Al6-", 10, "Aex6-");
				layoutFormationF();
			}
			if (levelType == 7) {
				loadSpriteSheets(3, "Al7-", 6, "Aex7-");
				layoutFormationG();
			}
			if (levelType == 8) {
				loadSpriteSheets(4, "Al9-", 6, "Aex9-");
				layoutFormationH();
			}
		}
	}


	/**
	 * Resets the shots, spawns the stage chosen by swarmMode, subState and level, and flies the
	 * ship in. levelLoading brackets the work, so render shows black while the sprite sheets load.
	 * The ship starts 30 pixels below its rest line and climbs one pixel per update in state 3.
	 */
	private void startWave()
	{
		gameState = 2;
		levelLoading = true;
		// Only the first enemyShotCount slots are cleared.
		for (int i = 0; i < enemyShotCount; i++)
		{
			enemyShotX[i] = 0;
			enemyShotY[i] = 0;
			enemyShotActive[i] = 0;
		}
		spawnWave();
		shipState = 3;
		shipY = shipRestY + 30;
		shipFrame = 0;
		frameCounter = 0;
		shotCooldown = 0;
		for (int i2 = 0; i2 < shotCount; i2++)
		{
			shotX[i2] = 0;
			shotY[i2] = 0;
			shotActive[i2] = false;
		}
		levelLoading = false;
	}

	/**
	 * Scores a kill and turns the slot into an explosion; kills outside play (the title demo and
	 * game over) are ignored. In a non-swarm stage each kill counts waveCount down, and the last
	 * one puts the ship in state 4, marks the wave cleared and fetches a banner. In the swarm,
	 * waveCount is spent by time instead. Each kill scores 100 times the level, for example 300 on
	 * level 3.
	 */
	private void enemyDestroyed(int index)
	{
		if (gameState != 2)
		{
			return;
		}
		if (!swarmMode)
		{
			waveCount--;
			if (waveCount == 0) {
				shipState = 4;
				waveCleared = true;
				loadBanner();
			}
		}
		points.add(100 * level);
		enemyState[index] = 3;
		enemyFrame[index] = 0;
	}

	private void updatePlayerShots()
	{
		// The player fire cooldown ticks down here, once per update.
		if (shotCooldown > 0)
		{
			shotCooldown--;
		}
		for (int i = 0; i < shotCount; i++)
		{
			if (shotActive[i])
			{
				shotY[i] -= shotSpeed;
				int hitIndex = findHitEnemy(i);
				if (hitIndex >= 0)
				{
					// Moving the hit shot to -10 makes the check below retire it in the same
					// update.
					shotY[i] = -10;
					enemyDestroyed(hitIndex);
				}
				if (shotY[i] < -5)
				{
					shotActive[i] = false;
					shotX[i] = 0;
					shotY[i] = 0;
				}
			}
		}
	}

	/**
	 * Enemy shots end when they hit the ship or pass the bottom of the screen.
	 */
	private void updateEnemyShots()
	{
		// The enemy fire cooldown ticks down here, once per update.
		if (enemyFireCooldown > 0)
		{
			enemyFireCooldown--;
		}
		for (int i = 0; i < enemyShotCount; i++)
		{
			if (enemyShotActive[i] == 1)
			{
				enemyShotY[i] += enemyShotSpeed;
				if (enemyShotHitsShip(i))
				{
					enemyShotActive[i] = 0;
					enemyShotX[i] = 0;
					enemyShotY[i] = 0;
					playerExplodes();
				}
				if (enemyShotY[i] > screenHeight)
				{
					enemyShotActive[i] = 0;
					enemyShotX[i] = 0;
					enemyShotY[i] = 0;
				}
			}
		}
	}

	/**
	 * Shows one bar per unit of waveCount, 3 pixels apart, 15 pixels above the bottom. The normal
	 * stage adds the alien icon and starts the bars after it at x 27, while the swarm starts at x
	 * 3. Nothing is drawn during docking or once the count is zero.
	 */
	private void drawWaveMeter(Graphics graphics)
	{
		if (waveCount == 0 || subState != 0)
		{
			return;
		}
		if (!swarmMode)
		{
			graphics.drawImage(alienImage, 1, (screenHeight - 6) - 9, 0);
			for (int i = 1; i <= waveCount; i++)
			{
				graphics.drawImage(alienBitImage, (i * 3) + 24, screenHeight - 6 - 9, 0);
			}
			return;
		}
		for (int i2 = 1; i2 <= waveCount; i2++)
		{
			graphics.drawImage(alienBitImage, (i2 * 3), screenHeight - 6 - 9, 0);
		}
	}

	/**
	 * Draws one bar per fuel unit, 3 pixels apart, at the very bottom. All bars share a color
	 * chosen by the total: red at 7 or less, yellow at 8-14, green above. For fuel 10, ten yellow
	 * bars run from x 20 to x 47. The gauge is hidden at zero fuel and on game over.
	 */
	private void drawFuelGauge(Graphics graphics)
	{
		if (fuel < 1 || gameState == 4)
		{
			return;
		}
		graphics.drawImage(fuelImage, 1, (screenHeight - 6), 0);
		graphics.setColor(0, 255, 0);
		for (int i = 1; i <= fuel; i++)
		{
			if (fuel <= 7)
			{
				graphics.drawImage(fuelBitRedImage, (i * 3) + 17, (screenHeight - 6), 0);
			}
			else if (fuel <= 14)
			{
				graphics.drawImage(fuelBitYellowImage, (i * 3) + 17, (screenHeight - 6), 0);
			}
			else
			{
				graphics.drawImage(fuelBitGreenImage, (i * 3) + 17, (screenHeight - 6), 0);
			}
		}
	}

	private void drawPlayerShots(Graphics graphics)
	{
		for (int i = 0; i < shotCount; i++)
		{
			if (shotActive[i])
			{
				graphics.setColor(255, 0, 0);
				// Each shot is a red vertical line from shotY down to shotY + 5.
				graphics.drawLine(shotX[i], shotY[i], shotX[i], shotY[i] + 5);
			}
		}
	}

	private void drawEnemyShots(Graphics graphics)
	{
		for (int i = 0; i < enemyShotCount; i++)
		{
			if (enemyShotActive[i] == 1)
			{
				graphics.setColor(0, 255, 0);
				// Only shots inside the screen are drawn.
				if (enemyShotY[i] + 5 >= 0 && enemyShotY[i] < screenHeight && enemyShotX[i] >= 0 && enemyShotX[i] < screenWidth)
				{
					graphics.drawLine(enemyShotX[i], enemyShotY[i], enemyShotX[i], enemyShotY[i] + 5);
				}
			}
		}
	}

	/**
	 * Advances the shared animation and intro counters, then moves enemies with the pattern for
	 * the current stage. animTick runs animTickMax down to 0 and wraps from -1, so with 3 it reads
	 * 0 on one update in four, and with 0 on every update.
	 */
	private void updateEnemies()
	{
		animTick--;
		if (animTick < 0)
		{
			animTick = animTickMax;
		}
		if (introTimer > 0)
		{
			introTimer--;
		}
		if (swarmMode)
		{
			updateDescendingEnemies();
		}
		else if (subState != 0)
		{
			moveFlagship();
		}
		else
		{
			if (levelType == 1) {
				moveAlienPatternOne();
				return;
			}
			if (levelType == 2) {
				moveAlienPatternTwo();
				return;
			}
			if (levelType == 3) {
				moveAlienPatternThree();
				return;
			}
			if (levelType == 4) {
				moveAlienPatternFour();
				return;
			}
			if (levelType == 5) {
				moveAlienPatternFive();
				return;
			}
			if (levelType == 6) {
				moveAlienPatternSix();
				return;
			}
			// Type 7 moves with pattern five.
			if (levelType == 7) {
				moveAlienPatternFive();
				return;
			}
			if (levelType == 8) {
				moveAlienPatternEight();
			}
		}
	}

	/**
	 * Returns the first alive enemy in slot order whose box overlaps the shot's 1x5 line, or -10
	 * when none does; every enemy's box uses the size of enemyImages[0].
	 */
	private int findHitEnemy(int i)
	{
		for (int i2 = 0; i2 < 20; i2++)
		{
			if (enemyState[i2] == 1 && RandomUtil.rectsOverlap(shotX[i], shotY[i], 1, 5, enemyX[i2], enemyY[i2], enemyImages[0].getWidth(), enemyImages[0].getHeight()))
			{
				return i2;
			}
		}
		return -10;
	}

	/**
	 * Only a controllable ship (states 0-2) can be hit; the test is the shot's 1x5 line against
	 * the full ship image.
	 */
	private boolean enemyShotHitsShip(int i)
	{
		if (shipState != 0 && shipState != 1 && shipState != 2)
		{
			return false;
		}
		if (!RandomUtil.rectsOverlap(enemyShotX[i], enemyShotY[i], 1, 5, shipX, shipY, shipImages[0].getWidth(), shipImages[0].getHeight()))
		{
			return false;
		}
		return true;
	}

	/**
	 * Body contact tests the enemy's current frame, enlarged by 2 pixels, against a ship box 3
	 * pixels narrower and 8 pixels shorter than ship image 0; a 20x20 ship gives a 17x12 box from
	 * its top-left corner.
	 */
	private boolean enemyHitsShip(int i)
	{
		if (shipState != 0 && shipState != 1 && shipState != 2)
		{
			return false;
		}
		if (!RandomUtil.rectsOverlap(enemyX[i], enemyY[i], enemyImages[enemyFrame[i]].getWidth() + 2, enemyImages[enemyFrame[i]].getHeight() + 2, shipX, shipY, shipImages[0].getWidth() - 3, (shipImages[0].getHeight() - 6) - 2))
		{
			return false;
		}
		return true;
	}

	/**
	 * At most one enemy shot is fired per 20 ticks. A shot starting outside 0..screenWidth is dropped at
	 * once without starting the cooldown.
	 */
	private void fireEnemyShot(int i)
	{
		if (enemyFireCooldown != 0)
		{
			return;
		}
		int index = -1;
		for (int i2 = 0; i2 < enemyShotCount; i2++)
		{
			if (enemyShotActive[i2] == 0)
			{
				index = i2;
				break;
			}
		}
		if (index != -1) {
			enemyShotActive[index] = 1;
			// The shot starts at the horizontal center and bottom edge of the enemy, using the
			// size of enemyImages[0].
			enemyShotX[index] = enemyX[i] + (enemyImages[0].getWidth() / 2);
			enemyShotY[index] = enemyY[i] + enemyImages[0].getHeight();
			if (enemyShotX[index] < 0 || enemyShotX[index] > screenWidth) {
				enemyShotActive[index] = 0;
			} else {
				enemyFireCooldown = 20;
			}
		}
	}

	/**
	 * The formation slides right 2 pixels per update and wraps, and it also moves down during the
	 * intro. Each alive enemy tries to fire when randomInt(10) returns 2, and fireEnemyShot's
	 * cooldown limits the actual rate. This pattern has no body contact with the ship. An
	 * exploding enemy steps a frame each animation tick, and its slot empties after
	 * explosionFrameCount frames.
	 */
	private void moveAlienPatternOne()
	{
		for (int i = 0; i < 20; i++) {
			if (enemyState[i] == 1)
			{
				if (RandomUtil.randomInt(10) == 2) {
					fireEnemyShot(i);
				}
				if (animTick == 0)
				{
					enemyFrame[i]++;
					if (enemyFrame[i] == enemyFrameCount)
					{
						enemyFrame[i] = 0;
					}
				}
				enemyX[i] += 2;
				if (enemyX[i] > wrapWidth)
				{
					enemyX[i] -= wrapWidth + 10;
				}
				if (introTimer > 0) {
					enemyY[i]++;
				}
			}
			if (enemyState[i] == 3 && animTick == 0)
			{
				enemyFrame[i]++;
				if (enemyFrame[i] == explosionFrameCount)
				{
					enemyState[i] = 0;
				}
			}
		}
	}

	/**
	 * Like pattern one but without the 10-pixel wrap margin. After the intro, swayOffset swings
	 * from 0 to 51 and back, and every enemy moves one pixel down or up per update in step with
	 * it.
	 */
	private void moveAlienPatternThree()
	{
		if (introTimer == 0)
		{
			if (swayDirection)
			{
				swayOffset++;
				if (swayOffset > 50)
				{
					swayDirection = false;
				}
			}
			else
			{
				swayOffset--;
				if (swayOffset < 1)
				{
					swayDirection = true;
				}
			}
		}
		for (int i = 0; i < 20; i++) {
			if (enemyState[i] == 1)
			{
				if (RandomUtil.randomInt(10) == 2) {
					fireEnemyShot(i);
				}
				if (animTick == 0)
				{
					enemyFrame[i]++;
					if (enemyFrame[i] == enemyFrameCount)
					{
						enemyFrame[i] = 0;
					}
				}
				enemyX[i] += 2;
				if (enemyX[i] > wrapWidth) {
					enemyX[i] -= wrapWidth;
				}
				if (introTimer > 0) {
					enemyY[i]++;
				}
				if (introTimer == 0)
				{
					if (swayDirection)
					{
						enemyY[i]++;
					} else {
						enemyY[i]--;
					}
				}
			}
			if (enemyState[i] == 3 && animTick == 0)
			{
				enemyFrame[i]++;
				if (enemyFrame[i] == explosionFrameCount)
				{
					enemyState[i] = 0;
				}
			}
		}
	}

	/**
	 * Sways from the first update: swayOffset runs between 5 and 79, and every enemy drifts one
	 * pixel right or left with it while falling one pixel per update. Enemies below the screen
	 * jump up 440 pixels, and exploding enemies keep falling. Body contact with the ship destroys
	 * both.
	 */
	private void moveAlienPatternFive()
	{
		if (swayDirection)
		{
			swayOffset++;
			if (swayOffset > 78)
			{
				swayDirection = false;
			}
		}
		else
		{
			swayOffset--;
			if (swayOffset < 6)
			{
				swayDirection = true;
			}
		}
		for (int i = 0; i < 20; i++)
		{
			if (enemyState[i] == 1)
			{
				if (RandomUtil.randomInt(10) == 2)
				{
					fireEnemyShot(i);
				}
				if (animTick == 0)
				{
					enemyFrame[i]++;
					if (enemyFrame[i] == enemyFrameCount)
					{
						enemyFrame[i] = 0;
					}
				}
				enemyY[i]++;
				if (enemyY[i] > screenHeight)
				{
					enemyY[i] -= 440;
				}
				if (swayDirection)
				{
					enemyX[i]++;
				}
				else
				{
					enemyX[i]--;
				}
				if (enemyHitsShip(i))
				{
					playerExplodes();
					enemyDestroyed(i);
				}
			}
			if (enemyState[i] == 3)
			{
				enemyY[i]++;
				if (animTick == 0)
				{
					enemyFrame[i]++;
					if (enemyFrame[i] == explosionFrameCount)
					{
						enemyState[i] = 0;
					}
				}
			}
		}
	}

	/**
	 * Pattern one's sideways slide, then, after the intro, a vertical swing of 2 pixels per update
	 * while swayOffset runs from 0 to 26 and back, about 52 pixels each way.
	 */
	private void moveAlienPatternSix()
	{
		if (introTimer == 0)
		{
			if (swayDirection)
			{
				swayOffset++;
				if (swayOffset > 25)
				{
					swayDirection = false;
				}
			}
			else
			{
				swayOffset--;
				if (swayOffset < 1)
				{
					swayDirection = true;
				}
			}
		}
		for (int i = 0; i < 20; i++)
		{
			if (enemyState[i] == 1)
			{
				if (RandomUtil.randomInt(10) == 2)
				{
					fireEnemyShot(i);
				}
				if (animTick == 0)
				{
					enemyFrame[i]++;
					if (enemyFrame[i] == enemyFrameCount)
					{
						enemyFrame[i] = 0;
					}
				}
				enemyX[i] += 2;
				if (enemyX[i] > wrapWidth)
				{
					enemyX[i] -= wrapWidth;
				}
				if (introTimer > 0)
				{
					enemyY[i]++;
				}
				if (introTimer == 0)
				{
					if (swayDirection)
					{
						enemyY[i] += 2;
					}
					else
					{
						enemyY[i] -= 2;
					}
				}
			}
			if (enemyState[i] == 3 && animTick == 0)
			{
				enemyFrame[i]++;
				if (enemyFrame[i] == explosionFrameCount)
				{
					enemyState[i] = 0;
				}
			}
		}
	}

	/**
	 * Moves only the four docking pieces: down one pixel per update during the intro, and up two
	 * pixels per update once subState is 4.
	 */
	private void moveFlagship()
	{
		for (int i = 0; i < 4; i++)
		{
			if (introTimer > 0)
			{
				enemyY[i]++;
			}
			if (subState == 4)
			{
				enemyY[i] -= 2;
			}
		}
	}

	/**
	 * Diagonal drift, one pixel right and one down per update. An enemy below the screen moves up
	 * by wrapHeight, and one past wrapWidth moves left by it. Body contact destroys both.
	 */
	private void moveAlienPatternTwo()
	{
		for (int i = 0; i < 20; i++)
		{
			if (enemyState[i] == 1)
			{
				if (RandomUtil.randomInt(10) == 2)
				{
					fireEnemyShot(i);
				}
				if (animTick == 0)
				{
					enemyFrame[i]++;
					if (enemyFrame[i] == enemyFrameCount)
					{
						enemyFrame[i] = 0;
					}
				}
				enemyX[i]++;
				if (enemyX[i] > wrapWidth)
				{
					enemyX[i] -= wrapWidth;
				}
				enemyY[i]++;
				if (enemyY[i] > screenHeight)
				{
					enemyY[i] -= wrapHeight;
				}
				if (enemyHitsShip(i))
				{
					playerExplodes();
					enemyDestroyed(i);
				}
			}
			if (enemyState[i] == 3 && animTick == 0)
			{
				enemyFrame[i]++;
				if (enemyFrame[i] == explosionFrameCount)
				{
					enemyState[i] = 0;
				}
			}
		}
	}

	/**
	 * Like pattern two but rising; an enemy above -30 moves down by wrapHeight, 430 from
	 * layoutFormationH.
	 */
	private void moveAlienPatternEight()
	{
		for (int i = 0; i < 20; i++)
		{
			if (enemyState[i] == 1)
			{
				if (RandomUtil.randomInt(10) == 2)
				{
					fireEnemyShot(i);
				}
				if (animTick == 0)
				{
					enemyFrame[i]++;
					if (enemyFrame[i] == enemyFrameCount)
					{
						enemyFrame[i] = 0;
					}
				}
				enemyX[i]++;
				if (enemyX[i] > wrapWidth)
				{
					enemyX[i] -= wrapWidth;
				}
				enemyY[i]--;
				if (enemyY[i] < -30)
				{
					enemyY[i] += wrapHeight;
				}
				if (enemyHitsShip(i))
				{
					playerExplodes();
					enemyDestroyed(i);
				}
			}
			if (enemyState[i] == 3 && animTick == 0)
			{
				enemyFrame[i]++;
				if (enemyFrame[i] == explosionFrameCount)
				{
					enemyState[i] = 0;
				}
			}
		}
	}

	/**
	 * Like pattern two but falling two pixels per update.
	 */
	private void moveAlienPatternFour()
	{
		for (int i = 0; i < 20; i++)
		{
			if (enemyState[i] == 1)
			{
				if (RandomUtil.randomInt(10) == 2)
				{
					fireEnemyShot(i);
				}
				if (animTick == 0)
				{
					enemyFrame[i]++;
					if (enemyFrame[i] == enemyFrameCount)
					{
						enemyFrame[i] = 0;
					}
				}
				enemyX[i]++;
				if (enemyX[i] > wrapWidth)
				{
					enemyX[i] -= wrapWidth;
				}
				enemyY[i] += 2;
				if (enemyY[i] > screenHeight)
				{
					enemyY[i] -= wrapHeight;
				}
				if (enemyHitsShip(i))
				{
					playerExplodes();
					enemyDestroyed(i);
				}
			}
			if (enemyState[i] == 3 && animTick == 0)
			{
				enemyFrame[i]++;
				if (enemyFrame[i] == explosionFrameCount)
				{
					enemyState[i] = 0;
				}
			}
		}
	}

	/**
	 * Runs the swarm stage with rocks in slots 0-14. One unit of waveCount is spent every 50
	 * updates, except while the ship waits on the ready screen, where dropTimer keeps falling
	 * until the ship starts. While units remain, rocks that pass wrapHeight and rocks that finish
	 * exploding return above the screen at a new x and speed. At zero, rocks above the top, rocks
	 * passing the bottom and finished explosions empty their slots, which updatePlayer waits for.
	 */
	private void updateDescendingEnemies()
	{
		dropTimer--;
		if (dropTimer > 0 || shipState == 6) {
		} else {
			if (waveCount > 0)
			{
				waveCount--;
			}
			dropTimer = 50;
		}
		for (int i = 0; i < 15; i++)
		{
			if (waveCount == 0 && enemyState[i] == 1 && enemyY[i] < -enemyImages[0].getHeight())
			{
				enemyState[i] = 0;
			}
			if (enemyState[i] == 1)
			{
				enemyY[i] += enemySpeed[i];
				if (enemyY[i] > wrapHeight)
				{
					if (waveCount == 0)
					{
						enemyState[i] = 0;
					}
					else
					{
						enemyY[i] = 0 - RandomUtil.randomInt(screenHeight * 2);
						enemyX[i] = RandomUtil.randomInt(screenWidth - enemyImages[0].getWidth());
					}
				}
				if (enemyHitsShip(i))
				{
					playerExplodes();
					enemyDestroyed(i);
				}
			}
			if (enemyState[i] == 3 && animTick == 0)
			{
				enemyFrame[i]++;
				if (enemyFrame[i] == explosionFrameCount)
				{
					if (waveCount > 0)
					{
						enemyState[i] = 1;
						enemyFrame[i] = 0;
						enemyX[i] = RandomUtil.randomInt(screenWidth - enemyImages[0].getWidth());
						enemyY[i] = 0 - RandomUtil.randomInt(screenHeight * 2);
						enemySpeed[i] = RandomUtil.randomInt(6) + 4;
					}
					else
					{
						enemyState[i] = 0;
					}
				}
			}
		}
	}

	/**
	 * bestScore holds the stored best. It is taken from this run's points and saved only when
	 * beaten.
	 */
	private void enterGameOver()
	{
		// Game over lasts 300 updates, about 9 seconds, before the ad screen.
		stateTimer = 300;
		gameState = 4;
		if (points.isGreaterThan(bestScore.value))
		{
			bestScore.setValue(points.value);
			saveSettings();
		}
	}

	/**
	 * shipFrame 0 plus explosionFrame 6 shows shipImages[6]; updatePlayer steps every 5 updates
	 * through frame 13, so the explosion lasts about 40 updates before the ship respawns.
	 */
	private void playerExplodes()
	{
		explosionFrame = 6;
		shipState = 5;
		shipFrame = 0;
	}

	/**
	 * Stages go in a fixed order. After an even level the swarm stage (swarmMode) follows. A
	 * survived swarm leads to the docking stage (subState 1). Anything else moves to the next
	 * level. For example, clearing level 2 leads to the swarm, then docking, then level 3.
	 */
	private void advanceWave()
	{
		if (level % 2 == 0 && !swarmMode && subState == 0)
		{
			swarmMode = true;
		}
		else if (swarmMode && shipState != 5)
		{
			subState = 1;
			swarmMode = false;
		}
		else
		{
			level++;
			swarmMode = false;
			subState = 0;
		}
		startWave();
	}

	private void updateDocking()
	{
		// Once the flagship has settled, the ship climbs on its own, one pixel per update.
		if (subState == 1 && introTimer == 0)
		{
			shipY--;
		}
		if (subState == 1)
		{
			// Touching the 9x4 box at piece 1 docks the ship. That box is tested first, so it wins
			// over any other box touched at the same time. Leaving the top of the screen, or
			// touching the body and hook boxes around piece 0 and pieces 2 and 3, destroys the
			// ship.
			if (RandomUtil.rectsOverlap(enemyX[1], enemyY[1], 9, 4, shipX, shipY, shipImages[0].getWidth(), shipImages[0].getHeight()))
			{
				subState = 2;
				stateTimer = 5;
			}
			else if (shipY < 0)
			{
				playerExplodes();
			}
			else if (RandomUtil.rectsOverlap(enemyX[0], enemyY[0], 37, 31, shipX, shipY, shipImages[0].getWidth(), shipImages[0].getHeight()))
			{
				playerExplodes();
			}
			else if (RandomUtil.rectsOverlap(enemyX[0] + 15, enemyY[0] + 31, 22, 26, shipX, shipY, shipImages[0].getWidth(), shipImages[0].getHeight()))
			{
				playerExplodes();
			}
			else if (RandomUtil.rectsOverlap(enemyX[0] + 55, enemyY[0], 40, 30, shipX, shipY, shipImages[0].getWidth(), shipImages[0].getHeight()))
			{
				playerExplodes();
			}
			else if (RandomUtil.rectsOverlap(enemyX[0] + 55, enemyY[0] + 31, 25, 24, shipX, shipY, shipImages[0].getWidth(), shipImages[0].getHeight()))
			{
				playerExplodes();
			}
			else if (RandomUtil.rectsOverlap(enemyX[2], enemyY[2], 4, 20, shipX, shipY, shipImages[0].getWidth(), shipImages[0].getHeight()))
			{
				playerExplodes();
			}
			else if (RandomUtil.rectsOverlap(enemyX[3] + 2, enemyY[3], 4, 20, shipX, shipY, shipImages[0].getWidth(), shipImages[0].getHeight()))
			{
				playerExplodes();
			}
		}
		// Once docked, the tank gives up one unit every 5 updates for 25 points each until it is
		// empty; docking with 20 units scores 500 over 100 updates.
		if (subState == 2)
		{
			stateTimer--;
			if (stateTimer == 0)
			{
				stateTimer = 5;
				points.add(25);
				fuel--;
				if (fuel == 0)
				{
					subState = 3;
				}
			}
		}
		// The tank then refills one unit every 5 updates up to 25. Reaching 25 starts the
		// departure, and waveCount 0 makes updatePlayer fly the ship off.
		if (subState == 3)
		{
			stateTimer--;
			if (stateTimer == 0)
			{
				stateTimer = 5;
				fuel++;
				if (fuel == 25)
				{
					subState = 4;
					waveCount = 0;
				}
			}
		}
	}

	/**
	 * Every 5 updates explosionFrame steps: for a live ship it alternates 0 and 1 for blinking;
	 * for an exploding ship it runs to 13, and then the ship respawns 30 pixels below its rest
	 * line with a full tank and one life fewer. A loss in the swarm or docking stage also ends
	 * that stage. startGame gives 4 lives, and game over comes when the count drops below zero, so
	 * the fifth loss ends the game.
	 */
	private void updatePlayer()
	{
		frameCounter++;
		if (frameCounter == 5)
		{
			explosionFrame++;
			frameCounter = 0;
			if (shipState != 5)
			{
				if (explosionFrame > 1)
				{
					explosionFrame = 0;
				}
			}
			else if (explosionFrame > 13)
			{
				explosionFrame = 0;
				shipY = shipRestY + 30;
				fuel = 25;
				lives.subtract(1);
				if (swarmMode || subState != 0)
				{
					advanceWave();
					swarmMode = false;
					subState = 0;
				}
				shipState = 3;
				if (lives.value < 0)
				{
					enterGameOver();
				}
			}
		}
		// Fly-in climbs one pixel per update; type-8 formations come from below, so that stage
		// rests 30 pixels higher. Reaching rest shows the ready screen (state 6) when subState is
		// 0 and hands over control at once while docking.
		if (shipState == 3)
		{
			shipY--;
			int restY = shipRestY;
			if (levelType == 8 && !swarmMode && subState == 0)
			{
				restY -= 30;
			}
			if (shipY == restY)  {
				if (subState == 0) {
					shipState = 6;
					System.gc();
				} else {
					shipState = 0;
				}
			}
		}
		// With nothing left to count, the swarm waits until all 20 slots are empty. Then, as in
		// the other stages, the ship climbs 2 pixels per update, and the next stage starts once it
		// is fully above the top.
		if (waveCount == 0)
		{
			if (swarmMode)
			{
				int checkCount = 20;
				// checkCount ends as the number of non-empty slots.
				for (int index = 0; index < 20; index++)
				{
					if (enemyState[index] == 0)
					{
						checkCount--;
					}
				}
				if (checkCount == 0)
				{
					shipY--;
					shipY--;
					if (shipY < -shipImages[0].getHeight())
					{
						waveCleared = false;
						advanceWave();
					}
				}
			}
			else
			{
				shipY--;
				shipY--;
				if (shipY < -shipImages[0].getHeight())
				{
					// After a normal wave or docking, the banner is dropped and the labels are
					// reset.
					advanceWave();
					banner = null;
					rightLabel = "Menu";
					leftLabel = "";
				}
			}
		}
		if (subState != 0 && shipState != 5)
		{
			updateDocking();
		}
		// State 1 moves left and state 2 moves right, 2 pixels per tick, clamped to the screen
		// width.
		if (shipState == 1)
		{
			shipX -= 2;
			if (shipX < 0)
			{
				shipX = 0;
			}
		}
		if (shipState == 2)
		{
			shipX += 2;
			if (shipX > screenWidth - shipImages[0].getWidth())
			{
				shipX = screenWidth - shipImages[0].getWidth();
			}
		}
	}

	/**
	 * Draws the current screen from the shared fields and returns at once until initialized is
	 * set, and while busy. Play draws the stars and background, then shots and ship, enemies, HUD,
	 * meters and overlay images, with the soft-key labels and the toast on top last.
	 */
	public final void render(Graphics graphics)
	{
		if (!initialized) {
			return;
		}
		if (busy)
		{
			sleep(10);
			return;
		}
		// Setup shows its own page and soft-key labels and nothing else.
		if (gameState == 5) {
			graphics.setFont(font);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			drawCenteredText(graphics, "Game Setup", 1, 0, 200, 0);
			if (setupStep <= 2) {
				drawCenteredText(graphics, "Set Soft Keys", font.getHeight() * 3, 250, 250, 0);
				drawCenteredText(graphics, "Press the button", font.getHeight() * 5, 250, 250, 250);
				drawCenteredText(graphics, "under the screen", font.getHeight() * 6, 250, 250, 250);
				if (setupStep == 1) {
					drawCenteredText(graphics, "on the Left.", font.getHeight() * 7, 250, 250, 250);
				} else {
					drawCenteredText(graphics, "on the Right.", font.getHeight() * 7, 250, 250, 250);
				}
			} else {
				drawCenteredText(graphics, "Setup Sound", font.getHeight() * 3, 250, 250, 0);
				if (setupStep == 3) {
					drawCenteredText(graphics, "Trying MP3", font.getHeight() * 5, 250, 250, 250);
				}
				if (setupStep == 4) {
					drawCenteredText(graphics, "Trying MPEG", font.getHeight() * 5, 250, 250, 250);
				}
				if (setupStep == 5) {
					drawCenteredText(graphics, "Trying AMR", font.getHeight() * 5, 250, 250, 250);
				}
				drawCenteredText(graphics, "Did you hear the sound?", font.getHeight() * 7, 250, 250, 250);
			}
			drawOutlinedText(graphics, 2, (screenHeight - font.getHeight()) - 1, leftLabel, 153, 204, 255);
			drawOutlinedText(graphics, screenWidth - font.stringWidth(rightLabel) - 2, (screenHeight - font.getHeight()) - 2, rightLabel, 153, 204, 255);
			return;
		}
		// Black screen while startWave loads a stage.
		if (levelLoading)
		{
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			return;
		}
		if (gameState == 0)
		{
			graphics.drawImage(logoImage, (screenWidth - logoImage.getWidth()) / 2, (screenHeight - logoImage.getHeight()) / 2, 0);
			textX = screenWidth - font.stringWidth("www.pixelworks.example");
			textY = screenHeight - font.getHeight();
			graphics.setColor(200, 200, 200);
			graphics.setFont(font);
			graphics.drawString("www.pixelworks.example", textX, textY, 0);
		}
		else if (gameState == 1)
		{
			drawStars(graphics);
			graphics.drawImage(backgrounds[bgIndex], bgX, bgY, 0);
			drawEnemies(graphics);
			drawTitle(graphics);
			drawHud(graphics);
			textX = screenWidth - copyrightImage.getWidth() - 1;
			textY = bottomY - copyrightImage.getHeight() - 1;
			graphics.drawImage(copyrightImage, textX, textY, 0);
		}
		else
		{
			drawStars(graphics);
			graphics.drawImage(backgrounds[bgIndex], bgX, bgY, 0);
			if (!showingAd) {
				if (gameState != 4)
				{
					drawPlayerShots(graphics);
					drawShip(graphics);
				}
				drawEnemyShots(graphics);
				drawEnemies(graphics);
				drawHud(graphics);
				if (gameState != 4)
				{
					drawWaveMeter(graphics);
					drawFuelGauge(graphics);
				}
				if (gameState == 4)
				{
					graphics.drawImage(gameOverImage, (screenWidth - gameOverImage.getWidth()) / 2, (bottomY - gameOverImage.getHeight()) / 2, 0);
				}
				else if (shipState == 6)
				{
					graphics.drawImage(readyImage, (screenWidth - readyImage.getWidth()) / 2, (bottomY - readyImage.getHeight()) / 2, 0);
				}
				// After a cleared normal wave, the fetched banner overlays the play field while
				// the ship flies off.
				if (waveCleared == true) {
					if (banner != null) {
						drawAdBanner(graphics);
					}
				}
			}
		}
		if (menuOpen) {
			graphics.drawImage(sendToHovrImage, (screenWidth - sendToHovrImage.getWidth()) / 2, bottomY - 20, 0);
		}
		// While a banner is downloading, only this line is added; the ad, pause image, labels and
		// toast wait until the download finishes.
		if (downloading) {
			drawCenteredText(graphics, "Downloading data...", 15, 250, 250, 250);
			return;
		}
		if (gameState == 6) {
			drawAdBanner(graphics);
		}
		if (paused)
		{
			graphics.drawImage(menuImage, (screenWidth - menuImage.getWidth()) / 2, (screenHeight - menuImage.getHeight()) / 2, 0);
		}
		if (gameState != 0)
		{
			graphics.setClip(0, 0, screenWidth, screenHeight);
			drawOutlinedText(graphics, 2, (screenHeight - font.getHeight()) - 1, leftLabel, 3, 27, 206);
			drawOutlinedText(graphics, screenWidth - font.stringWidth(rightLabel) - 2, (screenHeight - font.getHeight()) - 2, rightLabel, 3, 27, 206);
		}
		// render clears an expired toast itself, so it disappears on the first frame after its
		// deadline.
		if (toastUntil != 0)
		{
			graphics.setClip(0, 0, screenWidth, screenHeight);
			drawCenteredText(graphics, toastText, 20, 51, 51, 153);
			if (toastUntil < System.currentTimeMillis())
			{
				toastUntil = 0;
				toastText = "";
			}
		}
	}

	private void drawCenteredText(Graphics graphics, String text, int y, int red, int green, int blue) {
		drawOutlinedText(graphics, (screenWidth - font.stringWidth(text)) / 2, y, text, red, green, blue);
	}

	/**
	 * Draws the text in black at the nine offsets of a 3x3 block, then once in color at the
	 * center, which gives a one-pixel outline.
	 */
	private void drawOutlinedText(Graphics graphics, int x, int y, String text, int red, int green, int blue) {
		graphics.setFont(font);
		graphics.setColor(0, 0, 0);
		for (int i = -1; i < 2; i++)
		{
			for (int i2 = -1; i2 < 2; i2++)
			{
				graphics.drawString(text, x + i2, y + i, 0);
			}
		}
		graphics.setColor(red, green, blue);
		graphics.drawString(text, x, y, 0);
	}

	/**
	 * Reads the settings record and the two soft-key stores. In the record, characters 0-4 are Y/N
	 * flags for the notice, music, vibration, hints and auto-fire, character 5 is 'A', and the
	 * best score follows. "YYNNNA1200" means notice accepted, music on, vibration, hints and
	 * auto-fire off, and a best score of 1200. A store with no records reads as "*", which
	 * restores the defaults and skips the key stores.
	 */
	private void loadSettings()
	{
		openSettingsStore();
		String data = readRecord();
		closeSettingsStore();
		if (data.charAt(0) == '*')
		{
			bestScore.setValue(0);
			autoFire = false;
			leftKeyCode = 0;
			rightKeyCode = 0;
			musicOn = true;
			vibrateOn = true;
			eulaAccepted = false;
			return;
		}
		eulaAccepted = false;
		if (data.charAt(0) == 'Y') eulaAccepted = true;
		musicOn = false;
		if (data.charAt(1) == 'Y') musicOn = true;
		vibrateOn = false;
		if (data.charAt(2) == 'Y') vibrateOn = true;
		hintsOn = false;
		if (data.charAt(3) == 'Y') hintsOn = true;
		autoFire = false;
		if (data.charAt(4) == 'Y') autoFire = true;
		// Everything from index 6 onward must be a plain decimal number, because saveSettings
		// writes String.valueOf(bestScore.value) right after the 'A' at index 5.
		bestScore.setValue(Long.parseLong(data.substring(6)));
		try
		{
			recordStore = RecordStore.openRecordStore("SGNAA_SKL", true);
		}
		catch (Exception exception)
		{
		}
		data = readRecord();
		try
		{
			recordStore.closeRecordStore();
		}
		catch (Exception exception)
		{
		}
		// Soft-key codes are kept as decimal strings in their own stores.
		leftKeyCode = (int) Long.parseLong(data, 10);
		try
		{
			recordStore = RecordStore.openRecordStore("SGNAA_SKR", true);
		}
		catch (Exception exception)
		{
		}
		data = readRecord();
		try
		{
			recordStore.closeRecordStore();
		}
		catch (Exception exception)
		{
		}
		rightKeyCode = (int) Long.parseLong(data, 10);
	}

	/**
	 * Writes the same layout loadSettings reads. clearSettingsStore removes the settings store
	 * first, because writeRecord appends a new record and readRecord reads only record 1.
	 */
	private void saveSettings()
	{
		String data = "";
		if (eulaAccepted) {
			data += 'Y';
		} else {
			data += 'N';
		}
		if (musicOn) {
			data += 'Y';
		} else {
			data += 'N';
		}
		if (vibrateOn) {
			data += 'Y';
		} else {
			data += 'N';
		}
		if (hintsOn) {
			data += 'Y';
		} else {
			data += 'N';
		}
		if (autoFire) {
			data += 'Y';
		} else {
			data += 'N';
		}
		data += 'A';
		data += String.valueOf(bestScore.value);
		clearSettingsStore();
		openSettingsStore();
		writeRecord(data);
		closeSettingsStore();
		GameController.deleteSaveData("SGNAA_SKL");
		GameController.deleteSaveData("SGNAA_SKR");
		data = String.valueOf(leftKeyCode);
		try
		{
			recordStore = RecordStore.openRecordStore("SGNAA_SKL", true);
		}
		catch (Exception exception)
		{
		}
		writeRecord(data);
		try
		{
			recordStore.closeRecordStore();
		}
		catch (Exception exception)
		{
		}
		data = String.valueOf(rightKeyCode);
		try
		{
			recordStore = RecordStore.openRecordStore("SGNAA_SKR", true);
		}
		catch (Exception exception)
		{
		}
		writeRecord(data);
		try
		{
			recordStore.closeRecordStore();
		}
		catch (Exception exception)
		{
		}
	}

	/**
	 * Opens or creates the settings store into the shared handle; a failure is ignored and leaves
	 * the old handle in place.
	 */
	private void openSettingsStore()
	{
		try
		{
			recordStore = RecordStore.openRecordStore("aadata", true);
		}
		catch (Exception exception)
		{
		}
	}

	private void closeSettingsStore()
	{
		try
		{
			recordStore.closeRecordStore();
		}
		catch (Exception exception)
		{
		}
	}

	/**
	 * listRecordStores returns null when this suite has no stores; otherwise deletion is
	 * attempted, and the exception for a missing store is ignored.
	 */
	private static void clearSettingsStore()
	{
		String[] listRecords = RecordStore.listRecordStores();
		if (listRecords != null)
		{
			try
			{
				RecordStore.deleteRecordStore("aadata");
			}
			catch (Exception exception)
			{
			}
		}
	}

	/**
	 * Appends the string as one record in writeUTF form, a two-byte length followed by the text;
	 * any failure is ignored.
	 */
	private void writeRecord(String data)
	{
		try
		{
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteStream);
			dataOutputStream.writeUTF(data);
			dataOutputStream.flush();
			byte[] byteArray = byteStream.toByteArray();
			recordStore.addRecord(byteArray, 0, byteArray.length);
			byteStream.reset();
			byteStream.close();
			dataOutputStream.close();
		}
		catch (Exception exception)
		{
		}
	}

	/**
	 * Returns the first record decoded with readUTF, or "*" when the store is empty or the read
	 * fails. The buffer holds 50 bytes, so a longer record makes getRecord throw and "*" comes
	 * back.
	 */
	private String readRecord()
	{
		String s = "*";
		try
		{
			if (recordStore.getNumRecords() == 0)
			{
				return s;
			}
			byte[] data = new byte[50];
			ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
			DataInputStream dataInputStream = new DataInputStream(byteStream);
			recordStore.getRecord(1, data, 0);
			s = dataInputStream.readUTF();
			byteStream.reset();
			byteStream.close();
			dataInputStream.close();
		}
		catch (Exception exception)
		{
		}
		return s;
	}

	/**
	 * Each pass ticks and then waits out the rest of a 30 ms frame; a 12 ms tick waits 18 ms, and
	 * a tick of 30 ms or more gets no wait, as does a negative elapsed time. The loop ends when
	 * stop() clears gameThread, when exitRequested is set, or on interruption.
	 */
	public final void run()
	{
		long startTime = 0;
		Thread thisThread = Thread.currentThread();
		try
		{
			while (thisThread == gameThread && 
				!exitRequested)
			{
				startTime = System.currentTimeMillis();
				tick();
				// After a banner fetch the timer restarts, so the next wait is a full frame.
				if (bannerLoaded) {
					startTime = System.currentTimeMillis();
					bannerLoaded = false;
				}
				long elapsedTime = System.currentTimeMillis() - startTime;
				if (elapsedTime < 30 && elapsedTime >= 0L)
				{
					synchronized (this)
					{
						wait(30 - elapsedTime);
					}
				}
			}
		}
		catch (InterruptedException exception)
		{
		}
	}

	/**
	 * Starts the game thread only when none is recorded, so repeated calls do not start a second
	 * loop.
	 */
	public final synchronized void start()
	{
		if (gameThread == null)
		{
			gameThread = new Thread(this);
			gameThread.start();
		}
	}

	public final synchronized void stop()
	{
		gameThread = null;
		exitRequested = true;
	}

	/**
	 * Blocks the game thread while the player presses the left and then the right soft key;
	 * handleKeyPressed stores every press in lastKey during steps 1 and 2, and this loop polls it
	 * every 100 ms. Pressing '#' skips a step and leaves that code 0, and a zero left code makes
	 * setup run again at the next splash.
	 */
	private void runSetup() {
		inSetup = true;
		setupStep = 1;
		lastKey = 0;
		leftKeyCode = 0;
		rightKeyCode = 0;
		gameState = 5;
		leftLabel = "Select Left";
		rightLabel = "";
		while (leftKeyCode == 0) {
			if (lastKey != Canvas.KEY_POUND && lastKey != 0) {
				leftKeyCode = lastKey;
			}
			if (lastKey == Canvas.KEY_POUND) {
				break;
			}
			sleep(100);
		}
		// lastKey is reset and a 500 ms pause follows, so the left press is not also taken as the
		// right key.
		lastKey = 0;
		leftLabel = "";
		rightLabel = "";
		sleep(500);
		leftLabel = "";
		rightLabel = "Select Right ";
		setupStep = 2;
		while (rightKeyCode == 0) {
			if (lastKey != Canvas.KEY_POUND && lastKey != 0) {
				rightKeyCode = lastKey;
			}
			if (lastKey == Canvas.KEY_POUND) {
				break;
			}
			sleep(100);
		}
		leftLabel = "";
		rightLabel = "";
		saveSettings();
		setupStep = 0;
		lastKey = 0;
		inSetup = false;
	}

	private void clearKeys() {
		lastKey = 0;
		fireRequested = false;
		backRequested = false;
	}

	// each digit is an 8-pixel wide cell of the numbers strip, shown through a clip
	private void drawDigits(Graphics graphics, int startX, int startY, String digits) {
		// The strip holds digit d at x offset 8d, so drawing it at i - 8d shows that digit in the
		// clipped cell, and cells advance 9 pixels. "305" at x 10 draws the strip at -14, 19 and
		// -12 for cells at 10, 19 and 28. Other characters leave a blank cell, and the clip is
		// reset to the screen afterwards.
		int i;
		charIndex = 0;
		for (i = startX; charIndex < digits.length(); i = i + 9) {
			currentChar = digits.charAt(charIndex);
			graphics.setClip(i, startY, 8, 10);
			switch (currentChar) {
				case '0':
					graphics.drawImage(numbersImage, i, startY, 0);
					break;
				case '1':
					graphics.drawImage(numbersImage, i - 8, startY, 0);
					break;
				case '2':
					graphics.drawImage(numbersImage, i - 16, startY, 0);
					break;
				case '3':
					graphics.drawImage(numbersImage, i - 24, startY, 0);
					break;
				case '4':
					graphics.drawImage(numbersImage, i - 32, startY, 0);
					break;
				case '5':
					graphics.drawImage(numbersImage, i - 40, startY, 0);
					break;
				case '6':
					graphics.drawImage(numbersImage, i - 48, startY, 0);
					break;
				case '7':
					graphics.drawImage(numbersImage, i - 56, startY, 0);
					break;
				case '8':
					graphics.drawImage(numbersImage, i - 64, startY, 0);
					break;
				case '9':
					graphics.drawImage(numbersImage, i - 72, startY, 0);
					break;
				default:
					break;
			}
			charIndex++;
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Width estimate of 8 pixels per character, used to right-align digit strings.
	 */
	private int measureText(String text) {
		textWidth = text.length() * 8;
		return textWidth;
	}

	/**
	 * Blocks the game thread until the right soft key or key 0 is pressed, polling lastKey every
	 * 100 ms. The right key is labelled Cancel here, so handleKeyPressed raises backRequested for
	 * it. Key 1 shows instructions, key 2 saves and quits, and keys 6 and 7 open confirmation
	 * alerts whose commands reach handleCommand. The labels in place before pausing are restored
	 * on exit.
	 */
	private void showPauseMenu() {
		String prevLeft = leftLabel;
		String prevRight = rightLabel;
		leftLabel = "";
		rightLabel = "Cancel";
		System.gc();
		lastKey = 0;
		clearKeys();
		boolean waiting = true;
		// Key 0 also leaves, because while paused handleKeyPressed stores it in lastKey and
		// returns before the auto-fire toggle.
		while (waiting && backRequested == false && lastKey != Canvas.KEY_NUM0) {
			if (lastKey == Canvas.KEY_NUM1) {
				this.midlet.showInstructions();
				lastKey = 0;
				clearKeys();
			}
			if (lastKey == Canvas.KEY_NUM2) {
				waiting = false;
				exitRequested = true;
				saveSettings();
				this.midlet.quit();
				lastKey = 0;
				clearKeys();
			}
			if (lastKey == Canvas.KEY_NUM6) {
				Alert resetSetupAlert = new Alert("Reset Set Up", "Set up will be enabled and the game will exit. Restart the game to enter set up. Are you sure you want to do this?", null, AlertType.WARNING);
				resetSetupAlert.setTimeout(Alert.FOREVER);
				resetSetupAlert.addCommand(resetSetupCommand);
				resetSetupAlert.addCommand(cancelCommand);
				resetSetupAlert.setCommandListener(gameView);
				Display.getDisplay(this.midlet).setCurrent(resetSetupAlert);
				lastKey = 0;
				clearKeys();
			}
			if (lastKey == Canvas.KEY_NUM7) {
				Alert resetHighScoreAlert = new Alert("Reset High Score", "This will set the High Score back to the default. Are you sure you want to do this?", null, AlertType.WARNING);
				resetHighScoreAlert.setTimeout(Alert.FOREVER);
				resetHighScoreAlert.addCommand(resetHighScoreCommand);
				resetHighScoreAlert.addCommand(cancelCommand);
				resetHighScoreAlert.setCommandListener(gameView);
				Display.getDisplay(this.midlet).setCurrent(resetHighScoreAlert);
				lastKey = 0;
				clearKeys();
			}
			sleep(100);
		}
		lastKey = 0;
		clearKeys();
		paused = false;
		leftLabel = prevLeft;
		rightLabel = prevRight;
	}

	public final void setBusy(boolean flag) {
		busy = flag;
	}

	/**
	 * Shows the notice alert and polls every 10 ms until handleCommand sets accepted or
	 * quitRequested; returns true only on acceptance.
	 */
	private boolean showEulaNotice() {
		accepted = false;
		quitRequested = false;
		Alert eula = new Alert("Important Notice", "BY CHOOSING TO RUN THE SOFTWARE, YOU EXPRESSLY AGREE TO THE EULA AND THE PRIVACY STATEMENT, AND CONSENT TO AUTOMATICALLY RECEIVE ADVERTISEMENTS ON YOUR MOBILE DEVICE IN CONNECTION WITH YOUR RECEIPT OF THE SMAATO SERVICE. YOUR WIRELESS SERVICE PROVIDER IS LIKELY TO IMPOSE DATA CHARGES AND TAXES (WHICH MAY VARY SIGNIFICANTLY BASED ON YOUR DATA PLAN WITH THE CARRIER) TO DATA TRANSFERS WHEN YOU ACCESS THE SMAATO SERVICE ON YOUR MOBILE DEVICE, INCLUDING THE DOWNLOAD OF SOFTWARE, CONTENT, INFORMATION AND ADVERTISEMENTS FROM CLIENT OR A THIRD PARTY.\n\n"
			+ "Visit arcadehouse.example for more information.\n\n", null, AlertType.WARNING);
		eula.setTimeout(Alert.FOREVER);
		eula.addCommand(acceptCommand);
		eula.addCommand(quitCommand);
		eula.setCommandListener(gameView);
		Display.getDisplay(this.midlet).setCurrent(eula);
		lastKey = 0;
		clearKeys();
		while (!accepted && !quitRequested) {
			sleep(10);
		}
		if (accepted) {
			return true;
		}
		return false;
	}

	/**
	 * The banner is painted from two font rows below the caption, with height screenHeight - (15 +
	 * three font rows), so it ends one font row above the bottom; paint errors are ignored.
	 * Without a banner, the fallback image and two lines of text are drawn, provided the image
	 * loaded.
	 */
	private void drawAdBanner(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		if (banner != null) {
			drawCenteredText(graphics, "Brought to you by:", 15, 250, 250, 250);
			try {
				banner.paint(0, 15 + (font.getHeight() * 2), screenWidth, screenHeight - (15 + font.getHeight() * 3), graphics);
			} catch (Exception exception) {
			}
		} else {
			drawCenteredText(graphics, "Brought to you by:", 15, 250, 250, 250);
			if (adImage != null) {
				graphics.drawImage(adImage, (screenWidth - adImage.getWidth()) / 2, 15 + font.getHeight() + 2, 0);
				drawCenteredText(graphics, "Add sound to this", 15 + (font.getHeight() * 3) + 3 + adImage.getHeight(), 250, 250, 250);
				drawCenteredText(graphics, "game for FREE!", 15 + (font.getHeight() * 4) + 3 + adImage.getHeight(), 250, 250, 250);
			}
		}
		if (countdown > 0) {
			drawCenteredText(graphics, "Continues in: " + String.valueOf(countdown), screenHeight - (3 * font.getHeight()), 250, 250, 0);
		}
	}

}
