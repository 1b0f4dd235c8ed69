/*
 * Tests the three cheats of MainActivity's options menu through Driver. They check the tiles each
 * cheat removes, the alert when it cannot apply, the count kept across a restart in the encrypted
 * file, the purchase started when a count is spent, and the refill after a consumed purchase.
 * Boards are saved before start(), so each test begins from a known grid.
 */
package com.selravo.puzzle2048.activities;

import static com.selravo.puzzle2048.activities.Driver.*;
import static org.junit.Assert.*;

import android.preference.PreferenceManager;
import android.view.View;

import com.selravo.puzzle2048.R;
import com.selravo.puzzle2048.billing.IabHelper;
import com.selravo.puzzle2048.billing.IabResult;
import com.selravo.puzzle2048.billing.Purchase;
import com.selravo.puzzle2048.model.Mode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

/** The three cheats of the menu, their counts and buying them again. */
@RunWith(RobolectricTestRunner.class)
public class CheatTest {
	/**
	 * ITEMS and ALERTS are indexed by rank - 1: entry 0 is the cheat for 2s, 1 for 4s and 2 for
	 * 8s.
	 */
	private static final int[] ITEMS = { R.id.action_cheat, R.id.action_cheat_4, R.id.action_cheat_8 };
	private static final int[] ALERTS = { R.string.alert_cheat_2, R.string.alert_cheat_4, R.string.alert_cheat_8 };

	@Test
	public void aCheatRemovesItsTilesOrSaysWhyNot() throws Exception {
		// Two tiles each of ranks 1 to 4, so eight tiles in all.
		saveGame(Mode.MODE_2048, 0, "1 2 3 4", "1 2 3 4", "0 0 0 0", "0 0 0 0");
		MainActivity activity = start().get();
		// Each cheat removes two tiles: 8 → 6 → 4 → 2. After one use each menu title shows four
		// left.
		for (int rank = 1; rank <= 3; rank++) {
			select(activity, ITEMS[rank - 1]);
			assertEquals(8 - 2 * rank, tiles(model(activity)));
			assertTrue(menu(activity, ITEMS[rank - 1]).getTitle().toString().endsWith("(4)"));
		}
		// Only the two rank-4 tiles remain, so no cheat finds its rank. The alert shows, the board
		// keeps 2 tiles and the count stays at 4, so a refused cheat costs nothing.
		for (int rank = 1; rank <= 3; rank++) {
			select(activity, ITEMS[rank - 1]);
			assertEquals(activity.getString(ALERTS[rank - 1]), dialogText());
			assertEquals(2, tiles(model(activity)));
			assertTrue(menu(activity, ITEMS[rank - 1]).getTitle().toString().endsWith("(4)"));
		}
	}

	@Test
	public void cheatCountsSurviveARestartInTheirEncryptedFile() throws Exception {
		saveGame(Mode.MODE_2048, 0, "1 2 0 0", "0 0 0 0", "0 0 0 0", "0 0 0 0");
		ActivityController<MainActivity> controller = start();
		select(controller.get(), R.id.action_cheat);
		// The whole lifecycle runs so that the spent count is written before the restart.
		controller.pause().stop().destroy();
		// With the default preferences cleared, the count seen after the restart can come only
		// from the file.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().clear().commit();

		MainActivity again = launch().get();
		assertEquals("Remove the 2s (4)", menu(again, R.id.action_cheat).getTitle().toString());
		String stored = new String(Files.readAllBytes(new File(app().getFilesDir(), "st2048").toPath()));
		// Base64 text, as SimpleCrypto writes it, has no ';' in its alphabet.
		assertFalse(stored.contains(";"));
	}

	@Test
	public void aUsedUpCheatStartsThePurchaseWhichTheStoreRefuses() throws Exception {
		// A count of 0 makes the cheat start a purchase instead of removing tiles.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt(MainActivity.SKU_CHEAT_2, 0).commit();
		saveGame(Mode.MODE_2048, 0, "1 2 0 0", "0 0 0 0", "0 0 0 0", "0 0 0 0");
		MainActivity activity = start().get();
		select(activity, R.id.action_cheat);
		// The store refuses: the error dialog shows, the count stays 0, both tiles remain and the
		// wait image is hidden again.
		assertEquals(activity.getString(R.string.error_purchasing), dialogText());
		assertEquals("Remove the 2s (0)", menu(activity, R.id.action_cheat).getTitle().toString());
		assertEquals(2, tiles(model(activity)));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.waitImg).getVisibility());
	}

	@Test
	public void aConsumedPurchaseRefillsTheCheat() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt(MainActivity.SKU_CHEAT_4, 0).commit();
		MainActivity activity = start().get();
		// Only a test hands the app a paid purchase: the store stand-in never does.
		activity.mConsumeFinishedListener.onConsumeFinished(new Purchase(MainActivity.SKU_CHEAT_4, ""),
				new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Consumed."));
		// A refill sets the count to CHEAT_MAX, which the title shows as 5.
		assertEquals(MainActivity.CHEAT_MAX, activity.cheat4.val);
		assertEquals("Remove the 4s (5)", menu(activity, R.id.action_cheat_4).getTitle().toString());
		assertEquals("You have 5 cheats 4 to use.", dialogText());
	}
}
