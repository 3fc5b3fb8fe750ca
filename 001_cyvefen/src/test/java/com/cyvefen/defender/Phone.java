package com.cyvefen.defender;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts the real DefenderMidlet in MicroEmulator's headless phone, once per test JVM, and drives
 * it through the emulator's own key and command paths.
 */
final class Phone
{
	/** Every screen shown while the MIDlet starts, in order, and when each was first seen. */
	static final List<Displayable> shown = new ArrayList<Displayable>();
	static final List<Long> shownAt = new ArrayList<Long>();

	private Phone()
	{
	}

	static synchronized void start()
	{
		if (DefenderMidlet.instance != null)
			return;
		Thread recorder = new Thread(() -> {
			while (!(last() instanceof MainMenuCanvas))
			{
				Displayable d = null;
				try
				{
					// The loading form is current only while a few images load, too briefly to be
					// sure of seeing it; it is taken as soon as the MIDlet makes it, and j01 checks
					// that the display showed it.
					if (shown.isEmpty() && DefenderMidlet.instance != null)
						d = (Displayable) field(DefenderMidlet.instance, "loadingForm");
					if (d == null)
						d = display().getCurrent();
				}
				catch (RuntimeException notYet)
				{
				}
				if (d != null && d != last())
				{
					shownAt.add(System.currentTimeMillis());
					shown.add(d);
				}
				Thread.yield();
			}
		});
		recorder.setDaemon(true);
		recorder.start();
		launch();
		// The recorder ends once it has recorded the menu; its end makes what it recorded visible here.
		waitFor("main menu", 20000, () -> !recorder.isAlive());
	}

	/** Starts the MIDlet in the headless phone; returns once the phone has called startApp. */
	static void launch()
	{
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
				DefenderMidlet.class.getName()});
	}

	private static Displayable last()
	{
		return shown.isEmpty() ? null : shown.get(shown.size() - 1);
	}

	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current()
	{
		return display().getCurrent();
	}

	/** Presses and releases a key code on the current screen. */
	static void tap(int keyCode)
	{
		onEventThread(() -> {
			display().keyPressed(keyCode);
			display().keyReleased(keyCode);
		});
	}

	/** Presses (and holds) or releases a key code. */
	static void hold(int keyCode, boolean down)
	{
		onEventThread(() -> {
			if (down)
				display().keyPressed(keyCode);
			else
				display().keyReleased(keyCode);
		});
	}

	/**
	 * Runs the action on the emulator's event thread, where its own keys and soft keys arrive (its
	 * event queue is not safe to fill from a second thread), and waits until the events that it
	 * queued are handled.
	 */
	static void onEventThread(Runnable action)
	{
		Display screen = display().getDisplay();
		CountDownLatch ran = new CountDownLatch(1);
		screen.callSerially(() -> {
			action.run();
			ran.countDown();
		});
		await(ran);
		// Once the MIDlet has ended, its display handles nothing more.
		if (MIDletBridge.getCurrentMIDlet() == DefenderMidlet.instance)
			settle(screen);
	}

	/** Waits until the display's event queue has handled everything sent before. */
	static void settle()
	{
		settle(display().getDisplay());
	}

	private static void settle(Display screen)
	{
		CountDownLatch done = new CountDownLatch(1);
		screen.callSerially(done::countDown);
		await(done);
	}

	private static void await(CountDownLatch done)
	{
		try
		{
			if (!done.await(5, TimeUnit.SECONDS))
				fail("display events not handled");
		}
		catch (InterruptedException e)
		{
			throw new AssertionError(e);
		}
	}

	/** The key code of a game action (Canvas.UP, LEFT, ...) on the current canvas. */
	static int key(int gameAction)
	{
		return ((Canvas) current()).getKeyCode(gameAction);
	}

	/** Fires the command with this label on the current screen, as its soft key does. */
	static void command(String label)
	{
		Displayable d = current();
		Command c = findCommand(label);
		if (c == null)
			fail("no command " + label + " on " + d);
		onEventThread(() -> display().commandAction(c, d));
	}

	static boolean hasCommand(String label)
	{
		return findCommand(label) != null;
	}

	private static Command findCommand(String label)
	{
		for (Object o : display().getCurrentUI().getCommandsUI())
		{
			Command c = ((CommandUI) o).getCommand();
			if (c.getLabel().equals(label))
				return c;
		}
		return null;
	}

	static HighScoreCanvas gameScreen()
	{
		return (HighScoreCanvas) field(DefenderMidlet.instance, "gameScreen");
	}

	static GameBoard board()
	{
		return (GameBoard) field(gameScreen(), "gameScreen");
	}

	static Object field(Object owner, String name)
	{
		try
		{
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	/** Leaves any screen for the main menu once the game thread has stopped. */
	static void toMenu()
	{
		if (!(current() instanceof MainMenuCanvas))
			DefenderMidlet.instance.showMenu();
		joinGameThread();
		settle();
	}

	/** Moves the menu's pointer to the item and selects it, as a player does. */
	static void menuItem(int item)
	{
		toMenu();
		for (int i = 0; i < 3; i++)
			tap(key(Canvas.UP));
		for (int i = 0; i < item; i++)
			tap(key(Canvas.DOWN));
		command("SELECT");
	}

	/** Starts a new game from the menu's first item. */
	static GameBoard newGame()
	{
		menuItem(0);
		waitFor("the game", 5000, () -> current() == gameScreen() && gameScreen().running);
		return board();
	}

	/** Runs the setup while the game is paused by its PAUSE command, then resumes it. */
	static void frozen(Runnable setup)
	{
		command("PAUSE");
		joinGameThread();
		setup.run();
		command("RESUME");
	}

	static void joinGameThread()
	{
		Thread game = (Thread) field(gameScreen(), "thread");
		try
		{
			if (game != null)
				game.join(5000);
		}
		catch (InterruptedException e)
		{
			throw new AssertionError(e);
		}
	}

	/** The active drones of the board's pool. */
	static List<Drone> drones()
	{
		List<Drone> active = new ArrayList<Drone>();
		for (Drone d : (Drone[]) field(board(), "drones"))
			if (d.isActive())
				active.add(d);
		return active;
	}

	static void waitFor(String what, long millis, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}
}
