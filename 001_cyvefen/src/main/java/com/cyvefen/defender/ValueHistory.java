package com.cyvefen.defender;

/**
 * Records a series of (time, value) samples and looks up values by time.
 */
public class ValueHistory
{
	// Maximum number of samples that are recorded.
	public static final int MAX_SAMPLES = 80;

	// The values of the samples. The individual samples have two dimensions:
	// The sample index and the element index. Element 0 is the time, element 1
	// is the value.
	public int[][] samples = new int[MAX_SAMPLES][2];

	// The count of samples in the history.
	public int count;

	// A delta to be applied to all values, used for creating new samples when
	// the value changes.
	private int offset;

	// The time of the latest sample.
	private int lastTime;

	// The current mode, which indicates how to manage new samples.
	private int state;
	
	/**
	 * Alternates between two states and offsets the stored values by the accumulated adjustment.
	 * Example after loadSamples: (10,v) stores (10,v); (15,v) stores (15,v-5) with offset 5;
	 * (22,v) gives 5+(15-22) = -2, so it inserts (20,v) and then stores (22,v).
	 */
	public void addSample(int time, int value)
	{
		int adjustment = 0;

		// The adjustment applied to the new sample depends on the current
		// state.
		switch (state) {
		case 0:
			adjustment = offset; // INITIAL
			state = 1;
			break;
		case 1:
			adjustment = offset + (time - lastTime); // STRAIGHT
			state = 2;
			break;
		case 2:
			// adjustment to maintain a straight line
			adjustment = offset + (lastTime - time);
			state = 1;
			if (adjustment < 0) {
				// Record an extra sample at the previous time, then reset
				// the adjustment to 0.
				setSample(count++, lastTime + offset, value);
				adjustment = 0;
			}
			break;
		}

		// Record the new value.

		setSample(count++, time, value - adjustment);
		// Dropped samples are not counted.
		if (count > MAX_SAMPLES)
			count = MAX_SAMPLES;

		// Perform book-keeping on the state of the history.
		lastTime = time;
		offset = adjustment;
	}

	/**
	 * Returns the average of the sample preceding the given time and the one
	 * after it, or the first sample's value if there is no following sample.
	 */
	public int valueAt(int time)
	{
		int index = indexBefore(time);

		// Integer division truncates, so values 3 and 4 average to 3.
		if (index == count || index == count - 1) {
			return samples[0][1]; // INVALID INDEX: USE FIRST ELEMENT
		} else {
			return (samples[index][1] + samples[index + 1][1]) / 2;
		}

	}

	/**
	 * Finds the index of the sample preceding the first sample, from index 1,
	 * whose time is greater than the given time.
	 */
	public int indexBefore(int time)
	{
		// Sample 0's time is never compared. The result lies between 0 and count - 1, and is -1
		// when count is 0.
		int i = 1;
		int end = count - 1;

		// "Iterate over time values, looking for the first time the given time
		// falls before the value in the record. If not found, the last index
		// is used."
		for (; i <= end; i++) {
			if (samples[i][0] > time) {
				// FOUND: RETURN PREVIOUS INDEX
				return i - 1;
			}
		}

		// NOT FOUND: RETURN INDEX OF LAST ELEMENT

		return end;
	}

	/**
	 * Reads samples[hint + 1], so hint must be below the last stored index. Searches in either
	 * direction with wraparound for at most count steps.
	 */
	public int findIndex(int time, int hint)
	{
		// "Simple case: if we are still in the same interval, return the
		// hint."
		if (samples[hint][0] <= time && samples[hint + 1][0] > time) {
			return hint;
		} else {

			if (samples[hint][0] > time) {
				// Need to march the hint backwards until time is greater than
				// the sample's time, since the sample time must be greater than
				// time.
				hint--;
				for (int i = 0; i < count; i++) {
					if (hint < 0)
						hint = count;

					if (samples[hint][0] <= time)
						return hint; // FOUND INDEX BEFORE TIME

					hint--;
				}
			} else if (samples[hint][0] < time) {
				// Need to march the hint forward, starting past the next
				// interval, until a sample at or after the requested time.
				hint++;
				for (int i = 0; i < count; i++) {
					hint++;

					if (hint >= count)
						hint = 0;

					if (samples[hint][0] >= time) {
						if (hint == 0)
							return 0; // FIRST INDEX ALWAYS CORRECT
						else
							return hint - 1; // FOUND PREVIOUS INDEX
					}
				}
			}

		}

		// "If we couldn't find the time within the interval, return the
		// last entry."
		return count - 1;
	}

	/**
	 * Readings must be ascending, because the loop stops at the first one at or after end.
	 */
	public void loadSamples(int[] readings, int initialValue, int end)
	{
		int i = 0;

		lastTime = 0;
		offset = 0;
		
		// Ensure there is at least one value recorded to allow returning
		// a reasonable value in the case of a query that occurs before
		// any reading.
		setSample(0, 0, initialValue);
		count = 1;
		state = 0;

		for (; i < readings.length; i++) {
			if (readings[i] >= end)
				break;

			addSample(readings[i], initialValue);
		}
	}

	private void setSample(int index, int time, int value)
	{
		// Writes at or past MAX_SAMPLES are dropped.
		if (index < MAX_SAMPLES) {
			samples[index][0] = time;
			samples[index][1] = value;
		}
	}

}
