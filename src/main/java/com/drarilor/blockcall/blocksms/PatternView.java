/*
 * Draws a 3x3 dot grid and turns one-finger strokes into an ordered list of distinct cells.
 * onTouchEvent passes every touch point, the batched historical ones included, to addCellAt, which
 * maps it to a cell and accepts it only near that dot's centre. onDraw then joins the chosen
 * centres with a path and colours the selected dots. initGrid, initPaint and initPath must run
 * before the first touch or draw, because the arrays, list, paints and path are created only
 * there.
 */
package com.drarilor.blockcall.blocksms;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots on which a lock pattern is drawn with one finger. Each dot touched joins the
 * pattern once, in order; lifting the finger ends it. getPattern() gives one character per dot,
 * the character whose code is row * 3 + column, which PatternCodec.patternToCells reads back.
 */
public class PatternView extends View {

	/**
	 * One dot of the grid.
	 */
	public static final class Cell {
		final int row;
		final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public static Cell of(int row, int column) {
			return new Cell(row, column);
		}
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded();

		void onPatternDetected();
	}

	private OnPatternListener patternListener;
	private PatternChangePassActivity.PatternCompleteListener completeListener;
	private List<Cell> pattern;
	/**
	 * Mirrors pattern cell for cell, so a dot already in the pattern is rejected by a single array
	 * lookup.
	 */
	private boolean[][] selected;
	private Paint dotPaint;
	private Paint selectedPaint;
	private Paint pathPaint;
	private Path path;
	private boolean vibrationEnabled;
	/**
	 * True from ACTION_DOWN to ACTION_UP; moves without a preceding down add nothing.
	 */
	private boolean drawing;

	public PatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		patternListener = listener;
	}

	public void setOnPatternCompleteListener(PatternChangePassActivity.PatternCompleteListener listener) {
		completeListener = listener;
	}

	/**
	 * Starts with no dot selected.
	 */
	public void initGrid() {
		// Fresh objects each time; clearPattern relies on this to reset both the flags and the
		// list.
		selected = new boolean[3][3];
		pattern = new ArrayList<Cell>();
	}

	public void initPaint() {
		dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dotPaint.setColor(Color.GRAY);
		selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectedPaint.setColor(Color.rgb(0x2E, 0x7D, 0x32));
		pathPaint = new Paint(selectedPaint);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setVibrationEnabled(boolean enabled) {
		vibrationEnabled = enabled;
	}

	/**
	 * Lets the view take touches.
	 */
	public void initInput() {
		setClickable(true);
	}

	public void initPath() {
		path = new Path();
	}

	/**
	 * Shows the grid as it stands.
	 */
	public void initDisplay() {
		invalidate();
	}

	public String getPattern() {
		StringBuilder builder = new StringBuilder();
		for (Cell cell : pattern) {
			// Row 1, column 2 gives the character with code 5; top-left, centre, bottom-right give
			// codes 0, 4, 8. These are control characters, not the digits '0' to '8'.
			builder.append((char) (cell.row * 3 + cell.column));
		}
		return builder.toString();
	}

	public void clearPattern() {
		initGrid();
		if (patternListener != null) {
			patternListener.onPatternCleared();
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Every new touch first clears the previous pattern and tells the listener.
			clearPattern();
			drawing = true;
			if (patternListener != null) {
				patternListener.onPatternStart();
			}
			addCellAt(event.getX(), event.getY());
			return true;
		case MotionEvent.ACTION_MOVE:
			if (drawing) {
				// A fast stroke can pack several points into one MOVE event; checking each keeps
				// dots that were crossed between events.
				for (int i = 0; i < event.getHistorySize(); i++) {
					addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				addCellAt(event.getX(), event.getY());
			}
			return true;
		case MotionEvent.ACTION_UP:
			// Lifting with no dot added ends the stroke without reporting a pattern.
			if (drawing && !pattern.isEmpty()) {
				if (patternListener != null) {
					patternListener.onPatternDetected();
				}
				if (completeListener != null) {
					completeListener.onPatternComplete(getPattern());
				}
			}
			drawing = false;
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/**
	 * A touch counts only near a dot's centre, so that a diagonal stroke does not catch the dots
	 * beside its way.
	 */
	private void addCellAt(float x, float y) {
		// Cast truncation maps a point to a cell. In a 300x300 view the cells are 100 wide and the
		// reach is 40: a touch at (250, 140) is row 1, column 2, 10 from the centre (250, 150),
		// and is accepted; a touch at (190, 190) is row 1, column 1, about 57 from (150, 150), and
		// is rejected.
		int row = (int) (y / cellHeight());
		int column = (int) (x / cellWidth());
		// The bounds check catches points on or past the far edge, such as y equal to getHeight(),
		// which gives row 3.
		if (row < 0 || row > 2 || column < 0 || column > 2 || selected[row][column]) {
			return;
		}
		float dx = x - centerX(column);
		float dy = y - centerY(row);
		float reach = Math.min(cellWidth(), cellHeight()) * 0.4f;
		if (dx * dx + dy * dy > reach * reach) {
			return;
		}
		selected[row][column] = true;
		pattern.add(Cell.of(row, column));
		if (vibrationEnabled) {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
		if (patternListener != null) {
			patternListener.onPatternCellAdded();
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The dot radius is a sixth of the smaller cell side, and the path stroke is half of that.
		float radius = Math.min(cellWidth(), cellHeight()) / 6f;
		// The path is rebuilt from the list on every draw, so after a clear it is empty too.
		path.reset();
		for (int i = 0; i < pattern.size(); i++) {
			Cell cell = pattern.get(i);
			if (i == 0) {
				path.moveTo(centerX(cell.column), centerY(cell.row));
			} else {
				path.lineTo(centerX(cell.column), centerY(cell.row));
			}
		}
		pathPaint.setStrokeWidth(radius / 2);
		// The path goes down before the dots, so the circles cover the line ends.
		canvas.drawPath(path, pathPaint);
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				canvas.drawCircle(centerX(column), centerY(row), radius,
						selected[row][column] ? selectedPaint : dotPaint);
			}
		}
	}

	private float cellWidth() {
		return getWidth() / 3f;
	}

	private float cellHeight() {
		return getHeight() / 3f;
	}

	private float centerX(int column) {
		return (column + 0.5f) * cellWidth();
	}

	private float centerY(int row) {
		return (row + 0.5f) * cellHeight();
	}
}
