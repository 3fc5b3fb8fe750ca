package com.cyvefen.defender;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import com.cyvefen.MessageCanvas;

/**
 * DefenderMidlet manages the loading of assets and manages the main Menu and HighScore screen.
 */
public class DefenderMidlet extends MIDlet implements CommandListener, Runnable
{
    /**
     * Static so that showDisplayable and ScreenSwitchTask can reach the display without an
     * instance.
     */
    private static Display display = null;

    private HighScoreCanvas gameScreen = null;

    private Command startCommand = null;
    private Command selectCommand = null;
    private Command exitCommand = null;
    private Command pauseCommand = null;
    private Command resumeCommand = null;
    private Command doneCommand = null;
    private Command backCommand = null;
    private Command menuCommand = null;

    private Image    menuImage;
    private Image    pointerImage;
    private Thread   loader;
    private boolean  ready;
    private Form     loadingForm;
    private Gauge    progressGauge;
    private ImageCanvas  splash;
    private ImageCanvas  defenderSplash;

    private MainMenuCanvas menuScreen;
    public MessageCanvas  messageCanvas;

    private boolean pendingMenu = false;

    /**
     * Set in the constructor so other classes can reach the running MIDlet.
     */
    public static DefenderMidlet instance = null;

    public DefenderMidlet()
    {
        instance = this;

        display = Display.getDisplay(this);

        createCommands();

        String progressString = getAppProperty("MIDlet-Name");
        if (progressString == null)
        {
            progressString = "";
        }
        loadingForm = new Form(progressString);
        // The maximum is 10. The steps in run() add 1+2+2+2+2+1 = 10, so the bar is full when
        // loading ends.
        progressGauge = new Gauge("Loading...", false, 10, Gauge.CONTINUOUS_IDLE);
        loadingForm.append("\n");
        loadingForm.append(progressGauge);
        loadingForm.addCommand(backCommand);
        loadingForm.addCommand(exitCommand);
        loadingForm.setCommandListener(this);
        display.setCurrent(loadingForm);

        // Create a worker thread for background loading process
        loader = new Thread(this);

        // Ready starts true so the loader runs without blocking. The loader thread itself is only
        // started in startApp.
        setReady(true);
    }

    /**
     * run() is executed by the loader thread.  It loads the application
     * and displays a loading meter using the gauge component of the
     * progress bar.
     */
    public void run()
    {
        // The MessageCanvas constructor starts its own animation thread, which stays idle until
        // the canvas is shown.
        messageCanvas = new MessageCanvas(display);    //Create screen to display loading messages

        createGameScreen();

        // Each loading step advances the progress meter and waits
        // while loading is paused.
        advanceProgress( 1 );

        // Read once here. ColorPalette consults this static value for every colour lookup.
        isColorDisplay = display.isColor();

        splash = new ImageCanvas(INTRO_SPLASH_PATH);
        advanceProgress(2);

        defenderSplash = new ImageCanvas(DEFENDER_SPLASH_PATH);
        advanceProgress(2);
        // If the image fails to load, menuImage stays null and loading continues. MainMenuCanvas
        // then receives null.
        try
        {
            menuImage    = Image.createImage(MAINMENU_PATH);
        }
        catch (Exception e)
        {
            // Nothing
        }
        advanceProgress(2);
        try
        {
            pointerImage = Image.createImage(POINTER_PATH);
        }
        catch (Exception e)
        {
            // Nothing
        }
        menuScreen = new MainMenuCanvas( menuImage,
                                         pointerImage,
                                         exitCommand,
                                         selectCommand,
                                         this );
        advanceProgress( 2 );

        // One Timer thread runs both tasks. The second splash appears at 3000 ms and the menu at
        // 6000 ms, so the menu task always runs after the splash task.
        Timer splashTimer = new Timer();
        ScreenSwitchTask showDefenderTask =
            new ScreenSwitchTask(this, ScreenSwitchTask.SWITCH_TO_SPLASH);
        ScreenSwitchTask showMenuTask = new ScreenSwitchTask(this, ScreenSwitchTask.SWITCH_TO_MENU);
        if (!advanceProgress(1))
        {
            // destroyApp ran while loading: no splash and no screen switches.
            splashTimer.cancel();
            return;
        }
        display.setCurrent(splash);

        splashTimer.schedule(showDefenderTask, SPLASH_DELAY_MS);
        splashTimer.schedule(showMenuTask, 2 * SPLASH_DELAY_MS);
        
        // Loading complete - clean up.
        loader = null;
        // loader was cleared just above, so pauseApp and destroyApp now treat loading as finished.
        // Dropping the form and gauge lets them be collected.
        progressGauge = null;
        loadingForm = null;
        System.gc();
    }



    /**
     * Advances the progress meter and waits while loading is paused.
     * @param steps The amount to add to the progress meter.
     * @return Whether or not the loading thread should continue.
     * A false value indicates that the loading thread should be
     * stopped.
     */
    public boolean advanceProgress( int steps )
    {
        // Add some increment to the progress meter
        progressGauge.setValue(progressGauge.getValue() + steps);

        // Check with the midlet app to see if we should continue.
        waitUntil( true );

        // False once destroyApp has cleared loader.
        return (loader != null);
    }

    /**
     * Set the fact if the MIDlet is ready to continue loading
     * or not.  When resuming after a pause this will be set to
     * true and pause will set it to false.
     * @param v The new value of ready
     */
    private synchronized void setReady( boolean v )
    {
        ready = v;
        // Wakes a loader thread blocked in waitUntil.
        notifyAll();
    }

    /**
     * Used to wait for the loading thread to be ready for
     * a state change.
     */
    private synchronized void waitUntil( boolean v )
    {
        // Don't bother waiting if we are already ready
        if( ready == v )
        {
           return;
        }

        // Loop until the desired state has been set
        while (true)
        {
            try
            {
                // wait() releases the monitor so that setReady, also synchronized, can run. The
                // loop re-checks ready after every wake-up because a wake-up does not guarantee
                // the wanted state.
                wait();
            }
            catch( InterruptedException e )
            {
                // Ignore interruptions
            }
            if( ready == v )
            {
                return;
            }
        }
    }

    /**
     * Sets the canvas to be visible in the display.
     * @param displayable The Canvas (GameScreen/MenuScreen) to be displayed.
     */
    public static void showDisplayable(Displayable displayable)
    {
        try
        {
            // Exceptions from setCurrent are swallowed, so callers need not handle them.
            display.setCurrent(displayable);
        }
        catch (Exception e)
        {
            // Ignore.
        }
    }

    /**
     * Handles executing the command specifed by an index.
     * @param index The index which signifies the command chosen.
     */

    public void handleMenuItem(int index)
    {
        // 0 starts a new game, 1 shows help, 2 shows high scores and 3 shows credits. Any other
        // index does nothing.
        switch (index)
        {
            case MainMenuCanvas.MENU_NEW_GAME:
                gameScreen.removeCommand(resumeCommand);
                gameScreen.startGame();
                startGame();
                break;

             case MainMenuCanvas.MENU_HELP:
                 showInfoForm(HELP_LABEL, getHelpText(), backCommand, doneCommand);
                 break;

             case MainMenuCanvas.MENU_HIGH_SCORES:
                 gameScreen.showHighScores(-1);
                 break;

             case MainMenuCanvas.MENU_CREDITS:
                 showInfoForm(CREDITS_LABEL, getCreditsText(), backCommand, doneCommand);
                 break;
        }
    }

    /**
     * Receives commands responded from user interaction and
     * executes the command.
     * @param c The command enum specifying the action which was chosen.
     * @param d The displayable which created the command.
     */
    public void commandAction(Command c, Displayable d)
    {
        if (c == startCommand)
        {
            gameScreen.removeCommand(resumeCommand);
            gameScreen.startGame();
            startGame();
        }
        else if (c == doneCommand)
        {
            display.setCurrent(menuScreen);
            gameScreen.stop();
        }
        else if (c == menuCommand)
        {
            // The game is paused before the quit confirmation is shown, so play stays frozen
            // behind it.
            pauseApp();
            display.setCurrent(new QuitConfirmCanvas());
        }
        else if (c == exitCommand)
        {
            try
            {
                // The catch is required by destroyApp's signature. The body shown never throws, so
                // notifyDestroyed always follows.
                destroyApp(true);
                notifyDestroyed();
            }
            catch ( MIDletStateChangeException e )
            {
            }
        }
        else if (c == pauseCommand)
        {
            pauseApp();
        }
        else if (c == resumeCommand)
        {
            // Mirrors pauseApp: Resume is replaced by Pause before play restarts.
            display.setCurrent(gameScreen);
            gameScreen.removeCommand(resumeCommand);
            gameScreen.addCommand(pauseCommand);
            startGame();
        }
    }

    //##########################################################################

    /**
     * Creates all the commands in the MIDlet application.
     */
    protected void createCommands()
    {
        startCommand  = new Command("START",   Command.SCREEN, 1 );
        selectCommand = new Command("SELECT",  Command.SCREEN, 1 );
        // The EXIT-type commands share BACK_PRIORITY. menuCommand is also labelled EXIT, but it
        // leads to the quit confirmation instead of exiting at once.
        exitCommand   = new Command("EXIT",    Command.EXIT,   BACK_PRIORITY );
        pauseCommand  = new Command("PAUSE",   Command.SCREEN, 1 );
        resumeCommand = new Command("RESUME",  Command.SCREEN, 1 );
        doneCommand   = new Command("DONE",    Command.EXIT,   BACK_PRIORITY );
        backCommand   = new Command("",        Command.SCREEN, BACK_PRIORITY );
        menuCommand   = new Command("EXIT",    Command.EXIT,   BACK_PRIORITY );
    }

    /**
     * Called when the MIDlet is started or during resume.
     */
    public void startApp()
    {
        // startApp runs on the first start and on every resume. A second start() throws
        // IllegalThreadStateException, which is caught, so resuming during loading only sets ready
        // again.
        if (loader != null)
        {
            try
            {
                loader.start();
            }
            catch (IllegalThreadStateException e)
            {
                // Ignored ... the loader is already running
            }

            // Signal that we are ready to load
            // and wake up the thread waiting
            setReady(true);
        }
        if (pendingMenu)
        {
            pendingMenu = true;
            startGame();
        }
    }

    /**
     * Called when the MIDlet is paused or killed.
     */
    public void pauseApp()
    {
        // While loading, pausing blocks the loader at its next advanceProgress. After loading, it
        // pauses a running game and swaps Pause for Resume.
        if(loader != null)
        {
            // Pause loading
            setReady(false);
        }
        else
        {
            // Pause game screen
            if( gameScreen.running )
            {
                gameScreen.pauseGame();
                gameScreen.removeCommand( pauseCommand );
                gameScreen.addCommand   ( resumeCommand );
            }
        }
    }

    /**
     * Called before the MIDlet is terminated.
     */
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        // Stop game screen
        if (gameScreen != null)
        {
            gameScreen.stop();
        }

        // Stop loader thread
        if(loader != null)
        {
            // Clearing loader and then setting ready releases a paused loader thread. From then on
            // advanceProgress returns false.
            loader = null;
            setReady(true);
        }
    }

    /**
     * Displays the menu screen.  Makes sure gameScreen is paused.
     */
    public void showMenu()
    {
        display.setCurrent(menuScreen);
        gameScreen.stop();
    }

    /**
     * Sets the gameScreen to visible.
     */
    public void showGame()
    {
        display.setCurrent(gameScreen);
    }

    /**
     * Dumps the current memory statistics to the log.
     * This function is useful when debugging memory intensive situations.
     */
    protected void printMemory()
    {
        Runtime rt = Runtime.getRuntime();
        long freem = rt.freeMemory();
        long totalm = rt.totalMemory();
        System.out.println("Free memory(bytes):" + freem);
        System.out.println("Total VM memory(bytes):" + totalm);
    }

    /**
     * Initializes the gameScreen object.
     */
    protected void createGameScreen()
    {
        gameScreen = new HighScoreCanvas(display, this,
                                         menuCommand, pauseCommand,
                                         backCommand, doneCommand);
        gameScreen.setCommandListener(this);
    }

    /**
     * Sets gameScreen to be visible and begins running the game.
     */
    protected void startGame()
    {
        // Resume is removed here as well, so it never shows while the game runs.
        gameScreen.removeCommand(resumeCommand);
        display.setCurrent(gameScreen);
        gameScreen.start();
    }

    /**
     * Creates a Form which will display and present info something to the user.
     */
    protected void showInfoForm(String title, String text, Command backCommand,
                                Command quitCommand)
    {
        Form frm = new Form(title);
        frm.append(text);
        if (backCommand != null)
        {
            frm.addCommand(backCommand);
        }
        if (quitCommand != null)
        {
            frm.addCommand(quitCommand);
        }
        display.setCurrent(frm);
        frm.setCommandListener(this);
    }

    /**
     * Gets the help text.
     */
    public static String getHelpText()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(HELP_LABEL + "\n----\n");
        sb.append("Navigate your ship through alien territory and protect " +
            "the astronauts!  Use the navigation key to move up, down, " +
            "left, and right.  Press 1 or 3 to fire, 4 or 6 for smart " +
            "bombs, and 7 or 9 for hyperspace.  Good luck and watch out " +
            "for mutants!");
        return sb.toString();
    }

    /**
     * Gets the credits text.
     */
    public static String getCreditsText()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(CREDITS_LABEL + "\n-------\n");
        sb.append("Defender (c)1980 Northwind Arcade, LLC.");
        sb.append(" All rights reserved. DEFENDER, Northwind and the Northwind logos are trademarks of Northwind Arcade, LLC. ");
        sb.append("Distributed under license by Northwind Interactive Inc. ");
        sb.append("ArcadeLink is a trademark of Northwind Interactive Inc.");
        sb.append(" Converted by Emberfield Software, Inc.");
        return sb.toString();
    }

    /**
     * Determines if the display is color or grayscale.
     */
    public static boolean isColorDisplay;

    /**
     * Switches screens on the Timer thread. action selects the second splash or the menu.
     */
    static class ScreenSwitchTask extends TimerTask
    {
        public static final int SWITCH_TO_SPLASH = 0;
        public static final int SWITCH_TO_MENU = 1;

        private final DefenderMidlet midlet;
        /**
         * The one-argument constructor leaves this as SWITCH_TO_SPLASH.
         */
        private int action = SWITCH_TO_SPLASH;

        public ScreenSwitchTask(DefenderMidlet midlet)
        {
            this.midlet = midlet;
        }

        public ScreenSwitchTask(DefenderMidlet midlet, int action)
        {
            this.midlet = midlet;
            this.action = action;
        }

        public void run()
        {
            switch (action){
                case SWITCH_TO_SPLASH:
                    display.setCurrent(midlet.defenderSplash);
                    break;
                case SWITCH_TO_MENU:
                    // FREE UP THE MIDLET SCREENS
                    midlet.splash = midlet.defenderSplash = null;
                    System.gc();

                    display.setCurrent(midlet.menuScreen);
                    break;
            }
        }
    }
    /** Path of the intro splash image */
    public static final String INTRO_SPLASH_PATH = "/intro_splash.png";
    /** Path of the defender splash image */
    public static final String DEFENDER_SPLASH_PATH = "/defender_splash_1.png";
    public static final String SPONSOR_SCREEN_PATH = "/sponser_screen.png";
    public static final String SPONSOR_END_PATH = "/sponser_end.png";
    public static final String MAINMENU_PATH = "/defender_mainmenu.png";
    public static final String POINTER_PATH = "/defender_pointer.png";

    public static final String CREDITS_LABEL = "Credits";
    public static final String HELP_LABEL = "Help";
    public static final String COKE_SOUND_PATH = "midis/coke.wav";
    public static final String START_LABEL = "Start";
    public static final String EXIT_LABEL = "Exit";
    public static final String PAUSE_LABEL = "Pause";
    public static final String RESUME_LABEL = "Resume";
    public static final String NEXT_LABEL = "Next";
    /** Length of time to show any one splash image before proceding */
    public static final int SPLASH_DELAY_MS = 3000;

    // Command priority. Used for ID'ing diff commands on the same
    // screen and putting command into different 'slots' if necessary
    public static final int BACK_PRIORITY = 12;

    public static final int LOAD_STEP = 1;
}
