/*
 * Drives the running Defender MIDlet through Phone's emulator helpers, with one test per player
 * job and each test starting on the main menu. Tests run in name order, so j99, which ends the
 * MIDlet, runs last, and j04 sees the default high scores before j13 stores a new top entry. Any
 * direct change to the board is made inside frozen, while the game is paused and its thread has
 * stopped, so the game thread never races the setup. Timing is checked by polling with waitFor
 * against a deadline, never by fixed sleeps.
 */
package com.cyvefen.defender;

import static com.cyvefen.defender.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.cyvefen.MessageCanvas;

/**
 * One test for each job in JOBS.md, run on the real MIDlet in the emulator as a player runs it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DefenderJobsTest
{
	/**
	 * start launches the MIDlet only on its first call in the JVM; toMenu then returns to the menu
	 * and joins any game thread, so each test begins on the menu whatever the test before it left
	 * behind.
	 */
	@Before
	public void onTheMenu()
	{
		start();
		toMenu();
	}

	@Test
	public void j01_startShowsLoadingSplashesThenMenu() throws Exception
	{
		// shown is filled once, while start first runs: loading form, two splash canvases, then
		// the menu.
		assertEquals(4, shown.size());
		Form loading = (Form) shown.get(0);
		// The loading form may have been taken from the MIDlet's field rather than seen on the
		// display, so a non-null private currentDisplay is the proof that a display really showed
		// it.
		Field shownOn = Displayable.class.getDeclaredField("currentDisplay");
		shownOn.setAccessible(true);
		assertNotNull("the loading form was never shown", shownOn.get(loading));
		Gauge gauge = (Gauge) loading.get(1);
		assertEquals("Loading...", gauge.getLabel());
		// A full gauge means loading ran to its end before the splashes.
		assertEquals(gauge.getMaxValue(), gauge.getValue());
		assertTrue(shown.get(1) instanceof ImageCanvas);
		assertTrue(shown.get(2) instanceof ImageCanvas);
		assertNotSame(shown.get(1), shown.get(2));
		assertTrue(shown.get(3) instanceof MainMenuCanvas);
		// Checks the splash-to-splash and splash-to-menu gaps; for example, screens first seen at
		// 1000 ms and 4100 ms give a gap of 3100, inside the 2800 to 5000 window.
		for (int i = 2; i < 4; i++)
		{
			long gap = shownAt.get(i) - shownAt.get(i - 1);
			assertTrue("gap " + gap, gap > 2800 && gap < 5000);
		}
	}

	@Test
	public void j02_pointerStaysOnTheFourItemsAndSelectOpensTheOneUnderIt()
	{
		// Five presses on four items must leave the pointer on the last item, index 3, rather than
		// wrapping to 0.
		for (int i = 0; i < 5; i++)
			tap(key(Canvas.DOWN));
		assertEquals(3, field(current(), "selectedIndex"));
		tap(key(Canvas.UP));
		assertEquals(2, field(current(), "selectedIndex"));
		// Item 2 is the high score table.
		command("SELECT");
		assertEquals("High Scores", current().getTitle());
		toMenu();
		// After toMenu, five presses up must stop at index 0.
		for (int i = 0; i < 5; i++)
			tap(key(Canvas.UP));
		assertEquals(0, field(current(), "selectedIndex"));
	}

	@Test
	public void j03_helpAndCreditsShowTheirTextAndDoneReturns()
	{
		// Visits item 1 (Help) and item 3 (Credits); the step of 2 skips the high score item.
		for (int item = 1; item <= 3; item += 2)
		{
			menuItem(item);
			String title = item == 1 ? "Help" : "Credits";
			Form form = (Form) current();
			assertEquals(title, form.getTitle());
			// Each text begins with its title followed by a newline.
			assertTrue(((StringItem) form.get(0)).getText().startsWith(title + "\n"));
			command("DONE");
			assertTrue(current() instanceof MainMenuCanvas);
		}
	}

	@Test
	public void j04_highScoreTableShowsTheTenStoredRanks() throws Exception
	{
		menuItem(2);
		Form form = (Form) current();
		assertEquals("High Scores", form.getTitle());
		// One form item per rank.
		assertEquals(10, form.size());
		HighScores table = board().getHighScores();
		// These are the defaults, which still hold because j04 sorts before j13.
		assertEquals("Midway", table.getName(0));
		assertEquals(20000, table.getScore(0));
		assertEquals(500, table.getScore(9));
		// false means the store is not created here, so it must already exist with all ten ranks
		// written.
		RecordStore store = RecordStore.openRecordStore("highscores", false);
		assertEquals(10, store.getNumRecords());
		store.closeRecordStore();
		command("DONE");
		assertTrue(current() instanceof MainMenuCanvas);
	}

	@Test
	public void j05_newGameShowsTheBoardAndTheFirstWave()
	{
		GameBoard board = newGame();
		assertEquals(0, board.score);
		assertEquals(2, board.extraLives);
		assertEquals(3, board.smartBombs);
		assertEquals(1, board.level.wave);
		// During play only EXIT and PAUSE are offered; RESUME appears only once paused.
		assertTrue(hasCommand("EXIT") && hasCommand("PAUSE") && !hasCommand("RESUME"));
		// Drones spawn after the game starts, so this polls until both an astronaut and a chaser
		// are active.
		waitFor("astronauts and enemies", 3000, () -> {
			boolean astronaut = false, enemy = false;
			for (Drone d : drones())
			{
				astronaut |= d.kind == Drone.KIND_ASTRONAUT;
				enemy |= d.kind == Drone.KIND_CHASE;
			}
			return astronaut && enemy;
		});
	}

	@Test
	public void j06_arrowsFlyTheShipAndTheWorldWraps()
	{
		GameBoard board = newGame();
		// The position object is kept and read again in each lambda while the game thread moves
		// it.
		FixedPoint ship = board.cannon.position;
		int y = ship.getWholeY();
		tap(key(Canvas.UP));
		// One UP tap moves the ship 4 pixels up; DOWN brings it back to the start row.
		waitFor("up", 2000, () -> ship.getWholeY() == y - 4);
		tap(key(Canvas.DOWN));
		waitFor("down", 2000, () -> ship.getWholeY() == y);

		int x = ship.getWholeX(), view = board.viewX;
		// RIGHT is held until the ship has moved more than 20 pixels and the view has scrolled
		// with it.
		hold(key(Canvas.RIGHT), true);
		waitFor("flying right", 5000, () -> ship.getWholeX() > x + 20 && board.viewX > view);
		hold(key(Canvas.RIGHT), false);
		assertFalse("the view runs past the world's end", board.wrapped);
		hold(key(Canvas.LEFT), true);
		// Holding LEFT carries the ship past x 0; after the wrap both the ship and the view lie in
		// the upper half of the world.
		waitFor("wrapping left past 0", 8000,
				() -> ship.getWholeX() > board.worldWidth / 2 && board.viewX > board.worldWidth / 2);
		hold(key(Canvas.LEFT), false);
	}

	/** Puts a chaser beside the ship, dx to its right, level with it; it never dives or shoots. */
	private static Drone chaserBesideShip(GameBoard board, int dx, int speed)
	{
		// A one-element array lets the lambda hand the drone back out.
		Drone[] made = new Drone[1];
		frozen(() -> {
			// The slot nextDrone gives before the spawn is taken to be the one spawnChaser fills,
			// so made[0] is returned as the new chaser.
			made[0] = board.nextDrone();
			board.spawnChaser(board.cannon.position.getWholeX() + dx,
					board.cannon.position.getWholeY(), speed, 0, 100000, 100000, 16);
		});
		return made[0];
	}

	/** The next stage may take a killed drone's pool slot at once, placing it elsewhere. */
	private static boolean gone(Drone enemy, int x)
	{
		// Checking the x as well catches a slot reused at once for a new drone placed elsewhere.
		return !enemy.isActive() || enemy.position.getWholeX() != x;
	}

	@Test
	public void j07_laserDestroysAnEnemyAndScores()
	{
		GameBoard board = newGame();
		// Speed 0 keeps the target still, 20 pixels right of the ship.
		Drone enemy = chaserBesideShip(board, 20, 0);
		int x = enemy.position.getWholeX();
		tap(Canvas.KEY_NUM1);
		waitFor("the hit", 3000, () -> gone(enemy, x));
		// At least 150 points, since other hits may add more.
		assertTrue(board.score >= 150);
	}

	@Test
	public void j08_smartBombSpendsABombAndClearsTheScreen()
	{
		GameBoard board = newGame();
		Drone enemy = chaserBesideShip(board, 40, 0);
		int x = enemy.position.getWholeX();
		// The bomb is fired only once the enemy counts as visible.
		waitFor("the enemy on screen", 3000, enemy::isVisible);
		tap(Canvas.KEY_NUM4);
		waitFor("the bomb", 3000, () -> board.smartBombs == 2);
		waitFor("the enemy gone", 3000, () -> gone(enemy, x));
		// Reads one pixel at (15, 19) of the board's off-screen buffer; the alpha byte is masked
		// off, and the wait ends when the colours are no longer flipped and that pixel is black.
		int[] panel = new int[1];
		waitFor("the life and bomb panel back in its colours", 3000, () -> {
			((Image) field(board, "buffer")).getRGB(panel, 0, 1, 15, 19, 1, 1);
			return !(Boolean) field(board, "flipColors") && (panel[0] & 0xFFFFFF) == 0x000000;
		});
	}

	@Test
	public void j09_hyperspaceJumpsTheShip()
	{
		GameBoard board = newGame();
		int x = board.cannon.position.getWholeX();
		tap(Canvas.KEY_NUM7);
		// key55Pressed returns to 0 once the board has handled the press.
		waitFor("the jump", 3000, () -> board.key55Pressed == 0);
		assertNotEquals(x, board.cannon.position.getWholeX());
		// After the jump the ship either sits paused or has been lost.
		assertTrue((Boolean) field(board.cannon, "paused") || board.shipLost);
	}

	@Test
	public void j10_key2InvertsAMonochromeBoard()
	{
		GameBoard board = newGame();
		// On a colour display key 2 leaves the board as it is.
		tap(Canvas.KEY_NUM2);
		assertFalse(board.inverted);
		// isColorDisplay is static, so finally restores it; otherwise every later test would run
		// monochrome.
		DefenderMidlet.isColorDisplay = false;
		try
		{
			// On monochrome, GREEN is white, and black while inverted.
			assertEquals(0xffffff, GameObject.palette.getColor(ColorPalette.GREEN));
			tap(Canvas.KEY_NUM2);
			assertTrue(board.inverted);
			assertEquals(0x000000, GameObject.palette.getColor(ColorPalette.GREEN));
			tap(Canvas.KEY_NUM2);
			assertFalse(board.inverted);
		}
		finally
		{
			DefenderMidlet.isColorDisplay = true;
		}
	}

	@Test
	public void j11_aChaserWarpsInCarriesAnAstronautUpAndBecomesASeeker()
	{
		GameBoard board = newGame();
		// Speed 4, so the chaser moves once its warp-in ends.
		Drone onScreen = chaserBesideShip(board, 60, 4);
		int x = onScreen.position.getWholeX();
		assertTrue(onScreen.pinned);
		waitFor("the warp-in to end", 3000, () -> !onScreen.pinned);
		// The chaser holds its x while pinned and starts drifting only afterwards.
		assertEquals(x, onScreen.position.getWholeX());
		waitFor("the drift after it", 3000, () -> onScreen.position.getWholeX() != x);

		Drone[] pair = new Drone[2];
		frozen(() -> {
			int ship = board.cannon.position.getWholeX();
			// Keeps the last astronaut with params[0] equal to 0 that lies more than one screen
			// width from the ship, measured the short way across the seam.
			for (Drone d : drones())
				if (d.kind == Drone.KIND_ASTRONAUT && d.params[0] == 0
						&& Math.abs(d.wrappedDelta(d.position.getWholeX(), ship)) > board.width)
					pair[1] = d;
			pair[0] = board.nextDrone();
			// The chaser is placed 30 pixels above that astronaut.
			board.spawnChaser(pair[1].position.getWholeX(), pair[1].position.getWholeY() - 30,
					0, 100, 0, 100000, 16);
		});
		Drone chaser = pair[0], astronaut = pair[1];
		// A chaser spawned this far out of view is expected to skip the warp-in.
		assertFalse(chaser.pinned);
		// Carrying shows as the astronaut's owner being the chaser.
		waitFor("the astronaut carried", 5000, () -> astronaut.owner == chaser);
		waitFor("the seeker", 10000, () -> chaser.kind == Drone.KIND_SEEK);
		// The carried astronaut is gone once the chaser becomes a seeker.
		assertFalse(astronaut.isActive());
	}

	/** Puts a plus hazard on the ship, which loses it. */
	private static void hitShip(GameBoard board)
	{
		// A zero-speed plus hazard is placed 4 right of and 2 below the ship's position, inside
		// its bounds.
		frozen(() -> {
			Hazard shot = board.nextShot();
			shot.launchPlus(board.cannon.position.getWholeX() + 4,
					board.cannon.position.getWholeY() + 2, 0, 0, 5000);
			board.addSprite(shot);
		});
	}

	@Test
	public void j12_aLostShipSpendsALifeAndAClearedWavePaysItsBonus()
	{
		GameBoard board = newGame();
		hitShip(board);
		waitFor("the ship lost", 3000, () -> board.shipLost);
		// shipLost clears when the next life starts, so extra lives drop from 2 to 1.
		waitFor("a life spent", 5000, () -> !board.shipLost);
		assertEquals(1, board.extraLives);

		// Each round deactivates every active drone except astronauts and dashers, then waits for
		// the next stage to bring enemies or for the wave to count as cleared.
		while (!board.level.isWaveCleared())
		{
			frozen(() -> {
				for (Drone d : drones())
					if (d.kind != Drone.KIND_ASTRONAUT && d.kind != Drone.KIND_DASH)
						d.deactivate();
			});
			waitFor("the next stage or the end", 3000,
					() -> board.level.remainingEnemies > 0 || board.level.isWaveCleared());
		}
		waitFor("the summary", 3000, () -> "Level 1 passed".equals(field(board, "levelTitle")));
		int saved = (Integer) field(board, "savedCount");
		// The bonus is 100 per saved astronaut; for example, 7 saved gives 700.
		assertEquals(saved * 100, field(board, "bonus"));
		waitFor("wave 2", 6000, () -> board.level.wave == 2);
	}

	@Test
	public void j13_aHighScoreIsEnteredAndKeptALowOneGoesToTheTable() throws Exception
	{
		GameBoard board = newGame();
		frozen(() -> {
			// 25000 beats the top default of 20000, and zero extra lives makes the hit end the
			// game.
			board.addScore(25000);
			board.extraLives = 0;
		});
		hitShip(board);
		waitFor("the entry form", 12000, () -> "High Score Entry".equals(current().getTitle()));
		TextField name = (TextField) ((Form) current()).get(0);
		// TextField changes go through the event thread, like the emulator's own input.
		onEventThread(() -> name.setString("ACE"));
		command("DONE");
		MessageCanvas message = DefenderMidlet.instance.messageCanvas;
		// This message must be showing right after DONE, before the table appears.
		assertEquals("Recording your score...", ((String[]) field(message, "lines"))[0]);
		waitFor("the table", 5000, () -> "High Scores".equals(current().getTitle()));
		assertEquals(10, ((Form) current()).size());
		// A fresh table on the same store reads back what was saved; the empty defaults are unused
		// because the store already has records.
		HighScores stored = new HighScores("highscores", 10);
		stored.load(new String[0], new int[0]);
		assertEquals("ACE", stored.getName(0));
		assertEquals(board.score, stored.getScore(0));
		// The new entry pushes the former first rank down to rank 1.
		assertEquals("Midway", stored.getName(1));

		// A game ending with no points added goes straight to the table, with no entry form.
		GameBoard low = newGame();
		frozen(() -> low.extraLives = 0);
		hitShip(low);
		waitFor("the table", 12000, () -> "High Scores".equals(current().getTitle()));
	}

	@Test
	public void j14_pauseFreezesPlayAndResumeGoesOn()
	{
		newGame();
		command("PAUSE");
		assertFalse(gameScreen().running);
		assertTrue(hasCommand("RESUME") && !hasCommand("PAUSE"));
		command("RESUME");
		assertTrue(gameScreen().running);
		assertTrue(hasCommand("PAUSE") && !hasCommand("RESUME"));

		// A phone-side pause must stop the game and offer RESUME, just as the PAUSE command does.
		onEventThread(() -> MIDletBridge.getMIDletAccess().pauseApp());
		assertFalse(gameScreen().running);
		assertTrue(hasCommand("RESUME"));
		command("RESUME");
		assertTrue(gameScreen().running);
	}

	@Test
	public void j15_exitDuringPlayAsksFirst()
	{
		newGame();
		command("EXIT");
		assertTrue(current() instanceof QuitConfirmCanvas);
		assertFalse(gameScreen().running);
		// NO returns to the same game screen instance.
		command("NO");
		assertSame(gameScreen(), current());
		command("EXIT");
		command("YES");
		assertTrue(current() instanceof MainMenuCanvas);
	}

	@Test
	public void j99_exitOnTheMenuEndsTheMidlet()
	{
		// The wait ends once the emulator's current MIDlet is no longer a DefenderMidlet.
		command("EXIT");
		waitFor("the MIDlet to end", 3000,
				() -> !(MIDletBridge.getCurrentMIDlet() instanceof DefenderMidlet));
	}
}
