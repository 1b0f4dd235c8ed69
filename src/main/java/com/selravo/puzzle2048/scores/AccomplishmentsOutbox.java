/*
 * Gathers achievement flags, best scores, best times, the best tile and per-id counters, and
 * stores them as one line in an internal file named accomplishments inside a puzzle2048 directory.
 * saveInFile overwrites that file with every field joined by semicolons. loadFromFile merges a
 * stored line into the in-memory object only when its leading code equals this instance's code,
 * then deletes the file. Loading merges rather than replaces: flags are only switched on, numbers
 * are only taken while the field still holds its default, and counters from the file overwrite the
 * same ids in memory.
 */
package com.selravo.puzzle2048.scores;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AccomplishmentsOutbox implements Serializable {
	
	public static final String SEPARATOR = ";";
    public static final String KEY_PARAM = "outbox";
	public static final String MAP_ASSOCIATION = "=";

	public boolean happymanAchvt = false;
    public boolean graduateAchvt = false;
    public boolean inspectorAchvt = false;
    public boolean kingAchvt = false;
    public boolean coolDudeAchvt = false;

    public boolean contactAchvt = false;
    public boolean otherAppsAchvt = false;
    
    public boolean questionManAchvt = false;
    public boolean scaredAchvt = false;
    public boolean punkAchvt = false;
    public boolean cowboyAchvt = false;
    public boolean ramboAchvt = false;
    public boolean brainAchvt = false;
    public boolean bruceLeeAchvt = false;
    public boolean elvisPresleyAchvt = false;
    public boolean chuckNorrisAchvt = false;
    
    public int score = 0;
    public int score4096 = 0;
    public int scoreEndless = 0;
    public int tile = 0;
    /**
     * Long.MAX_VALUE means no time has been recorded. Both isEmpty and loadFromFile test for it.
     */
    public long time = Long.MAX_VALUE;
    public long time4096 = Long.MAX_VALUE;
    
    /**
     * Counters keyed by achievement id. They are written after the flags as id=value pairs.
     */
    public HashMap<Integer, Integer> mapAchievements = new HashMap<>();

    public static final String MAP_SEPARATOR = "_";

    public static final String FILENAME = "accomplishments";
    public static final String DIR = "puzzle2048";
    /**
     * Written as the first field and compared on load, so a file saved under another code is
     * discarded without being merged.
     */
    private String code;

	public AccomplishmentsOutbox(String code) {
		this.code = code;
	}
	

	/**
	 * True only when every flag is false, every number holds its default and the counter map is
	 * empty.
	 */
	public boolean isEmpty() {
		return (	!happymanAchvt && !graduateAchvt && !inspectorAchvt && !kingAchvt && !coolDudeAchvt &&
				!contactAchvt && !otherAppsAchvt &&
				!questionManAchvt && !scaredAchvt && !punkAchvt && !cowboyAchvt &&
				!ramboAchvt && !brainAchvt && !bruceLeeAchvt && !elvisPresleyAchvt &&
				!chuckNorrisAchvt && mapAchievements.isEmpty() &&
				score == 0 && score4096 == 0 && scoreEndless == 0 && time == Long.MAX_VALUE && time4096 == Long.MAX_VALUE && tile == 0 );
	}

	public boolean containsAchievement(Integer id){
		return mapAchievements.containsKey(id);
	}

	/**
	 * Returns 0 for an id that has no counter.
	 */
	public int achievementValue(Integer id){
		int value = 0;
		if (mapAchievements.containsKey(id)){
			value = mapAchievements.get(id);
		}
		return value;
	}

	/**
	 * Adds inc to the stored counter, or starts it at inc. For example, a counter at 2 incremented
	 * by 3 becomes 5.
	 */
	public void incAchievement(Integer id, int inc){
		Integer value = mapAchievements.get(id);
		if (value != null){
			inc = inc + value;
		}
		mapAchievements.put(id, inc);
	}

	public void removeAchievement(Integer id){
		mapAchievements.remove(id);
	}

	public void saveLocal(Context ctx){
		saveInFile(ctx, this);
	}

	public void loadLocal(Context ctx){
		loadFromFile(ctx, this);
	}

	/**
	 * The field order fixes the indexes loadFromFile reads: code at 0, the first five flags at 1
	 * to 5, score, time and tile at 6 to 8, and so on up to the last flag at 22. Any failure here
	 * is only logged.
	 */
	public static void saveInFile(Context context, AccomplishmentsOutbox ach){
		if (context != null && ach != null) {
			File directory = new File(context.getFilesDir(), DIR);
			directory.mkdirs();
			File myFile = new File(directory, FILENAME);
			FileWriter writer = null;
			try {
				writer = new FileWriter(myFile);

				writer.write(String.valueOf(ach.code));
				writer.write(SEPARATOR);
				writer.write(String.valueOf(ach.happymanAchvt));
				writer.write(SEPARATOR);
				writer.write(String.valueOf(ach.graduateAchvt));
				writer.write(SEPARATOR);
				writer.write(String.valueOf(ach.inspectorAchvt));
				writer.write(SEPARATOR);
				writer.write(String.valueOf(ach.kingAchvt));
				writer.write(SEPARATOR);
				writer.write(String.valueOf(ach.coolDudeAchvt));
				writer.write(SEPARATOR);
				writer.write(String.valueOf(ach.score));
				writer.write(SEPARATOR);
				writer.write(String.valueOf(ach.time));
				writer.write(SEPARATOR);
				writer.write(String.valueOf(ach.tile));
				writer.write(SEPARATOR);
				writer.write(String.valueOf(ach.contactAchvt));
				writer.write(SEPARATOR);
				writer.write(String.valueOf(ach.otherAppsAchvt));
				writer.write(SEPARATOR);
				writer.write(String.valueOf(ach.questionManAchvt));
				writer.write(SEPARATOR);
				writer.write(String.valueOf(ach.scaredAchvt));
				writer.write(SEPARATOR);
				writer.write(String.valueOf(ach.punkAchvt));
				writer.write(SEPARATOR);
				writer.write(String.valueOf(ach.score4096));
				writer.write(SEPARATOR);
				writer.write(String.valueOf(ach.scoreEndless));
				writer.write(SEPARATOR);
				writer.write(String.valueOf(ach.time4096));
				writer.write(SEPARATOR);
				writer.write(String.valueOf(ach.cowboyAchvt));
				writer.write(SEPARATOR);
				writer.write(String.valueOf(ach.ramboAchvt));
				writer.write(SEPARATOR);
				writer.write(String.valueOf(ach.brainAchvt));
				writer.write(SEPARATOR);
				writer.write(String.valueOf(ach.bruceLeeAchvt));
				writer.write(SEPARATOR);
				writer.write(String.valueOf(ach.elvisPresleyAchvt));
				writer.write(SEPARATOR);
				writer.write(String.valueOf(ach.chuckNorrisAchvt));
				// The map part follows an underscore, and each pair ends with a semicolon. For
				// example, counters 5=3 and 7=1 give a line ending in _5=3;7=1;, in the map's
				// iteration order.
				writer.write(MAP_SEPARATOR);
				for (Map.Entry<Integer, Integer> entry : ach.mapAchievements.entrySet()) {
					writer.write(String.valueOf(entry.getKey()) + MAP_ASSOCIATION + String.valueOf(entry.getValue()));
					writer.write(SEPARATOR);
				}
				writer.flush();
			} catch (Exception e) {
				Log.i("SA", e.getMessage());
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						// on ignore
					}
				}
			}
		}
	}

	public static void loadFromFile(Context context, AccomplishmentsOutbox ach){
		if (context != null && ach != null) {
			boolean deleteFile = false;
			File directory = new File(context.getFilesDir(), DIR);
			directory.mkdirs();
			File myFile = new File(directory, FILENAME);
			FileReader reader = null;
			BufferedReader buffer = null;
			try {
				reader = new FileReader(myFile);
				buffer = new BufferedReader(reader);
				String line = buffer.readLine();
				if (line != null) {
					String tmp[] = line.split(MAP_SEPARATOR);
					if (tmp != null){
						String tab[] = tmp[0].split(SEPARATOR);
						String code = tab[0];
						// A code that does not match skips the whole merge but still marks the
						// file for deletion below.
						if (code != null && code.equals(ach.code)){
							boolean boolTmp;

							// A flag from the file can only switch a flag on. A flag already set
							// in memory stays set.
							boolTmp = Boolean.valueOf(tab[1]);
							if (boolTmp)
								ach.happymanAchvt = true;

							boolTmp = Boolean.valueOf(tab[2]);
							if (boolTmp)
								ach.graduateAchvt = true;

							boolTmp = Boolean.valueOf(tab[3]);
							if (boolTmp)
								ach.inspectorAchvt = true;

							boolTmp = Boolean.valueOf(tab[4]);
							if (boolTmp)
								ach.kingAchvt = true;

							boolTmp = Boolean.valueOf(tab[5]);
							if (boolTmp)
								ach.coolDudeAchvt = true;

							int intTmp;
							Long longTmp;

							// Stored numbers fill only fields still at their default. A score of 0
							// here takes the saved value, while a nonzero score keeps its own.
							intTmp = Integer.valueOf(tab[6]);
							if (ach.score == 0)
								ach.score = intTmp;

							longTmp = Long.valueOf(tab[7]);
							if (ach.time == Long.MAX_VALUE)
								ach.time = longTmp;

							intTmp = Integer.valueOf(tab[8]);
							if (ach.tile == 0)
								ach.tile = intTmp;

							boolTmp = Boolean.valueOf(tab[9]);
							if (boolTmp)
								ach.contactAchvt = true;

							boolTmp = Boolean.valueOf(tab[10]);
							if (boolTmp)
								ach.otherAppsAchvt = true;

							boolTmp = Boolean.valueOf(tab[11]);
							if (boolTmp)
								ach.questionManAchvt = true;

							boolTmp = Boolean.valueOf(tab[12]);
							if (boolTmp)
								ach.scaredAchvt = true;

							boolTmp = Boolean.valueOf(tab[13]);
							if (boolTmp)
								ach.punkAchvt = true;

							intTmp = Integer.valueOf(tab[14]);
							if (ach.score4096 == 0)
								ach.score4096 = intTmp;

							intTmp = Integer.valueOf(tab[15]);
							if (ach.scoreEndless == 0)
								ach.scoreEndless = intTmp;

							longTmp = Long.valueOf(tab[16]);
							if (ach.time4096 == Long.MAX_VALUE)
								ach.time4096 = longTmp;

							boolTmp = Boolean.valueOf(tab[17]);
							if (boolTmp)
								ach.cowboyAchvt = true;

							boolTmp = Boolean.valueOf(tab[18]);
							if (boolTmp)
								ach.ramboAchvt = true;

							boolTmp = Boolean.valueOf(tab[19]);
							if (boolTmp)
								ach.brainAchvt = true;

							boolTmp = Boolean.valueOf(tab[20]);
							if (boolTmp)
								ach.bruceLeeAchvt = true;

							boolTmp = Boolean.valueOf(tab[21]);
							if (boolTmp)
								ach.elvisPresleyAchvt = true;

							boolTmp = Boolean.valueOf(tab[22]);
							if (boolTmp)
								ach.chuckNorrisAchvt = true;

							// With an empty map the line ends with the underscore. split drops the
							// trailing empty string, so tmp has length 1 and the map part is
							// skipped.
							if (tmp.length == 2) {
								tab = tmp[1].split(SEPARATOR);
								for (String s : tab) {
									String tab2[] = s.split(MAP_ASSOCIATION);
									// A pair such as 5=3 puts key 5 with value 3, replacing any
									// in-memory counter for that id.
									int key = Integer.valueOf(tab2[0]);
									int val = Integer.valueOf(tab2[1]);
									ach.mapAchievements.put(key, val);
								}
							}

						}
						// Any line that was read, matching or not, uses up the file. An empty file
						// gives a null line and is left in place.
						deleteFile = true;
					}
				}
			} catch (Exception e) {
				Log.i("SA", e.getMessage());
				// A missing file, a line with too few fields, or a field that is not a number
				// lands here and also removes the file.
				deleteFile = true;
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						// on ignore
					}
				}
				if (buffer != null) {
					try {
						buffer.close();
					} catch (IOException e) {
						// on ignore
					}
				}
			}

			if (deleteFile && myFile != null){
				try {
					myFile.delete();
				} catch (Exception exc){
					// on ignore
				}
			}
		}
	}
}
