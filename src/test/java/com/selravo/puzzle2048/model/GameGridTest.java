/*
 * Tests exercise GameGrid's moves, merges, win and loss states, move checks, undo, cheats and
 * saving. Each board is built by writing a board text and mode into preferences and restoring a
 * 4x4 grid from them. Tiles are ranks, so a merge of two rank-1 tiles scores 4. The undoStack
 * field is read directly to count the pushed states.
 */
package com.selravo.puzzle2048.model;

import static com.selravo.puzzle2048.activities.Driver.*;
import static com.selravo.puzzle2048.model.GameGrid.DIRECTION.*;
import static org.junit.Assert.*;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules of the game, through the model as BoardFragment and GameView call it. */
@RunWith(RobolectricTestRunner.class)
public class GameGridTest {
	private static final String EMPTY = "0 0 0 0";

	/** A model holding the given board, restored as BoardFragment restores a saved game. */
	private static GameGrid grid(Mode mode, int score, String... rows) {
		// The preferences are cleared first, so nothing from an earlier board is left in the
		// restore.
		SharedPreferences saved = app().getSharedPreferences("grid", 0);
		saved.edit().clear().putString("grid", board(score, rows)).putString("mode", mode.key).commit();
		GameGrid grid = new GameGrid(4, 4);
		grid.restoreState(saved);
		return grid;
	}

	@Test
	public void tilesSlideAndEqualTilesMergeOncePerMove() {
		GameGrid.DIRECTION[] directions = { LEFT, RIGHT, UP, DOWN };
		// Each entry holds the (x, y) cells of the two merged tiles for one direction. For LEFT, 1
		// 1 1 1 becomes rank-2 tiles at (0, 0) and (1, 0).
		int[][] merges = { { 0, 0, 1, 0 }, { 2, 0, 3, 0 }, { 0, 0, 0, 1 }, { 0, 2, 0, 3 } };
		for (int i = 0; i < directions.length; i++) {
			GameGrid grid = i < 2 ? grid(Mode.MODE_2048, 0, "1 1 1 1", EMPTY, EMPTY, EMPTY)
					: grid(Mode.MODE_2048, 0, "1 0 0 0", "1 0 0 0", "1 0 0 0", "1 0 0 0");
			List<GameGrid.Action> actions = new ArrayList<>();
			grid.doMove(directions[i], actions);
			assertEquals(2, grid.get(merges[i][0], merges[i][1]));
			assertEquals(2, grid.get(merges[i][2], merges[i][3]));
			assertEquals("two merged tiles and a new one", 3, tiles(grid));
			// Two merges, each making a 4 tile, give 4 + 4 = 8.
			assertEquals(8, grid.getScore());
			assertEquals(1, grid.undoStack.nbUndo());
			int[] types = new int[4];
			for (GameGrid.Action action : actions)
				types[action.type]++;
			assertArrayEquals("4 slides, 1 new tile, 2 merges", new int[] { 0, 4, 1, 2 }, types);
		}

		// The two rank-1 tiles merge into a rank-2 tile, which must not merge again with the
		// rank-2 tile already at x = 0 in the same move.
		GameGrid grid = grid(Mode.MODE_2048, 0, "2 1 1 0", EMPTY, EMPTY, EMPTY);
		// A null action list is accepted when the caller does not animate.
		grid.doMove(LEFT, null);
		assertEquals("a merged tile does not merge again", 2, grid.get(0, 0));
		assertEquals(2, grid.get(1, 0));
		assertEquals(4, grid.getScore());
	}

	@Test
	public void aMoveThatChangesNothingDoesNothing() {
		// Both rows are already packed to the left, so a left move spawns no tile and pushes no
		// undo state.
		GameGrid grid = grid(Mode.MODE_2048, 4, "1 2 0 0", "3 0 0 0", EMPTY, EMPTY);
		List<GameGrid.Action> actions = new ArrayList<>();
		grid.doMove(LEFT, actions);
		assertEquals("1 2 0 0/3 0 0 0/0 0 0 0/0 0 0 0", rows(grid));
		assertEquals(4, grid.getScore());
		assertTrue(actions.isEmpty());
		assertTrue(grid.undoStack.isEmpty());
	}

	@Test
	public void theGameIsWonAtTheModesTileAndLostWithNoMoveLeft() {
		// 2048 mode wins at rank 11 and 4096 mode at rank 12. Endless mode still plays at rank 17.
		Object[][] cases = { { Mode.MODE_2048, "10 10 0 0", GameGrid.GAMESTATE.WIN },
				{ Mode.MODE_4096, "10 10 0 0", GameGrid.GAMESTATE.PLAY }, { Mode.MODE_4096, "11 11 0 0", GameGrid.GAMESTATE.WIN },
				{ Mode.MODE_ENDLESS, "16 16 0 0", GameGrid.GAMESTATE.PLAY } };
		for (Object[] c : cases) {
			GameGrid grid = grid((Mode) c[0], 0, (String) c[1], EMPTY, EMPTY, EMPTY);
			grid.doMove(LEFT, null);
			assertEquals(c[0] + " " + c[1], c[2], grid.getGameState());
		}

		GameGrid grid = grid(Mode.MODE_2048, 0, "0 3 4 5", "4 5 6 7", "3 4 5 6", "4 5 6 7");
		grid.doMove(LEFT, null);
		assertEquals(GameGrid.GAMESTATE.GAMEOVER, grid.getGameState());
		grid.doMove(RIGHT, null);
		// After game over, a further move pushes nothing and the undo count stays 1.
		assertEquals("no move after the end", 1, grid.undoStack.nbUndo());
	}

	@Test
	public void aTileIsAbleToMoveTowardsAGapOrAMerge() {
		GameGrid grid = grid(Mode.MODE_2048, 0, "1 2 2 3", EMPTY, EMPTY, EMPTY);
		// A tile is able to move when it would change place in the move. For LEFT on 1 2 2 3, the
		// second 2 merges leftwards and the 3 follows into the gap, so x = 2 and x = 3 are true.
		// The top row cannot go UP, and every tile can go DOWN into the empty rows.
		boolean[][] able = { { false, false, true, true }, { true, true, false, false }, { false, false, false, false },
				{ true, true, true, true } };
		GameGrid.DIRECTION[] directions = { LEFT, RIGHT, UP, DOWN };
		for (int d = 0; d < directions.length; d++)
			for (int x = 0; x < 4; x++)
				assertEquals(directions[d] + " " + x, able[d][x], grid.isAbleToMove(x, 0, directions[d]));
		assertFalse("an empty cell", grid.isAbleToMove(0, 1, DOWN));
	}

	@Test
	public void undoPutsBackTheGridAndScoreWithinABoundedStack() {
		GameGrid grid = grid(Mode.MODE_2048, 12, "1 1 0 0", EMPTY, EMPTY, EMPTY);
		String before = rows(grid);
		grid.doMove(DOWN, null);
		grid.undo();
		assertEquals(before, rows(grid));
		assertEquals(12, grid.getScore());
		// A second undo with an empty stack leaves the grid as it is.
		grid.undo();
		assertEquals("nothing to undo", before, rows(grid));

		// Each cheat pushes a state even with no rank-5 tile on the board. Three pushes past
		// UNDO_SIZE leave the stack at its bound.
		for (int cheat = 0; cheat < GameGrid.UNDO_SIZE + 3; cheat++)
			grid.doCheat(5);
		assertEquals(GameGrid.UNDO_SIZE, grid.undoStack.nbUndo());
	}

	@Test
	public void aCheatRemovesEveryTileOfItsRankWhenOthersStay() {
		GameGrid grid = grid(Mode.MODE_2048, 0, "1 1 2 0", EMPTY, EMPTY, EMPTY);
		assertTrue(grid.canCheat(1));
		assertFalse("no such tile", grid.canCheat(3));
		// The cheat removes both rank-1 tiles. Rank 2 then cannot be cheated, because removing it
		// would leave no tile.
		grid.doCheat(1);
		assertEquals("0 0 2 0/0 0 0 0/0 0 0 0/0 0 0 0", rows(grid));
		assertFalse("nothing else would stay", grid.canCheat(2));
		grid.undo();
		assertEquals("1 1 2 0/0 0 0 0/0 0 0 0/0 0 0 0", rows(grid));
	}

	@Test
	public void aSavedGameComesBackWithItsUndoStackAndTheNewBestAfterIt() {
		GameGrid grid = grid(Mode.MODE_4096, 0, "1 1 0 0", EMPTY, EMPTY, EMPTY);
		// Both moves push a state, so the saved stack holds two.
		grid.doMove(LEFT, null);
		grid.doMove(RIGHT, null);
		SharedPreferences saved = app().getSharedPreferences("saved", 0);
		SharedPreferences.Editor editor = saved.edit();
		grid.saveState(editor);
		editor.commit();
		GameGrid back = new GameGrid(4, 4);
		back.restoreState(saved);
		assertEquals(rows(grid), rows(back));
		assertEquals(grid.getScore(), back.getScore());
		assertEquals(Mode.MODE_4096, back.getMode());
		assertEquals(2, back.undoStack.nbUndo());
		grid.undo();
		back.undo();
		assertEquals(rows(grid), rows(back));

		GameGrid ended = grid(Mode.MODE_2048, 300, "0 3 4 5", "4 5 6 7", "3 4 5 6", "4 5 6 7");
		// The highscore is set to 200 below the game's score of 300. The overlay keeps showing 200
		// after the game ends, and the 300 only becomes the highscore once a new game starts from
		// the restored state.
		ended.updateHighScore(200);
		ended.doMove(LEFT, null);
		ended.updateHighscore();
		assertEquals("the overlay shows the last record", 200, ended.getHighscore());
		editor = saved.edit();
		ended.saveState(editor);
		editor.commit();
		back = new GameGrid(4, 4);
		back.restoreState(saved);
		back.doNewGame(Mode.MODE_2048, null);
		assertEquals(300, back.getHighscore());
		assertEquals(2, tiles(back));

		GameGrid fresh = new GameGrid(4, 4);
		// Restoring from preferences with nothing saved gives an empty board in PLAY state.
		fresh.restoreState(app().getSharedPreferences("nothing", 0));
		assertEquals(0, tiles(fresh));
		assertEquals(GameGrid.GAMESTATE.PLAY, fresh.getGameState());
	}
}
