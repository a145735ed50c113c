/*
 * Stand-in for com.eftimoff.patternview.PatternView, an outside pattern-lock view that no registry
 * here serves. Only the members that the app calls: a 3x3 grid of dots; a touch that goes down and
 * moves adds each cell whose dot it comes near (within a third of a cell) once, and lifting the
 * finger after at least one cell reports the pattern. getPatternString() gives the cells (1 to 9,
 * row by row) in drawn order.
 */
package com.eftimoff.patternview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PatternView extends View {

    public interface OnPatternDetectedListener {
        void onPatternDetected();
    }

    private final List<Integer> cells = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternDetectedListener listener;
    private boolean inputEnabled = true;

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(12);
    }

    public void setOnPatternDetectedListener(OnPatternDetectedListener listener) {
        this.listener = listener;
    }

    public String getPatternString() {
        StringBuilder pattern = new StringBuilder();
        for (int cell : cells) {
            pattern.append(cell + 1);
        }
        return pattern.toString();
    }

    public void clearPattern() {
        cells.clear();
        invalidate();
    }

    public void disableInput() {
        inputEnabled = false;
    }

    public void enableInput() {
        inputEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cells.clear();
                addCell(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCell(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCell(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                if (!cells.isEmpty() && listener != null) {
                    listener.onPatternDetected();
                }
                break;
        }
        invalidate();
        return true;
    }

    private void addCell(float x, float y) {
        float cellWidth = getWidth() / 3f, cellHeight = getHeight() / 3f;
        int column = Math.min(2, Math.max(0, (int) (x / cellWidth)));
        int row = Math.min(2, Math.max(0, (int) (y / cellHeight)));
        float dx = x - (column + 0.5f) * cellWidth, dy = y - (row + 0.5f) * cellHeight;
        float radius = Math.min(cellWidth, cellHeight) / 3;
        int cell = row * 3 + column;
        if (dx * dx + dy * dy <= radius * radius && !cells.contains(cell)) {
            cells.add(cell);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 3f, cellHeight = getHeight() / 3f;
        paint.setColor(Color.WHITE);
        for (int i = 1; i < cells.size(); i++) {
            int from = cells.get(i - 1), to = cells.get(i);
            canvas.drawLine((from % 3 + 0.5f) * cellWidth, (from / 3 + 0.5f) * cellHeight,
                    (to % 3 + 0.5f) * cellWidth, (to / 3 + 0.5f) * cellHeight, paint);
        }
        for (int cell = 0; cell < 9; cell++) {
            paint.setColor(cells.contains(cell) ? Color.WHITE : Color.LTGRAY);
            float radius = Math.min(cellWidth, cellHeight) / (cells.contains(cell) ? 5 : 8);
            canvas.drawCircle((cell % 3 + 0.5f) * cellWidth, (cell / 3 + 0.5f) * cellHeight, radius, paint);
        }
    }
}
