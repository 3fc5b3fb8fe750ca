package com.cyvefen.defender;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Fixed-size table of names and scores where rank 0 is the best. Each rank is stored as its own
 * record in an RMS record store, under record id rank + 1.
 */
public class HighScores
{
	private String[] names;
	private int[] scores;
	private int size;
	private String storeName;

	public HighScores(String storeName, int count)
	{
		this.storeName = storeName;

		size = count;

		names = new String[size];
		scores = new int[size];
	}

	/**
	 * Saves the high scores to persistent storage.
	 * 
	 * @return If an error occurs, a description of the error is returned.
	 *         Otherwise, null is returned.
	 */
	public String save()
	{
		String errorMsg = null;
		RecordStore rs = null;

		try {
			// The store is opened without creating it, so save only succeeds after load has
			// created the store.
			rs = RecordStore.openRecordStore(storeName, false);
			writeRecords(rs, names, scores, true);
		} catch (RecordStoreNotFoundException e) {
			errorMsg = "Error opening high score records.";
		} catch (RecordStoreFullException e) {
			errorMsg = "Insufficient storage space to create high score records.";
		} catch (RecordStoreException e) {
			errorMsg = "Error opening high score records.";
		} catch (Exception e) {
			errorMsg = "Error opening high score records.";
		} finally {
			if (rs != null)
				try { rs.closeRecordStore(); } catch (Exception ignore) {}
		}

		return errorMsg;
	}
	
	/**
	 * Writes min(size, defaultNames.length, defaultScores.length) records and cuts names to 8
	 * characters. An 8-character ASCII name takes 2 + 8 bytes from writeUTF plus 4 bytes for the
	 * int, which is the 14 bytes the buffer starts with.
	 */
	private void writeRecords(RecordStore rs, String[] defaultNames, int[] defaultScores, boolean truncate)
		throws IOException, Exception
	{
		ByteArrayOutputStream bs = new ByteArrayOutputStream(14);
		DataOutputStream ds = new DataOutputStream(bs);

		int end = Math.min(Math.min(size, defaultNames.length), defaultScores.length);

		for (int i = 0; i < end; i++) {
			String name = defaultNames[i];
			// A null name throws here, and both save and load turn that into an error message.
			if (name.length() > 8)
				name = name.substring(0, 8);

			// One buffer is reused, so it is reset to make each record hold only its own entry.
			bs.reset();
			ds.writeUTF(name);
			ds.writeInt(defaultScores[i]);

			ds.flush();

			byte[] data = bs.toByteArray();

			try {
				rs.setRecord(i + 1, data, 0, data.length);
			} catch (InvalidRecordIDException e) {
				// This runs when id i + 1 does not exist yet. In an empty store addRecord hands
				// out ids 1, 2, 3 in order, which keeps record id equal to rank + 1.
				rs.addRecord(data, 0, data.length);
			}
		}
	}

	/**
	 * Loads the high scores from persistent storage. If the store contains no
	 * records, then the arguments are used to fill in the store.
	 * 
	 * @param defaultNames
	 *            The high score names to be used if there is no existing data in
	 *            persistent storage.
	 * 
	 * @param defaultScores
	 *            The high score values to be used if there is no existing data
	 *            in persistent storage.
	 * 
	 * @return If an error occurs, a description of the error is returned.
	 *         Otherwise, null is returned.
	 */
	public String load(String[] defaultNames, int[] defaultScores)
	{
		// Zero out the existing scores.
		String errorMsg = null;
		RecordStore rs = null;

		// Ranks that have no stored record read back as an empty name with score 0.
		for (int i = 0; i < size; i++) {
			names[i] = "";
			scores[i] = 0;
		}

		try {
			rs = RecordStore.openRecordStore(storeName, true);

			// If there are no existing records, then create them.
			int numRecords = rs.getNumRecords();
			if (numRecords == 0) {
				// Defaults may fill fewer than size ranks, so the record count is read again
				// afterwards.
				writeRecords(rs, defaultNames, defaultScores, false);
				numRecords = rs.getNumRecords();
			}

			for (int i = 0; i < numRecords; i++) {
				// Records beyond size are ignored.
				if (i >= size)
					break;

				byte[] data = rs.getRecord(i + 1);

				// getRecord returns null for a record with no data; that rank then keeps its
				// cleared value.
				if (data != null) {
					DataInputStream ds = new DataInputStream(new ByteArrayInputStream(data));
					names[i] = ds.readUTF();
					scores[i] = ds.readInt();
				}
			}

		} catch (RecordStoreNotFoundException e) {
			errorMsg = "Error opening high score records.";
			e.printStackTrace();
		} catch (RecordStoreFullException e) {
			errorMsg = "Insufficient storage space to create high score records.";
			e.printStackTrace();
		} catch (RecordStoreException e) {
			errorMsg = "Error opening high score records.";
			e.printStackTrace();
		} catch (Exception e) {
			errorMsg = "Error opening high score records.";
		} finally {
			if (rs != null)
				try { rs.closeRecordStore(); } catch (Exception ignore) {}
		}

		return errorMsg;
	}

	/**
	 * Returns the name corresponding to the given high score rank. Ranks are
	 * indexed from 0, which corresponds to the 1st place rank.
	 */
	public String getName(int rank)
	{
		if (rank < 0 || rank >= names.length)
			return "";
		else
			return names[rank];
	}
	
	/**
	 * Returns the score corresponding to the given high score rank. Ranks are
	 * indexed from 0, which corresponds to the 1st place rank.
	 */
	public int getScore(int rank)
	{
		if (rank < 0 || rank >= scores.length)
			return 0;
		else
			return scores[rank];
	}

	/**
	 * Finds the appropriate position for the given score, or -1 if the score is
	 * not a high score.
	 * 
	 * @param score
	 *            The score to be inserted.
	 * @return The high score rank assigned for the give score, or -1 if the
	 *         score can not be placed among the high scores.
	 */
	public int findRank(int score)
	{
		// Expects scores in descending order. A score equal to an existing one does not take its
		// rank.
		for (int i = 0; i < size; i++) {
			if (score > scores[i]) {
				return i; // FOUND RANK FOR SCORE
			}
		}

		return -1; // SCORE NOT HIGH
	}
	
	/**
	 * Inserts the given name and score into the high scores, shifting lower
	 * scores if necessary.
	 * @return rank The rank of the inserted value, or -1 if the score
	 *         can not be placed among the high scores.
	 */
	public int insert(String name, int score)
	{
		int rank = findRank(score);
		if (rank == -1)
			return -1; // SCORE NOT HIGH
		
		String nextName;
		String saveName = names[rank];

		int nextScore;
		int saveScore = scores[rank];

		// Each lower entry moves down one rank, and the last entry falls off the table.
		for (int i = rank + 1; i < size; i++) {
			nextScore = scores[i];
			nextName = names[i];
			
			scores[i] = saveScore;
			names[i] = saveName;
			
			saveScore = nextScore;
			saveName = nextName;
		}

		names[rank] = name;
		scores[rank] = score;

		return rank;
	}
	
}
