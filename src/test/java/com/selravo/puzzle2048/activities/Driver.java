package com.selravo.puzzle2048.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selravo.puzzle2048.R;
import com.selravo.puzzle2048.fragments.BoardFragment;
import com.selravo.puzzle2048.model.GameGrid;
import com.selravo.puzzle2048.model.Mode;
import com.selravo.puzzle2048.views.GameView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Drives the app as a user would; boards are set up as the app restores a saved game. */
public final class Driver {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The text form of a 4 x 4 board: rows from the top, each "r r r r" of ranks (0 empty). */
	public static String board(int score, String... rows) {
		StringBuilder json = new StringBuilder("4;4;" + score + ";");
		for (int x = 0; x < 4; x++)
			for (String row : rows)
				json.append(row.split(" ")[x]).append("-");
		return json.toString();
	}

	/** The activity's own preferences, where the board and the elapsed time are saved. */
	public static SharedPreferences prefs() {
		return app().getSharedPreferences("activities.MainActivity", 0);
	}

	/** Saves a game in play as BoardFragment.onPause does, for the next start. */
	public static void saveGame(Mode mode, int score, String... rows) {
		prefs().edit().putBoolean("NEW_GAME", false)
				.putString("grid", board(score, rows)).putString("mode", mode.key).commit();
	}

	/** Starts MainActivity past the first-run notice, signed out, with no local achievement shown yet. */
	public static ActivityController<MainActivity> start() throws Exception {
		app().getSharedPreferences("localPreferences", 0).edit().putBoolean(MainActivity.IS_FIRST_RUN, false).commit();
		return launch();
	}

	public static ActivityController<MainActivity> launch() throws Exception {
		Field shown = MainActivity.class.getDeclaredField("DISPLAYED_LOCAL_ACHVTS");
		shown.setAccessible(true);
		((SparseBooleanArray) shown.get(null)).clear();
		MainActivity.GAME_ENDS_CHANGED = false;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return controller;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static GameGrid model(MainActivity activity) throws Exception {
		Field model = BoardFragment.class.getDeclaredField("gameGridModel");
		model.setAccessible(true);
		return (GameGrid) model.get(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));
	}

	public static GameView view(MainActivity activity) {
		return activity.findViewById(R.id.game_view);
	}

	/** A finger down, moved by (dx, dy), the frame that GameView reads the direction in, and up. */
	public static void swipe(MainActivity activity, int dx, int dy) {
		GameView view = view(activity);
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		draw(view);
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		idle();
	}

	public static void draw(GameView view) {
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** An item of the options menu as the user opens it. */
	public static MenuItem menu(MainActivity activity, int id) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu.findItem(id);
	}

	public static void select(MainActivity activity, int id) {
		activity.onOptionsItemSelected(menu(activity, id));
		idle();
	}

	public static void drawer(MainActivity activity, int position) {
		ListView list = activity.findViewById(R.id.left_drawer);
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
	}

	/** The content of the last MaterialDialog shown, or null when it is not showing. */
	public static String dialogText() {
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog.getContentView().getText().toString() : null;
	}

	/** The board as rows of ranks from the top, "/" between rows. */
	public static String rows(GameGrid model) {
		StringBuilder rows = new StringBuilder();
		for (int y = 0; y < model.sizeY; y++)
			for (int x = 0; x < model.sizeX; x++)
				rows.append(model.get(x, y)).append(x < model.sizeX - 1 ? " " : y < model.sizeY - 1 ? "/" : "");
		return rows.toString();
	}

	public static int tiles(GameGrid model) {
		int tiles = 0;
		for (int x = 0; x < model.sizeX; x++)
			for (int y = 0; y < model.sizeY; y++)
				if (model.get(x, y) != 0)
					tiles++;
		return tiles;
	}
}
