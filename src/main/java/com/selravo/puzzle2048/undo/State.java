/*
 * Snapshots a grid of tile ranks and a score so a move can be undone, and converts the snapshot to
 * and from a compact text form. create copies each tile's rang into a new int array, so later tile
 * changes leave the snapshot as it was. toJson and fromJson use the same row-by-row layout, so a
 * fresh State can read back another State's output.
 */
package com.selravo.puzzle2048.undo;

import com.selravo.puzzle2048.model.GameGrid;

import java.io.Serializable;

/**
 * Model of a state. A state is only the grid of a {@link GameGrid}
 * and its score
 * 
 */
public class State implements Serializable {
	private static final long serialVersionUID = 536798221516309960L;
	/**
	 * Grid of this state
	 */
	private int[][] data;
	/**
	 * Score of this state
	 */
	public int score;

	/**
	 * Size Of The X
	 */
	public int x;

	/**
	 * Size Of The Y
	 */
	public int y;

	/**
	 * Getter
	 * 
	 * @return the data
	 */
	public int[][] getData() {
		return data;
	}

	/**
	 * Serialize this state in a string
	 * 
	 * @return String representation of this state
	 */
	public String toJson() {
		StringBuilder stringBuilder = new StringBuilder();
		// Example: a 2x2 grid with ranks 1,0 / 2,3 and score 8 gives "2;2;8;1-0-2-3-"; split in
		// fromJson drops the trailing '-' again.
		stringBuilder.append(x).append(";").append(y).append(";")
				.append(score).append(";");
		for (int lig = 0; lig < x; lig++) {
			for (int col = 0; col < y; col++) {
				stringBuilder.append(data[lig][col]).append("-");
			}
		}
		return stringBuilder.toString();
	}

	/**
	 * Deserialize this state from a string element
	 * 
	 * @param json
	 *            Valid string element that contains a game state
	 */
	public void fromJson(String json) {
		if (json == null || "".equals(json))
			return;

		String[] tab = json.split(";");
		// Exactly four parts are needed: the two sizes, the score and the cells. A text with no
		// cells splits into only three parts and leaves this State unchanged.
		if (tab.length != 4)
			return;

		try {
			x = Integer.valueOf(tab[0]);
			y = Integer.valueOf(tab[1]);
			score = Integer.valueOf(tab[2]);
			String[] rangs = tab[3].split("-");

			// open the data object
			data = new int[x][];
			int i = 0;
			for (int lig = 0; lig < x; lig++) {
				data[lig] = new int[y];
				for (int col = 0; col < y; col++) {
					// i walks the flat cell list in the same row-by-row order that toJson wrote
					// it.
					data[lig][col] = Integer.valueOf(rangs[i++]);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Static creator
	 * 
	 * @param gridTiles
	 *            Grid of tiles of a {@link GameGrid}
	 * @param x
	 *            size of x
	 * @param y
	 *            size of y
	 * @param s
	 *            score
	 * 
	 * @return State created
	 */
	public static State create(GameGrid.Tile[][] gridTiles, int x, int y, int s) {
		State state = new State();
		state.data = new int[x][];
		for (int i = 0; i < x; i++) {
			state.data[i] = new int[y];
			for (int j = 0; j < y; j++) {
				state.data[i][j] = gridTiles[i][j].rang;
			}
		}
		state.x = x;
		state.y = y;
		state.score = s;
		return state;
	}

}
