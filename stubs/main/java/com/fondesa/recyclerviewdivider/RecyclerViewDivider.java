// Stand-in for RecyclerViewDivider 1.x/2.0 (com.fondesa.recyclerviewdivider): a divider (a coloured line, or an empty
// space) between the items of a linear or grid RecyclerView; only the builder calls this app makes.
package com.fondesa.recyclerviewdivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    private final int size;
    private final boolean space, hideLast;
    private final Paint paint = new Paint();

    private RecyclerViewDivider(Builder builder) {
        size = builder.size;
        space = builder.space;
        hideLast = builder.hideLast;
        paint.setColor(builder.color);
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public void addTo(RecyclerView recyclerView) {
        recyclerView.removeItemDecoration(this);
        recyclerView.addItemDecoration(this);
    }

    private static int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        return lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
    }

    private static boolean vertical(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        return !(lm instanceof LinearLayoutManager) || ((LinearLayoutManager) lm).getOrientation() == LinearLayoutManager.VERTICAL;
    }

    /** Whether the item at the position is in the last line, which gets no divider after it when hidden. */
    private boolean inLastLine(RecyclerView parent, int position) {
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        int spans = spanCount(parent);
        if (spans == 1) return position == count - 1;
        GridLayoutManager.SpanSizeLookup lookup = ((GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup();
        return lookup.getSpanGroupIndex(position, spans) == lookup.getSpanGroupIndex(count - 1, spans);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) return;
        int after = hideLast && inLastLine(parent, position) ? 0 : size;
        int spans = spanCount(parent);
        int across = 0, acrossEnd = 0;
        if (spans > 1) {
            GridLayoutManager.SpanSizeLookup lookup = ((GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup();
            int index = lookup.getSpanIndex(position, spans);
            across = index * size / spans;
            acrossEnd = size - (index + lookup.getSpanSize(position)) * size / spans;
        }
        if (vertical(parent)) outRect.set(across, 0, acrossEnd, after);
        else outRect.set(0, across, after, acrossEnd);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only the line after each item in the scroll direction is drawn, so the gap kept between
        // grid columns stays empty, while the library also draws a divider there.
        if (space) return;
        Rect offsets = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, offsets);
            if (vertical(parent)) c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), offsets.bottom, paint);
            else c.drawRect(child.getRight(), child.getTop(), offsets.right, child.getBottom(), paint);
        }
    }

    public static class Builder {
        private int size, color = Color.LTGRAY;
        private boolean space, hideLast;

        Builder(Context context) {
            size = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
        }

        public Builder size(int size) {
            this.size = size;
            return this;
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public Builder asSpace() {
            space = true;
            return this;
        }

        public Builder hideLastDivider() {
            hideLast = true;
            return this;
        }

        public RecyclerViewDivider build() {
            return new RecyclerViewDivider(this);
        }
    }
}
