// Stand-in for ExpandableTextView (com.ctetin.expandabletextviewlibrary.ExpandableTextView) as FindAdapter uses
// it: text longer than four lines is cut with "... 全文"; tapping that opens it in full with "收起", which closes
// it again. The state lives in the bound item (bind), so a recycled row shows its own item's state.
package com.ctetin.expandabletextviewlibrary;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ctetin.expandabletextviewlibrary.app.StatusType;
import com.ctetin.expandabletextviewlibrary.model.ExpandableStatusFix;

public class ExpandableTextView extends TextView {
    private static final int MAX_LINES = 4;
    private ExpandableStatusFix model;
    private String content = "";

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void bind(ExpandableStatusFix model) {
        this.model = model;
    }

    public void setContent(String content) {
        this.content = content == null ? "" : content;
        render();
    }

    private void render() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            setText(content);
            post(() -> {
                if (getWidth() > 0) render();
            });
            return;
        }
        StaticLayout layout = new StaticLayout(content, getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        if (layout.getLineCount() <= MAX_LINES) {
            setText(content);
            return;
        }
        boolean expanded = model != null && model.getStatus() == StatusType.STATUS_EXPAND;
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (expanded) text.append(content).append(" ");
        else text.append(content, 0, Math.max(0, layout.getLineEnd(MAX_LINES - 1) - 6)).append("... ");
        int start = text.length();
        text.append(expanded ? "收起" : "全文");
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (model != null) model.setStatus(expanded ? StatusType.STATUS_CONTRACT : StatusType.STATUS_EXPAND);
                render();
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(text);
    }
}
