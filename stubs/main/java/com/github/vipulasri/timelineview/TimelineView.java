// Stand-in for TimelineView 1.0.x (com.github.vipulasri.timelineview.TimelineView): a marker circle on a
// vertical line; initLine(viewType) drops the line above the marker for the first row (1), below it for
// the last (2), or both for a lone row (3).
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TimelineView extends View {
    private static final int START = 1, END = 2, ONLY_ONE = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int markerColor = 0xFF888888;
    private boolean startLine = true, endLine = true;

    public TimelineView(Context context, AttributeSet attrs) {
        // The XML attributes are ignored here, while the library reads the marker and line styling
        // from them.
        super(context, attrs);
    }

    public void initLine(int viewType) {
        startLine = viewType != START && viewType != ONLY_ONE;
        endLine = viewType != END && viewType != ONLY_ONE;
        invalidate();
    }

    public void setMarkerColor(int color) {
        markerColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 4f;
        paint.setStrokeWidth(Math.max(2f, radius / 4));
        paint.setColor(0xFFCCCCCC);
        if (startLine) canvas.drawLine(cx, 0, cx, cy - radius, paint);
        if (endLine) canvas.drawLine(cx, cy + radius, cx, getHeight(), paint);
        paint.setColor(markerColor);
        canvas.drawCircle(cx, cy, radius, paint);
    }
}
