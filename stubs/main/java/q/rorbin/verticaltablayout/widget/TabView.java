// Stand-in for VerticalTabLayout 1.2.x's q.rorbin.verticaltablayout.widget.TabView: one tab, its title
// coloured by the checked state, which its background selector also sees.
package q.rorbin.verticaltablayout.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TabView extends FrameLayout implements Checkable {
    private static final int[] CHECKED = {android.R.attr.state_checked};
    private final TextView titleView;
    private ITabView.TabTitle title;
    private boolean checked;

    public TabView(Context context) {
        super(context);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        int pad = (int) (14 * getResources().getDisplayMetrics().density);
        titleView.setPadding(pad, pad, pad, pad);
        addView(titleView, new LayoutParams(-1, -2, Gravity.CENTER));
    }

    public void setTitle(ITabView.TabTitle t) {
        title = t;
        titleView.setText(t.content);
        titleView.setTextSize(t.textSize);
        titleView.setTextColor(checked ? t.colorSelected : t.colorNormal);
    }

    @Override
    public void setChecked(boolean c) {
        checked = c;
        setSelected(c);
        if (title != null) titleView.setTextColor(c ? title.colorSelected : title.colorNormal);
        refreshDrawableState();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        return checked ? mergeDrawableStates(state, CHECKED) : state;
    }
}
