/*
 * Checks the terrain samples of ValueHistory and the whole-and-fraction arithmetic of FixedPoint.
 * Fractions use a base of 1024.
 */
package com.cyvefen.defender;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** ValueHistory (the terrain) and FixedPoint (every position and speed). */
public class GeometryTest
{
	/**
	 * Builds a history straight from sample pairs, bypassing loadSamples.
	 */
	private static ValueHistory history(int[][] samples)
	{
		ValueHistory h = new ValueHistory();
		for (int i = 0; i < samples.length; i++)
			h.samples[i] = samples[i];
		h.count = samples.length;
		return h;
	}

	@Test
	public void loadSamplesKeepsTheLineStraightWithAnInsertedSample()
	{
		ValueHistory h = new ValueHistory();
		// Readings 10, 15 and 22 over base 100 give five samples, with a start sample at 0 and
		// added samples at 15 and 20.
		h.loadSamples(new int[] {10, 15, 22}, 100, 1000);
		assertEquals(5, h.count);
		int[][] expected = {{0, 100}, {10, 100}, {15, 95}, {20, 100}, {22, 100}};
		for (int i = 0; i < expected.length; i++)
			assertArrayEquals(expected[i], h.samples[i]);

		// A limit of 15 keeps only two samples.
		h.loadSamples(new int[] {10, 15, 22}, 100, 15);
		assertEquals(2, h.count);
	}

	@Test
	public void valueAtAveragesTheIntervalAndFallsBackToTheFirstAtTheEnd()
	{
		ValueHistory h = history(new int[][] {{0, 10}, {10, 20}, {20, 31}, {30, 40}});
		// Each value averages its interval's ends: 15 gives (20+31)/2 = 25, 25 gives (31+40)/2 =
		// 35. Below the first point the first interval is used, giving 15, and past the last it
		// falls back to the first value, 10.
		assertEquals(15, h.valueAt(-5));
		assertEquals(25, h.valueAt(15));
		assertEquals(35, h.valueAt(25));
		assertEquals(10, h.valueAt(35));
	}

	@Test
	public void loadSamplesCountsOnlyTheSamplesItKeeps()
	{
		int[] readings = new int[100];
		for (int i = 0; i < readings.length; i++)
			readings[i] = 10 * (i + 1);
		ValueHistory h = new ValueHistory();
		// A hundred readings overflow the sample array, so count stops at MAX_SAMPLES.
		h.loadSamples(readings, 100, 5000);
		assertEquals(ValueHistory.MAX_SAMPLES, h.count);
		assertEquals(100, h.valueAt(4000));
	}

	@Test
	public void findIndexSearchesFromTheHintBothWaysAndWraps()
	{
		ValueHistory h = history(new int[][] {{0, 10}, {10, 20}, {20, 30}, {30, 40}});
		// Returns the interval holding x whichever side of the hint it lies; -5 wraps to the last
		// index.
		assertEquals(1, h.findIndex(15, 1));
		assertEquals(0, h.findIndex(5, 2));
		assertEquals(2, h.findIndex(25, 0));
		assertEquals(3, h.findIndex(35, 2));
		assertEquals(3, h.findIndex(-5, 1));
	}

	@Test
	public void normalizeBorrowsForANegativeFractionAndCarriesPastOne()
	{
		// -300 borrows a whole to give -1 and 724 (1024-300); 1030 carries to 1 and 6.
		FixedPoint p = new FixedPoint(0, -300, 0, 1030);
		p.normalize();
		assertEquals(-1, p.getWholeX());
		assertEquals(724, p.getFracX());
		assertEquals(1, p.getWholeY());
		assertEquals(6, p.getFracY());

		// Exactly 1024 is not carried; only values above it are.
		p.setAll(0, 1024, 0, 0);
		p.normalize();
		assertEquals(0, p.getWholeX());
		assertEquals(1024, p.getFracX());
	}

	@Test
	public void scaledByTurnsASpeedIntoADistanceForTheElapsedTime()
	{
		// Speed 40 over 20 gives 800, still under 1024, so it stays in the fraction, with the sign
		// kept for -40.
		FixedPoint step = new FixedPoint(40, 0, -40, 0).scaledBy(new FixedPoint(), 20);
		assertEquals(0, step.getWholeX());
		assertEquals(800, step.getFracX());
		assertEquals(0, step.getWholeY());
		assertEquals(-800, step.getFracY());
	}
}
