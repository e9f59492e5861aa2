package com.ixratia.ucar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixratia.ucar.R;

/** The panel guide: a dim overlay with its text and a mark on the last button of the panel. */
public class UCarPanelGuideView extends TextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Buttons in the last row; 0 means that row is full.
     */
    private int lastRowCount;

    public UCarPanelGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.guide_mark));
    }

    /** lastRowCount: the buttons in the last row, 0 when it is full. */
    public void show(int lastRowCount) {
        this.lastRowCount = lastRowCount;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A full last row puts the mark on the third column.
        int column = lastRowCount == 0 ? 3 : lastRowCount;
        float row = getResources().getDimension(R.dimen.panel_row_height);
        // Centre of the column: at width 900 and column 2, x = 300 × 1.5 = 450. y is the middle of
        // the bottom row, and the radius is a third of the row height.
        canvas.drawCircle(getWidth() / 3f * (column - 0.5f), getHeight() - row / 2, row / 3, paint);
    }
}
