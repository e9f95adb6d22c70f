// Stand-in for PickerView 3.x's com.bigkoo.pickerview.view.BasePickerView: a dialog at the bottom of the
// window with cancel, title and confirm over a row of wheels.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.OnDismissListener;

public abstract class BasePickerView {
    private final Dialog dialog;
    private final LinearLayout wheels;
    private OnDismissListener onDismissListener;

    protected BasePickerView(Context context, String title) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(0xFFF5F5F5);
        bar.addView(button(context, "取消", v -> dialog.dismiss()));
        TextView titleView = button(context, title, null);
        titleView.setTextColor(Color.BLACK);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, -2, 1));
        bar.addView(button(context, "确定", v -> {
            onConfirm(v);
            dialog.dismiss();
        }));
        root.addView(bar);
        wheels = new LinearLayout(context);
        root.addView(wheels);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setOnDismissListener(d -> {
            if (onDismissListener != null) onDismissListener.onDismiss(this);
        });
    }

    private static TextView button(Context context, String text, View.OnClickListener l) {
        TextView t = new TextView(context);
        t.setText(text);
        t.setTextSize(17);
        t.setTextColor(0xFF057DFF);
        t.setGravity(Gravity.CENTER);
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        t.setPadding(pad, pad, pad, pad);
        t.setOnClickListener(l);
        return t;
    }

    protected WheelView addWheel(Context context) {
        WheelView w = new WheelView(context);
        wheels.addView(w, new LinearLayout.LayoutParams(0, -2, 1));
        return w;
    }

    /** Hands the wheels' values to the listener; the dialog closes after. */
    protected abstract void onConfirm(View v);

    public void show() {
        dialog.show();
    }

    public BasePickerView setOnDismissListener(OnDismissListener l) {
        onDismissListener = l;
        return this;
    }
}
