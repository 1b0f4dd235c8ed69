/*
 * Robolectric tests cover Utils: best records in the default preferences, time formatting, the
 * cheat store file and the mode read from the game-end preference. A best score or tile must beat
 * the stored one, and a best time must be lower than it. Endless mode keeps no best time.
 */
package com.selravo.puzzle2048.utils;

import static com.selravo.puzzle2048.activities.Driver.app;
import static org.junit.Assert.*;

import android.preference.PreferenceManager;

import com.selravo.puzzle2048.model.Mode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The records, times, cheat store and mode that the app keeps. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void aBestMustBeatTheStoredOne() {
		// The first score beats the default, and a second call with the same score is a tie, not a
		// record.
		assertTrue(Utils.manageBestScore(app(), Mode.MODE_2048, 100));
		assertFalse("a tie", Utils.manageBestScore(app(), Mode.MODE_2048, 100));
		assertTrue("each mode has its own", Utils.manageBestScore(app(), Mode.MODE_4096, 50));
		assertTrue(Utils.manageBestTile(app(), 256));
		assertFalse("a tie", Utils.manageBestTile(app(), 256));
		assertTrue(Utils.manageBestTime(app(), Mode.MODE_2048, 60000));
		// Lower is better for times: 70000 ms loses to 60000 ms, and 50000 ms wins.
		assertFalse("slower", Utils.manageBestTime(app(), Mode.MODE_2048, 70000));
		assertTrue("faster", Utils.manageBestTime(app(), Mode.MODE_2048, 50000));
		assertFalse("endless keeps no time", Utils.manageBestTime(app(), Mode.MODE_ENDLESS, 1000));
		assertEquals(100, Utils.getPreferenceValue(Utils.BEST_SCORE, 0, app()));
		// The type of the default chooses the typed getter, so 0L reads the time as a long.
		assertEquals(50000, Utils.getPreferenceValue(Utils.TIME, 0L, app()));
	}

	@Test
	public void timesShowHoursOnlyWhenThereAreSome() {
		// 65000 ms is 1 min 5 s, and 3725000 ms is 1 h 2 min 5 s.
		assertEquals("01:05", Utils.formatTime(65000));
		assertEquals("01:02:05", Utils.formatTime(3725000));
	}

	@Test
	public void cheatsGoThroughTheEncryptedStoreAndAnUnreadableStoreGivesNone() throws Exception {
		Utils.storeCheats(app(), Arrays.asList(3, 0, 5));
		assertEquals(Arrays.asList(3, 0, 5), Utils.loadCheats(app()));
		// Overwriting the store with plain text makes it unreadable to loadCheats, which then
		// gives an empty list.
		Files.write(new File(app().getFilesDir(), Utils.STORE_FILENAME).toPath(), "3;0;5;".getBytes());
		assertTrue(Utils.loadCheats(app()).isEmpty());
	}

	@Test
	public void theModeIsTheStoredGameEnd() {
		// With no game end stored, the mode is 2048.
		assertEquals(Mode.MODE_2048, Utils.currentMode(app()));
		String[] stored = { "4096", "Endless", "2048", "1024" };
		Mode[] modes = { Mode.MODE_4096, Mode.MODE_ENDLESS, Mode.MODE_2048, Mode.MODE_2048 };
		for (int i = 0; i < stored.length; i++) {
			PreferenceManager.getDefaultSharedPreferences(app()).edit().putString(Utils.GAME_ENDS, stored[i]).commit();
			assertEquals(stored[i], modes[i], Utils.currentMode(app()));
		}
		for (Mode mode : Mode.values())
			assertEquals(mode, Mode.fromKey(mode.key));
		// A key that no mode has falls back to 2048 mode, as the stored 1024 does above.
		assertEquals(Mode.MODE_2048, Mode.fromKey("8192"));
	}
}
