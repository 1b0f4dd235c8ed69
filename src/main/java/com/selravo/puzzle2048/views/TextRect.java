package com.selravo.puzzle2048.views;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays a text out in lines that fit a width, as many as fit a height, and draws them.
 */
public class TextRect {
	private final Paint paint;
	private final List<String> lines = new ArrayList<>();
	private float lineHeight, ascent;

	public TextRect(Paint paint) {
		this.paint = paint;
	}

	/** Returns the height that the laid-out lines take. */
	public int prepare(String text, int maxWidth, int maxHeight) {
		lines.clear();
		Paint.FontMetrics metrics = paint.getFontMetrics();
		ascent = -metrics.ascent;
		lineHeight = metrics.descent - metrics.ascent;
		int start = 0;
		while (start < text.length() && (lines.size() + 1) * lineHeight <= maxHeight) {
			int end = start + Math.max(1, paint.breakText(text, start, text.length(), true, maxWidth, null));
			// Break after a space rather than inside a word, where the line has one.
			int space = text.lastIndexOf(' ', end - 1);
			if (end < text.length() && space > start)
				end = space + 1;
			lines.add(text.substring(start, end).trim());
			start = end;
		}
		return (int) Math.ceil(lines.size() * lineHeight);
	}

	/** Draws the prepared lines, the first line's top at top. */
	public void draw(Canvas canvas, int left, int top) {
		for (int i = 0; i < lines.size(); i++)
			canvas.drawText(lines.get(i), left, top + ascent + i * lineHeight, paint);
	}
}
