/*
 * Checks how WaveController picks its stage table, advances stages and counts kills on the board
 * the running MIDlet owns, reset before each test.
 */
package com.cyvefen.defender;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Runs on the MIDlet's own board while the menu shows, so no game thread moves it. */
public class WaveControllerTest
{
	private WaveController level;

	@Before
	public void freshGame()
	{
		Phone.start();
		Phone.board().reset();
		level = Phone.board().level;
	}

	@Test
	public void startWaveTakesItsRowAndTheWaveTablePastTheLevels()
	{
		// After reset, wave 1 uses the first level row, with 10 spawns pending.
		assertSame(GameConstants.LEVEL_TABLE[0], level.stages);
		assertEquals(10, level.pendingSpawns);
		// Waves are numbered from 1: the wave equal to the table length takes the last row, and
		// any later wave takes WAVE_TABLE.
		level.startWave(GameConstants.LEVEL_TABLE.length);
		assertSame(GameConstants.LEVEL_TABLE[GameConstants.LEVEL_TABLE.length - 1], level.stages);
		level.startWave(GameConstants.LEVEL_TABLE.length + 1);
		assertSame(GameConstants.WAVE_TABLE, level.stages);
	}

	@Test
	public void advanceStageFinishesAfterTheLastRow()
	{
		long now = System.currentTimeMillis();
		level.advanceStage(now);
		assertFalse(level.finished);
		level.remainingEnemies = 1;
		// With an enemy left, the stage advances only once stages[2][0] milliseconds have passed.
		assertFalse(level.shouldAdvance(now));
		assertTrue(level.shouldAdvance(now + level.stages[2][0] + 1));
		level.advanceStage(now);
		assertTrue(level.finished);
		level.remainingEnemies = 0;
		// A finished wave never advances, even with no enemies left.
		assertFalse(level.shouldAdvance(now));
	}

	@Test
	public void shouldAdvanceAtOnceWithNoEnemiesLeft()
	{
		level.advanceStage(System.currentTimeMillis());
		// A negative count is set back to 0, and the stage advances at once.
		level.remainingEnemies = -2;
		assertTrue(level.shouldAdvance(0));
		assertEquals(0, level.remainingEnemies);
	}

	@Test
	public void onEnemyKilledClearsAFinishedWaveAndNeverGoesBelowZero()
	{
		level.remainingEnemies = 1;
		level.onEnemyKilled();
		assertFalse(level.isWaveCleared());
		// Only a finished wave counts as cleared when its last enemy dies; further kills keep the
		// count at 0.
		level.finished = true;
		level.remainingEnemies = 1;
		level.onEnemyKilled();
		assertTrue(level.isWaveCleared());
		level.onEnemyKilled();
		assertEquals(0, level.remainingEnemies);
	}
}
