/*
 * Lists the three game modes, each with a string resource, a rank, a key and a target tile. It
 * maps each mode to its preference keys and finds a mode again from stored or displayed text.
 */
package com.selravo.puzzle2048.model;

import android.content.Context;

import com.selravo.puzzle2048.R;

/**
 * The modes are matched by the display string behind id in fromStr and by key in fromKey;
 * tileValue is the tile of the mode, 1<<16 = 65536 for endless.
 */
public enum Mode {
    MODE_2048(R.string.mode_2048, 11, "2048", 2048),
    MODE_4096(R.string.mode_4096, 12, "4096", 4096),
    MODE_ENDLESS(R.string.mode_endless, 30, "endless", 1<<16);
    
    public int id; 
    public int rang;
    public String key;
    public int tileValue;
    
    private Mode(int id, int rang, String key, int tileValue) {
        this.id = id;
        this.rang = rang;
        this.key = key;
        this.tileValue = tileValue;
    }
    
    /**
     * Preference key of the best score for each mode. The return after the switch keeps the
     * compiler satisfied and falls back to the 2048 key.
     */
    public String scoreKey(){
	    switch(this) {
	        case MODE_2048 : return "best_score";
	        case MODE_4096 : return "best_score_4096";
	        case MODE_ENDLESS : return "best_score_endless";
	    }
	    return "best_score";
    }
    
    /**
     * Endless mode has no time key, so callers get null for it.
     */
    public String timeKey(){
	    switch(this) {
	        case MODE_2048 : return "time";
	        case MODE_4096 : return "time_4096";
	    }
	    return null;
    }
    
    /**
     * Compares against the localized string of each mode. Null or unmatched text falls back to
     * MODE_2048, and fromKey does the same.
     */
    public static Mode fromStr(Context c, String str){
    	for(Mode mode : Mode.values())
            if (str != null && str.equals(c.getString(mode.id)))    
            	return mode;
    	return MODE_2048;
    }
    
    public static Mode fromKey(String key){
	    for (Mode mode : Mode.values())
		    if (key != null && key.equals(mode.key))
			    return mode;
	    return MODE_2048;
    }
}
