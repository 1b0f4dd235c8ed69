package com.selravo.puzzle2048.views;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * An interface for rendering tiles.
 */
public interface TileView {
	/**
	 * Draws a tile of the given value inside position; alpha is the animation progress passed in.
	 */
	public void draw (Canvas canvas, RectF position, int value, float alpha);
}
