/*
 * Checks scoring, key mapping, world wrapping, bombs, drone lookup and sprite overlap on the board
 * the running MIDlet owns. Each test resets the board first.
 */
package com.cyvefen.defender;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/**
 * Runs on the MIDlet's own board while the menu shows, so no game thread moves it; GameObject's
 * rules read that board too.
 */
public class GameBoardTest
{
	private GameBoard board;

	@Before
	public void freshGame()
	{
		Phone.start();
		board = Phone.board();
		// reset gives 2 extra lives and 3 smart bombs.
		board.reset();
	}

	@Test
	public void addScoreAwardsALifeAndABombAboveEachStepOnePerCall()
	{
		// Each call awards at most one life and one bomb, and only once the score is above the
		// next step. 10000 gives nothing; 10001 gives a bomb; 55001 is several steps past, so even
		// addScore(0) still awards one more of each.
		board.addScore(10000);
		assertEquals(3, board.smartBombs);
		board.addScore(1);
		assertEquals(4, board.smartBombs);
		board.addScore(5000);
		assertEquals(3, board.extraLives);
		board.addScore(40000);
		assertEquals(4, board.extraLives);
		assertEquals(5, board.smartBombs);
		board.addScore(0);
		assertEquals(5, board.extraLives);
		assertEquals(6, board.smartBombs);
	}

	@Test
	public void setKeyStateMapsEachCodeToItsKey()
	{
		board.setKeyState(Canvas.LEFT, true);
		assertEquals(1, board.key2Presses);
		assertTrue(board.key2Down);
		board.setKeyState(Canvas.LEFT, false);
		assertFalse(board.key2Down);
		// From -1, one DOWN press leaves key6Presses at 1.
		board.key6Presses = -1;
		board.setKeyState(Canvas.DOWN, true);
		assertEquals(1, board.key6Presses);
		board.setKeyState(Canvas.UP, true);
		board.setKeyState(Canvas.RIGHT, true);
		assertEquals(1, board.key1Presses);
		assertEquals(1, board.key5Presses);
		// GAME_A and KEY_NUM3 both map to key 9, so two presses count 2.
		board.setKeyState(Canvas.GAME_A, true);
		board.setKeyState(Canvas.KEY_NUM3, true);
		assertEquals(2, board.key9Presses);
		board.setKeyState(Canvas.KEY_NUM6, true);
		board.setKeyState(Canvas.KEY_NUM9, true);
		assertEquals(1, board.key52Pressed);
		assertEquals(1, board.key55Pressed);
		// Key 2 does not invert a colour board.
		board.setKeyState(Canvas.KEY_NUM2, true);
		assertFalse(board.inverted);
	}

	@Test
	public void wrapXMovesOneWorldWidthAtEachEnd()
	{
		int w = board.worldWidth;
		// Values past either end move by one world width: -10 becomes w-10, w+10 becomes 10, and w
		// itself stays w.
		assertEquals(w - 10, board.wrapX(-10));
		assertEquals(10, board.wrapX(w + 10));
		assertEquals(w, board.wrapX(w));
	}

	@Test
	public void detonateBombsWithoutBombsLeavesTheEnemies()
	{
		board.spawnChaser(board.viewX + 40, 50, 0, 0, 0, 0, 16);
		Drone enemy = Phone.drones().get(Phone.drones().size() - 1);
		// checkVisible is called by hand because no game thread runs to mark the chaser visible.
		enemy.checkVisible(board.viewX, board.viewRight, board.wrapped);
		assertTrue(enemy.isVisible());
		// With no bombs, detonating clears nothing and the count stays 0 rather than going
		// negative.
		board.smartBombs = 0;
		board.detonateBombs();
		assertTrue(enemy.isActive());
		assertEquals(0, board.smartBombs);
	}

	@Test
	public void aNewGameEndsTheWarpInsOfTheLastOne()
	{
		Drone drone = board.nextDrone();
		board.spawnChaser(board.viewX + 40, 50, 0, 0, 0, 0, 16);
		// A freshly spawned chaser is pinned for its warp-in until reset ends it.
		assertTrue(drone.pinned);
		board.reset();
		assertFalse(drone.pinned);
	}

	@Test
	public void findNearestFallingSkipsCarriedFallingAndEnemies()
	{
		// x ends one past the last astronaut found, so the chaser spawned there is nearer than any
		// astronaut.
		int x = 0;
		for (Drone d : Phone.drones())
			if (d.kind == Drone.KIND_ASTRONAUT)
				x = d.position.getWholeX() + 1;
		// The enemy stands nearest, one past an astronaut; another astronaut may be as near.
		board.spawnChaser(x, 10, 0, 0, 0, 0, 16);
		Drone astronaut = board.findNearestFalling(x);
		assertEquals(Drone.KIND_ASTRONAUT, astronaut.kind);
		// An astronaut that is carried, or whose params[0] is 1, must be skipped.
		astronaut.owner = board.cannon;
		assertNotSame(astronaut, board.findNearestFalling(x));
		astronaut.owner = null;
		astronaut.params[0] = 1;
		assertNotSame(astronaut, board.findNearestFalling(x));
	}

	@Test
	public void spritesCollideOnlyWhenTheyOverlap()
	{
		Hazard a = new Hazard(), b = new Hazard();
		// Plus hazards at (10, 10) and (13, 10) do not overlap, but (10, 10) and (12, 12) do,
		// checked both ways.
		a.launchPlus(10, 10, 0, 0, 0);
		b.launchPlus(13, 10, 0, 0, 0);
		assertFalse(a.collidesWith(b) || b.collidesWith(a));
		b.launchPlus(12, 12, 0, 0, 0);
		assertTrue(a.collidesWith(b) && b.collidesWith(a));
	}

	@Test
	public void wrappedDeltaTakesTheShortWayAcrossTheSeam()
	{
		int w = board.worldWidth;
		Hazard h = new Hazard();
		// Across the seam, w-10 to 10 is +20, the reverse is -20, and exactly half the world gives
		// +w/2.
		assertEquals(20, h.wrappedDelta(w - 10, 10));
		assertEquals(-20, h.wrappedDelta(10, w - 10));
		assertEquals(w / 2, h.wrappedDelta(0, w / 2));
	}
}
