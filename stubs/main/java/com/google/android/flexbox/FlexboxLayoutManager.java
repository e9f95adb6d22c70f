// Stand-in for Flexbox 1.0 (com.google.android.flexbox) FlexboxLayoutManager on the support RecyclerView: lays the
// items out left to right in rows, starting a new row when an item doesn't fit (with FlexWrap.WRAP), and gives the
// space left in a row to the items with a flexGrow, in proportion; scrolls vertically. Only the members this app calls.
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlexboxLayoutManager extends RecyclerView.LayoutManager {
    /**
     * Layout always runs in rows from left to right, whatever flexDirection holds. flexWrap starts
     * at 0, not FlexWrap.WRAP, so nothing wraps until setFlexWrap is called, whereas the library's
     * Context-only constructor starts with WRAP.
     */
    private int flexDirection = FlexDirection.ROW, flexWrap;
    private int scrollY, contentHeight;

    public FlexboxLayoutManager(Context context) {
    }

    public int getFlexDirection() {
        return flexDirection;
    }

    public void setFlexDirection(int flexDirection) {
        this.flexDirection = flexDirection;
        requestLayout();
    }

    public int getFlexWrap() {
        return flexWrap;
    }

    public void setFlexWrap(int flexWrap) {
        this.flexWrap = flexWrap;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return lp instanceof ViewGroup.MarginLayoutParams ? new LayoutParams((ViewGroup.MarginLayoutParams) lp) : new LayoutParams(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int x = 0, top = getPaddingTop(), rowHeight = 0, rowStart = 0;
        // Every item is bound and attached on each layout, not only the ones on screen as in the
        // library. A row that overflows without wrapping keeps its measured widths, where the
        // library would shrink its items.
        for (int i = 0; i < state.getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            if (flexWrap == FlexWrap.WRAP && x > 0 && x + outerWidth(child) > width) {
                layoutRow(rowStart, i, width - x, top - scrollY);
                top += rowHeight;
                x = rowHeight = 0;
                rowStart = i;
            }
            x += outerWidth(child);
            rowHeight = Math.max(rowHeight, outerHeight(child));
        }
        layoutRow(rowStart, getChildCount(), width - x, top - scrollY);
        contentHeight = top + rowHeight + getPaddingBottom();
        scrollY = Math.max(0, Math.min(scrollY, contentHeight - getHeight()));
    }

    private void layoutRow(int from, int to, int free, int top) {
        float grow = 0;
        for (int i = from; i < to; i++) grow += ((LayoutParams) getChildAt(i).getLayoutParams()).flexGrow;
        int left = getPaddingLeft();
        for (int i = from; i < to; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int extra = free > 0 && grow > 0 ? (int) (free * lp.flexGrow / grow) : 0;
            if (extra > 0) {
                child.measure(View.MeasureSpec.makeMeasureSpec(child.getMeasuredWidth() + extra, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
            }
            layoutDecoratedWithMargins(child, left, top, left + outerWidth(child), top + outerHeight(child));
            left += outerWidth(child);
        }
    }

    private int outerWidth(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
    }

    private int outerHeight(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    /**
     * scrollToPosition keeps the LayoutManager's empty default here, so a jump to an item does
     * nothing, unlike in the library.
     */
    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int d = Math.max(-scrollY, Math.min(dy, contentHeight - getHeight() - scrollY));
        if (d == 0) return 0;
        scrollY += d;
        offsetChildrenVertical(-d);
        return d;
    }

    public static class LayoutParams extends RecyclerView.LayoutParams {
        private float flexGrow;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public float getFlexGrow() {
            return flexGrow;
        }

        public void setFlexGrow(float flexGrow) {
            this.flexGrow = flexGrow;
        }
    }
}
