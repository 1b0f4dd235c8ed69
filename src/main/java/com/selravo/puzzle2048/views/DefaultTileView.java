package com.selravo.puzzle2048.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

/**
 * Draws a tile as a rounded square in the colour of its rank with its value centred. Ranks beyond
 * the palette take the tile background colour of the view's style.
 */
public class DefaultTileView implements TileView {
	/** Colours of the ranks 1 (2) to 17 (131072). */
	private static final int[] COLORS = { 0xffeee4da, 0xffede0c8, 0xfff2b179, 0xfff59563, 0xfff67c5f,
			0xfff65e3b, 0xffedcf72, 0xffedcc61, 0xffedc850, 0xffedc53f, 0xffedc22e, 0xff9ec9e2,
			0xff6aaed6, 0xff3d8fc4, 0xff1f6fa8, 0xff8f6fc4, 0xff6a4aa8 };
	/** Dark text on the two light tiles, white on the others. */
	private static final int DARK_TEXT = 0xff776e65;
	/** How much larger a tile is drawn at the height of its pop. */
	private static final float POP = 0.2f;

	private final int tileBackgroundColor;
	private final Paint tilePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF tileRect = new RectF();

	public DefaultTileView(Context context, int tileBackgroundColor) {
		this.tileBackgroundColor = tileBackgroundColor;
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void draw(Canvas canvas, RectF position, int value, float alpha) {
		if (value == 0)
			return;
		// The animation's progress makes new and merged tiles swell, then settle at their size.
		float grow = position.width() * POP * alpha / 2f;
		tileRect.set(position.left - grow, position.top - grow, position.right + grow, position.bottom + grow);
		tilePaint.setColor(value <= COLORS.length ? COLORS[value - 1] : tileBackgroundColor);
		float radius = tileRect.width() / 12f;
		canvas.drawRoundRect(tileRect, radius, radius, tilePaint);

		String text = String.valueOf(1 << value);
		textPaint.setColor(value <= 2 ? DARK_TEXT : Color.WHITE);
		textPaint.setTextSize(tileRect.height() / 2f);
		float maxWidth = tileRect.width() * 0.85f, width = textPaint.measureText(text);
		if (width > maxWidth)
			textPaint.setTextSize(textPaint.getTextSize() * maxWidth / width);
		float y = tileRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(text, tileRect.centerX(), y, textPaint);
	}
}
