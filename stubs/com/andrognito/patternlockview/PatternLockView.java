/*
 * Stand-in for the pattern lock view of an outside library that no registry serves.
 * A small working replacement written from the app's callers: an inflatable view with a 3x3 grid
 * of dots. Touching and dragging over the grid's cells (each width/3 by height/3) adds every dot
 * hit once, in order; the listeners hear onStarted on the first touch, onProgress on each new dot,
 * onComplete when the finger lifts and onCleared after clearPattern().
 */
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View {

    /**
     * The grid is always 3 by 3 in this stub, while the library lets each view set its own dot
     * count.
     */
    public static final int DOT_COUNT = 3;

    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final List<Dot> pattern = new ArrayList<>();
    private final boolean[][] selected = new boolean[DOT_COUNT][DOT_COUNT];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attrs are passed on to View but never read here, so dot count, sizes and colors set in
     * layout XML have no effect, unlike the library, which reads its styled attributes.
     */
    public PatternLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        dotPaint.setColor(Color.LTGRAY);
        selectedPaint.setColor(Color.parseColor("#2196F3"));
        linePaint.setColor(Color.parseColor("#2196F3"));
        linePaint.setStrokeWidth(4 * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    public void clearPattern() {
        resetPattern();
        for (PatternLockViewListener listener : new ArrayList<>(listeners)) {
            listener.onCleared();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                resetPattern();
                for (PatternLockViewListener listener : new ArrayList<>(listeners)) {
                    listener.onStarted();
                }
                addDotAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addDotAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addDotAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                addDotAt(event.getX(), event.getY());
                if (!pattern.isEmpty()) {
                    List<Dot> drawn = new ArrayList<>(pattern);
                    for (PatternLockViewListener listener : new ArrayList<>(listeners)) {
                        listener.onComplete(drawn);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void resetPattern() {
        pattern.clear();
        for (int row = 0; row < DOT_COUNT; row++) {
            for (int column = 0; column < DOT_COUNT; column++) {
                selected[row][column] = false;
            }
        }
        invalidate();
    }

    private void addDotAt(float x, float y) {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0 || x < 0 || y < 0 || x >= width || y >= height) {
            return;
        }
        // Any point inside a dot's cell selects that dot here. The library counts only a smaller
        // hit zone around each dot's center, and it also adds a dot that the line passes over
        // between two selected dots, which this stub never does.
        int column = Math.min(DOT_COUNT - 1, (int) (x * DOT_COUNT / width));
        int row = Math.min(DOT_COUNT - 1, (int) (y * DOT_COUNT / height));
        if (selected[row][column]) {
            return;
        }
        selected[row][column] = true;
        pattern.add(new Dot(row, column));
        invalidate();
        List<Dot> progress = new ArrayList<>(pattern);
        for (PatternLockViewListener listener : new ArrayList<>(listeners)) {
            listener.onProgress(progress);
        }
    }

    private float centerX(int column) {
        return (column + 0.5f) * getWidth() / DOT_COUNT;
    }

    private float centerY(int row) {
        return (row + 0.5f) * getHeight() / DOT_COUNT;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / (DOT_COUNT * 8f);
        for (int i = 1; i < pattern.size(); i++) {
            Dot from = pattern.get(i - 1);
            Dot to = pattern.get(i);
            canvas.drawLine(centerX(from.getColumn()), centerY(from.getRow()),
                    centerX(to.getColumn()), centerY(to.getRow()), linePaint);
        }
        for (int row = 0; row < DOT_COUNT; row++) {
            for (int column = 0; column < DOT_COUNT; column++) {
                if (selected[row][column]) {
                    canvas.drawCircle(centerX(column), centerY(row), radius * 1.5f, selectedPaint);
                } else {
                    canvas.drawCircle(centerX(column), centerY(row), radius, dotPaint);
                }
            }
        }
    }

    public static class Dot {
        private final int row;
        private final int column;

        public Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        public int getId() {
            return row * DOT_COUNT + column;
        }
    }
}
