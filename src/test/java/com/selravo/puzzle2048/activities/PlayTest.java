/*
 * Robolectric tests drive MainActivity end to end through the Driver helpers. Each case seeds the
 * preferences or a saved board, starts the activity, and acts through swipes, menu items, touches
 * or lifecycle calls. It then checks the GameGrid model, the timer title, the undo menu item and
 * the stored bests. Boards hold tile ranks, not values: rank 1 is a 2 tile, so merging two rank-1
 * tiles makes rank 2 and adds 4 to the score.
 */
package com.selravo.puzzle2048.activities;

import static com.selravo.puzzle2048.activities.Driver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.selravo.puzzle2048.R;
import com.selravo.puzzle2048.model.GameGrid;
import com.selravo.puzzle2048.model.Mode;
import com.selravo.puzzle2048.views.GameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import java.time.Duration;

/** The board's jobs: the start, playing, undo, a new game, pause and resume, the end of a game. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest {

	@Test
	public void startShowsANewGameOfTheStoredModeWithTheTimerTitle() throws Exception {
		// The stored game end picks the mode of the fresh game, which UtilsTest checks for each
		// stored text.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("game_ends", "4096").commit();
		MainActivity activity = start().get();
		GameGrid model = model(activity);
		assertEquals(Mode.MODE_4096, model.getMode());
		assertEquals(2, tiles(model));
		// The title carries the elapsed time as mm:ss, and a new game starts at zero.
		assertEquals("2048 Puzzle - 00:00", activity.getTitle().toString());
	}

	@Test
	public void aSwipeMovesTheTilesAndCountsAnUndo() throws Exception {
		// Rows run from y = 0 downwards, and model.get takes x first. The rank-2 tile in row 2
		// therefore ends at (0, 2) after the left swipe.
		saveGame(Mode.MODE_2048, 0, "1 1 0 0", "0 0 0 0", "0 0 0 2", "0 0 0 0");
		ActivityController<MainActivity> controller = start();
		MainActivity activity = controller.get();
		// A negative horizontal distance is a left swipe: the two rank-1 tiles merge at (0, 0),
		// which scores 4.
		swipe(activity, -200, 0);
		GameGrid model = model(activity);
		assertEquals(2, model.get(0, 0));
		assertEquals(2, model.get(0, 2));
		assertEquals(4, model.getScore());
		assertEquals("Undo (1)", menu(activity, R.id.action_undo).getTitle().toString());

		// Turning the phone keeps the activity, the board and the undo count.
		String board = rows(model);
		// Switching to landscape forces a configuration change, after which the board and undo
		// state are read from the new activity.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		idle();
		assertEquals(board, rows(model(controller.get())));
		MenuItem undo = menu(controller.get(), R.id.action_undo);
		assertEquals("Undo (1)", undo.getTitle().toString());
		assertTrue(undo.isEnabled());
	}

	@Test
	public void undoPutsTheBoardAndScoreBack() throws Exception {
		// The swipe goes down (positive y), so both rank-1 tiles slide to row 3 without merging.
		// Undo must bring them back to row 0, remove the spawned tile and restore the score of 12.
		saveGame(Mode.MODE_2048, 12, "1 1 0 0", "0 0 0 0", "0 0 0 0", "0 0 0 0");
		MainActivity activity = start().get();
		swipe(activity, 0, 200);
		select(activity, R.id.action_undo);
		GameGrid model = model(activity);
		assertEquals(1, model.get(0, 0));
		assertEquals(1, model.get(1, 0));
		assertEquals(2, tiles(model));
		assertEquals(12, model.getScore());
		MenuItem undo = menu(activity, R.id.action_undo);
		assertEquals("Undo (0)", undo.getTitle().toString());
		// With nothing left to undo, the item is both retitled and disabled.
		assertFalse(undo.isEnabled());
	}

	@Test
	public void newGameCountsTheGameInPlayAsLostAndStartsOver() throws Exception {
		saveGame(Mode.MODE_2048, 500, "1 2 3 4", "0 0 0 0", "0 0 0 0", "0 0 0 0");
		// An initTime of 65000 ms shows as 01:05.
		prefs().edit().putLong("initTime", 65000).commit();
		MainActivity activity = start().get();
		assertEquals("2048 Puzzle - 01:05", activity.getTitle().toString());
		select(activity, R.id.action_newgame);
		// Starting over records the abandoned game's score of 500 as the best.
		assertEquals(500, PreferenceManager.getDefaultSharedPreferences(app()).getInt("best_score", 0));
		GameGrid model = model(activity);
		assertEquals(2, tiles(model));
		assertEquals(0, model.getScore());
		// Advancing the main looper by 200 ms lets the timer run, so the title shows the restarted
		// clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("2048 Puzzle - 00:00", activity.getTitle().toString());
	}

	@Test
	public void aGameInPlayComesBackAfterAStop() throws Exception {
		saveGame(Mode.MODE_4096, 0, "1 1 0 0", "0 0 0 0", "0 0 0 0", "0 0 0 0");
		prefs().edit().putLong("initTime", 65000).commit();
		ActivityController<MainActivity> controller = start();
		swipe(controller.get(), -200, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		String board = rows(model(controller.get()));
		// The activity is destroyed, so the relaunch below can only get the game back from what
		// was saved.
		controller.pause().stop().destroy();

		MainActivity again = launch().get();
		GameGrid model = model(again);
		assertEquals(board, rows(model));
		assertEquals(4, model.getScore());
		assertEquals(Mode.MODE_4096, model.getMode());
		assertEquals("Undo (1)", menu(again, R.id.action_undo).getTitle().toString());
		assertEquals("2048 Puzzle - 01:05", again.getTitle().toString());
	}

	@Test
	public void theLastMoveEndsTheGameAndTheOverlaySharesTheScore() throws Exception {
		// After a left swipe, row 0 becomes 3 4 5 with the new tile in its only gap, and no move
		// is left. The best tile recorded is rank 7, which is 2^7 = 128.
		saveGame(Mode.MODE_2048, 100, "0 3 4 5", "4 5 6 7", "3 4 5 6", "4 5 6 7");
		MainActivity activity = start().get();
		swipe(activity, -200, 0);
		assertEquals(GameGrid.GAMESTATE.GAMEOVER, model(activity).getGameState());
		assertEquals(100, PreferenceManager.getDefaultSharedPreferences(app()).getInt("best_score", 0));
		assertEquals(128, PreferenceManager.getDefaultSharedPreferences(app()).getInt("tile", 0));

		GameView view = view(activity);
		// Several frames are drawn before shareRect is read by reflection, and its centre is then
		// touched.
		for (int frame = 0; frame < 4; frame++)
			draw(view);
		Field shareField = GameView.class.getDeclaredField("shareRect");
		shareField.setAccessible(true);
		RectF share = (RectF) shareField.get(view);
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, share.centerX(), share.centerY(), 0));
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The share chooser wraps a text intent that carries the final score.
		assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("100"));
	}

	@Test
	public void makingThe2048TileWinsAndRecordsTheBests() throws Exception {
		// Two rank-10 tiles merge into rank 11, the 2048 tile, which scores 2048 and wins in 2048
		// mode.
		saveGame(Mode.MODE_2048, 0, "10 10 0 0", "0 0 0 0", "0 0 0 0", "0 0 0 0");
		MainActivity activity = start().get();
		swipe(activity, -200, 0);
		assertEquals(GameGrid.GAMESTATE.WIN, model(activity).getGameState());
		SharedPreferences bests = PreferenceManager.getDefaultSharedPreferences(app());
		assertEquals(2048, bests.getInt("best_score", 0));
		assertEquals(2048, bests.getInt("tile", 0));
		assertTrue(bests.contains("time"));
		// A single dialog lists all three new records, one per line.
		assertEquals("New best score in 2048 mode\nNew best time in 2048 mode\nNew best tile",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("Achievement: King, the 2048 tile", ShadowToast.getTextOfLatestToast());
	}
}
