// Stand-in for XPopup 1.x's com.lxj.xpopup.core.ConfirmPopupView: title, text, cancel and confirm buttons.
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopupView extends CenterPopupView {
    public ConfirmPopupView(Context context, String title, String content, OnConfirmListener confirm, OnCancelListener cancel) {
        super(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels * 4 / 5);
        if (!TextUtils.isEmpty(title)) box.addView(text(title, 18, Color.BLACK));
        box.addView(text(content, 15, Color.DKGRAY));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        buttons.addView(button("取消", Color.GRAY, () -> {
            if (cancel != null) cancel.onCancel();
        }));
        buttons.addView(button("确定", 0xFF1E88E5, () -> {
            if (confirm != null) confirm.onConfirm();
        }));
        box.addView(buttons);
        contentView.addView(box);
    }

    private TextView text(String s, int sp, int color) {
        TextView t = new TextView(getContext());
        t.setText(s);
        t.setTextSize(sp);
        t.setTextColor(color);
        t.setPadding(0, 0, 0, t.getPaddingTop() + (int) (12 * getResources().getDisplayMetrics().density));
        return t;
    }

    private View button(String s, int color, Runnable action) {
        TextView t = text(s, 15, color);
        t.setPadding(t.getPaddingBottom(), t.getPaddingBottom() / 2, 0, 0);
        t.setOnClickListener(v -> {
            dismiss();
            action.run();
        });
        return t;
    }
}
