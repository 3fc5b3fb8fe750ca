/*
 * Checks ranking, insertion, defaults and save-and-reload of HighScores against the emulator's
 * in-memory record store. Each test uses its own store name, so no test sees another's records.
 */
package com.cyvefen.defender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

/** The record store comes from the emulator's phone, so the MIDlet is started first. */
public class HighScoresTest
{
	private static final String[] NAMES = {"Ann", "Bob", "Cat"};
	private static final int[] SCORES = {300, 200, 100};

	@BeforeClass
	public static void phone()
	{
		Phone.start();
	}

	private static HighScores loaded(String store)
	{
		HighScores table = new HighScores(store, 3);
		// load returns null on success.
		assertNull(table.load(NAMES, SCORES));
		return table;
	}

	@Test
	public void findRankGivesTheFirstLowerRankAndMinusOneBelowTheTable()
	{
		HighScores table = loaded("rank");
		// A tie ranks below the equal entry, so 301 ranks 0 and 300 ranks 1; 100 only ties the
		// last rank, so it gives -1.
		assertEquals(0, table.findRank(301));
		assertEquals(1, table.findRank(300));
		assertEquals(-1, table.findRank(100));
	}

	@Test
	public void insertShiftsTheLowerRanksAndDropsTheLast()
	{
		HighScores table = loaded("insert");
		assertEquals(1, table.insert("Dan", 250));
		assertEquals("Ann", table.getName(0));
		assertEquals("Dan", table.getName(1));
		assertEquals("Bob", table.getName(2));
		assertEquals(200, table.getScore(2));
		// 200 ties the last rank, so it is refused and the table stays as it was.
		assertEquals(-1, table.insert("Eve", 200));
		assertEquals("Bob", table.getName(2));
	}

	@Test
	public void saveBeforeAnyLoadReportsTheMissingStore()
	{
		// save reports an error string when no load has opened the store.
		assertEquals("Error opening high score records.", new HighScores("never-loaded", 3).save());
	}

	@Test
	public void loadFillsAnEmptyStoreWithTheDefaults()
	{
		HighScores table = new HighScores("defaults", 4);
		// Four ranks with three defaults leave the last rank empty: "" and 0.
		assertNull(table.load(NAMES, SCORES));
		assertEquals("Cat", table.getName(2));
		assertEquals(100, table.getScore(2));
		assertEquals("", table.getName(3));
		assertEquals(0, table.getScore(3));
	}

	@Test
	public void aSavedTableLoadsBackWithNamesCutToEightCharacters()
	{
		HighScores table = loaded("round-trip");
		// The insert pushes Cat off, leaving Bob last.
		table.insert("Maximilian", 400);
		assertNull(table.save());
		HighScores again = new HighScores("round-trip", 3);
		assertNull(again.load(new String[0], new int[0]));
		assertEquals("Maximili", again.getName(0));
		assertEquals(400, again.getScore(0));
		assertEquals("Bob", again.getName(2));
	}
}
