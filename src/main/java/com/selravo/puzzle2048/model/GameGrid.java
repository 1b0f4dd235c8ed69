package com.selravo.puzzle2048.model;

import android.content.SharedPreferences;

import com.selravo.puzzle2048.undo.State;
import com.selravo.puzzle2048.undo.UndoStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The game model: a grid of tile ranks indexed [x][y], x the column; rank r is the tile of value
 * 1 << r and 0 an empty cell. Moves fill a list of actions for the view's animation: type 1 a tile
 * going from its old to its new cell, type 2 a new tile, type 3 a merge at its cell.
 */
public class GameGrid {
	/** Number of moves that can be undone. */
	public static final int UNDO_SIZE = 10;
	/** One new tile in ten is a 4. */
	private static final int FOUR_CHANCE = 10;

	public enum DIRECTION {
		NONE, UP, DOWN, LEFT, RIGHT
	}

	public enum GAMESTATE {
		PLAY, WIN, GAMEOVER
	}

	public static class Tile {
		public int rang;
	}

	public static class Action {
		public int oldX, oldY, newX, newY, type, rang;

		Action(int type, int oldX, int oldY, int newX, int newY, int rang) {
			this.type = type;
			this.oldX = oldX;
			this.oldY = oldY;
			this.newX = newX;
			this.newY = newY;
			this.rang = rang;
		}
	}

	public final int sizeX, sizeY;
	public UndoStack undoStack = new UndoStack(UNDO_SIZE);

	private final Tile[][] grid;
	private final Random random = new Random();
	private Mode mode = Mode.MODE_2048;
	private GAMESTATE gameState = GAMESTATE.PLAY;
	private int score;
	/** The best score shown, and the one that the next game shows. */
	private int highScore, nextHighScore;

	public GameGrid(int sizeX, int sizeY) {
		this.sizeX = sizeX;
		this.sizeY = sizeY;
		grid = new Tile[sizeX][sizeY];
		for (int x = 0; x < sizeX; x++)
			for (int y = 0; y < sizeY; y++)
				grid[x][y] = new Tile();
	}

	public int get(int x, int y) {
		return grid[x][y].rang;
	}

	public GAMESTATE getGameState() {
		return gameState;
	}

	public Mode getMode() {
		return mode;
	}

	public int getScore() {
		return score;
	}

	public int getHighscore() {
		return highScore;
	}

	/** The value of the highest tile, 0 on an empty board. */
	public int getMaxTile() {
		int max = maxRang();
		return max == 0 ? 0 : 1 << max;
	}

	private int maxRang() {
		int max = 0;
		for (Tile[] column : grid)
			for (Tile tile : column)
				max = Math.max(max, tile.rang);
		return max;
	}

	/** Takes the stored best score of the mode before a new game. */
	public void updateHighScore(int highScore) {
		this.highScore = highScore;
		this.nextHighScore = highScore;
	}

	/** At the end of a game: its score becomes the best shown from the next game on. */
	public void updateHighscore() {
		nextHighScore = Math.max(nextHighScore, score);
	}

	public void doNewGame(Mode mode, List<Action> actions) {
		this.mode = mode;
		for (Tile[] column : grid)
			for (Tile tile : column)
				tile.rang = 0;
		score = 0;
		highScore = nextHighScore;
		undoStack.clear();
		gameState = GAMESTATE.PLAY;
		addRandomTile(actions);
		addRandomTile(actions);
	}

	public void doMove(DIRECTION dir, List<Action> actions) {
		int dx = dx(dir), dy = dy(dir);
		if (gameState != GAMESTATE.PLAY || (dx == 0 && dy == 0))
			return;

		State before = State.create(grid, sizeX, sizeY, score);
		List<Action> moves = new ArrayList<>();
		boolean[][] merged = new boolean[sizeX][sizeY];
		boolean moved = false;
		// Tiles nearest the wall that they move to go first.
		for (int i = 0; i < sizeX; i++) {
			for (int j = 0; j < sizeY; j++) {
				int x = dx > 0 ? sizeX - 1 - i : i;
				int y = dy > 0 ? sizeY - 1 - j : j;
				int rang = grid[x][y].rang;
				if (rang == 0)
					continue;
				int nx = x, ny = y;
				while (inside(nx + dx, ny + dy) && grid[nx + dx][ny + dy].rang == 0) {
					nx += dx;
					ny += dy;
				}
				boolean merge = inside(nx + dx, ny + dy) && grid[nx + dx][ny + dy].rang == rang && !merged[nx + dx][ny + dy];
				if (merge) {
					nx += dx;
					ny += dy;
					merged[nx][ny] = true;
					score += 1 << (rang + 1);
					moves.add(new Action(3, nx, ny, nx, ny, rang));
				}
				grid[x][y].rang = 0;
				grid[nx][ny].rang = merge ? rang + 1 : rang;
				moved |= nx != x || ny != y;
				moves.add(new Action(1, x, y, nx, ny, rang));
			}
		}
		if (!moved)
			return;

		undoStack.push(before);
		if (actions != null)
			actions.addAll(moves);
		addRandomTile(actions);
		if (maxRang() >= mode.rang)
			gameState = GAMESTATE.WIN;
		else if (!canMove())
			gameState = GAMESTATE.GAMEOVER;
	}

	/** Whether the tile at this cell would move in that direction. */
	public boolean isAbleToMove(int x, int y, DIRECTION dir) {
		int dx = dx(dir), dy = dy(dir);
		if (grid[x][y].rang == 0 || (dx == 0 && dy == 0))
			return false;
		// The tile moves when a cell ahead is empty or two neighbours ahead (or it and the next one) merge.
		for (int cx = x, cy = y; inside(cx + dx, cy + dy); cx += dx, cy += dy) {
			int next = grid[cx + dx][cy + dy].rang;
			if (next == 0 || next == grid[cx][cy].rang)
				return true;
		}
		return false;
	}

	public void undo() {
		State state = undoStack.pop();
		if (state == null)
			return;
		set(state);
	}

	/** True when the board holds a tile of that rank and at least one tile of another rank. */
	public boolean canCheat(int rang) {
		boolean found = false, other = false;
		for (Tile[] column : grid)
			for (Tile tile : column) {
				found |= tile.rang == rang;
				other |= tile.rang != 0 && tile.rang != rang;
			}
		return found && other;
	}

	/** Removes every tile of that rank; it can be undone like a move. */
	public void doCheat(int rang) {
		undoStack.push(State.create(grid, sizeX, sizeY, score));
		for (Tile[] column : grid)
			for (Tile tile : column)
				if (tile.rang == rang)
					tile.rang = 0;
	}

	public void saveState(SharedPreferences.Editor editor) {
		editor.putString("grid", State.create(grid, sizeX, sizeY, score).toJson());
		editor.putString("undo", undoStack.toJson());
		editor.putString("mode", mode.key);
		editor.putString("state", gameState.name());
		editor.putInt("highScore", highScore);
		editor.putInt("nextHighScore", nextHighScore);
	}

	/** Brings back a game saved by saveState; with nothing saved the model stays as it is. */
	public void restoreState(SharedPreferences settings) {
		String grid = settings.getString("grid", null);
		if (grid == null)
			return;
		State state = new State();
		state.fromJson(grid);
		if (state.getData() != null && state.x == sizeX && state.y == sizeY)
			set(state);
		UndoStack stack = new UndoStack();
		if (stack.fromJson(settings.getString("undo", null)))
			undoStack = stack;
		else
			undoStack.clear();
		mode = Mode.fromKey(settings.getString("mode", null));
		gameState = GAMESTATE.valueOf(settings.getString("state", GAMESTATE.PLAY.name()));
		highScore = settings.getInt("highScore", 0);
		nextHighScore = settings.getInt("nextHighScore", highScore);
	}

	private void set(State state) {
		int[][] data = state.getData();
		for (int x = 0; x < sizeX; x++)
			for (int y = 0; y < sizeY; y++)
				grid[x][y].rang = data[x][y];
		score = state.score;
	}

	private boolean canMove() {
		for (int x = 0; x < sizeX; x++)
			for (int y = 0; y < sizeY; y++)
				for (DIRECTION dir : DIRECTION.values())
					if (isAbleToMove(x, y, dir))
						return true;
		return false;
	}

	/** Puts a rank 1 tile (sometimes rank 2) on a random empty cell. */
	private void addRandomTile(List<Action> actions) {
		List<int[]> empty = new ArrayList<>();
		for (int x = 0; x < sizeX; x++)
			for (int y = 0; y < sizeY; y++)
				if (grid[x][y].rang == 0)
					empty.add(new int[] { x, y });
		if (empty.isEmpty())
			return;
		int[] cell = empty.get(random.nextInt(empty.size()));
		int rang = random.nextInt(FOUR_CHANCE) == 0 ? 2 : 1;
		grid[cell[0]][cell[1]].rang = rang;
		if (actions != null)
			actions.add(new Action(2, cell[0], cell[1], cell[0], cell[1], rang));
	}

	private boolean inside(int x, int y) {
		return x >= 0 && x < sizeX && y >= 0 && y < sizeY;
	}

	private static int dx(DIRECTION dir) {
		return dir == DIRECTION.RIGHT ? 1 : dir == DIRECTION.LEFT ? -1 : 0;
	}

	private static int dy(DIRECTION dir) {
		return dir == DIRECTION.DOWN ? 1 : dir == DIRECTION.UP ? -1 : 0;
	}
}
