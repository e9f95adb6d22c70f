// Stand-in for VerticalTabLayout 1.2.x (q.rorbin.verticaltablayout.VerticalTabLayout): a vertical, scrolling
// column of tabs made by a TabAdapter; a tap selects a tab and tells the listeners (reselected when it
// already was). The first tab starts selected.
package q.rorbin.verticaltablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import q.rorbin.verticaltablayout.adapter.TabAdapter;
import q.rorbin.verticaltablayout.widget.TabView;

public class VerticalTabLayout extends ScrollView {
    private final LinearLayout tabs;
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private int selected;

    public VerticalTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.VERTICAL);
        addView(tabs, new LayoutParams(-1, -2));
    }

    public void setTabAdapter(TabAdapter adapter) {
        tabs.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            TabView tab = new TabView(getContext());
            int background = adapter.getBackground(i);
            if (background != 0) tab.setBackgroundResource(background);
            tab.setTitle(adapter.getTitle(i));
            int position = i;
            tab.setOnClickListener(v -> setTabSelected(position));
            tabs.addView(tab, new LinearLayout.LayoutParams(-1, -2));
        }
        selected = 0;
        if (tabs.getChildCount() > 0) ((TabView) tabs.getChildAt(0)).setChecked(true);
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    private void setTabSelected(int position) {
        TabView tab = (TabView) tabs.getChildAt(position);
        boolean reselected = position == selected;
        ((TabView) tabs.getChildAt(selected)).setChecked(false);
        tab.setChecked(true);
        selected = position;
        for (OnTabSelectedListener l : listeners) {
            if (reselected) l.onTabReselected(tab, position);
            else l.onTabSelected(tab, position);
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(TabView tab, int position);

        void onTabReselected(TabView tab, int position);
    }
}
