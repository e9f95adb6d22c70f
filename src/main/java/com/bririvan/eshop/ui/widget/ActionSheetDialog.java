/*
 * Builds a bottom sheet whose rows are created anew on every show. builder() must run first, since
 * it inflates the layout and creates the dialog that setTitle, setCancelable,
 * setCanceledOnTouchOutside and show all use. addSheetItem only records an item; show turns each
 * one into a tappable row that calls its listener with the row's index and then dismisses the
 * sheet.
 */
package com.bririvan.eshop.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvan.eshop.R;

import java.util.ArrayList;
import java.util.List;

/**
 * iOS-style action sheet at the bottom of the window: an optional title, the items in the order added and
 * a cancel button. A tap on an item closes the sheet and hands the item's index (from 0) to its listener.
 */
public class ActionSheetDialog {
    private final Context context;
    /**
     * Kept across shows, so items added after a show appear at the next one.
     */
    private final List<SheetItem> items = new ArrayList<>();
    private Dialog dialog;
    private TextView title;
    private LinearLayout content;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
        // Given the full screen width as its minimum, so the sheet spans the screen.
        view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
        title = view.findViewById(R.id.txt_title);
        content = view.findViewById(R.id.lLayout_content);
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        // Cancel only dismisses; no item listener runs.
        view.findViewById(R.id.txt_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        // Full width and as tall as its rows; the gravity above pins it to the bottom edge.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setTitle(String text) {
        title.setVisibility(View.VISIBLE);
        title.setText(text);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
        items.add(new SheetItem(name, color, listener));
        return this;
    }

    public void show() {
        // Cleared first, so showing the same sheet again does not duplicate its rows.
        content.removeAllViews();
        int height = context.getResources().getDimensionPixelSize(R.dimen.actionsheet_item_height);
        for (int i = 0; i < items.size(); i++) {
            SheetItem item = items.get(i);
            // Copied into a local that the click lambda can capture, since i keeps changing.
            int index = i;
            TextView text = new TextView(context);
            text.setText(item.name);
            text.setTextSize(18);
            text.setGravity(Gravity.CENTER);
            // The enum's hex colour string, parsed for each row.
            text.setTextColor(Color.parseColor(item.color.color));
            text.setBackgroundResource(R.drawable.actionsheet_item_bg);
            text.setOnClickListener(v -> {
                // A null listener is allowed, and the row then only closes the sheet; a listener
                // runs before the dismiss.
                if (item.listener != null) item.listener.onClick(index);
                dialog.dismiss();
            });
            content.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        dialog.show();
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    public enum SheetItemColor {
        /**
         * Each constant carries the hex colour string that show() passes to Color.parseColor.
         */
        Blue("#037BFF"), Red("#FD4A2E");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }

    private static class SheetItem {
        final String name;
        final SheetItemColor color;
        final OnSheetItemClickListener listener;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
            this.name = name;
            this.color = color;
            this.listener = listener;
        }
    }
}
