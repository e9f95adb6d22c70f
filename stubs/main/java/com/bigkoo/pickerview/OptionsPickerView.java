// Stand-in for PickerView 3.x's com.bigkoo.pickerview.OptionsPickerView: up to three linked wheels (the
// second lists the children of the first's item, the third those of the second's); confirm hands the
// three indices to the listener. build() is generic, as this app calls it (build<Any>()).
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.view.BasePickerView;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private final WheelView[] wheels = new WheelView[3];
    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;

    private OptionsPickerView(Builder b) {
        super(b.context, b.title);
        listener = b.listener;
        for (int i = 0; i < 3; i++) {
            wheels[i] = addWheel(b.context);
            wheels[i].dividerColor = b.dividerColor;
            wheels[i].centerColor = b.textColorCenter;
            wheels[i].textSize = b.contentTextSize * b.context.getResources().getDisplayMetrics().scaledDensity;
        }
        wheels[0].setOnChange(() -> refresh(wheels[0].getCurrentItem(), 0, 0));
        wheels[1].setOnChange(() -> refresh(wheels[0].getCurrentItem(), wheels[1].getCurrentItem(), 0));
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        options1 = options1Items;
        options2 = options2Items;
        options3 = options3Items;
        wheels[1].setVisibility(options2 == null ? View.GONE : View.VISIBLE);
        wheels[2].setVisibility(options3 == null ? View.GONE : View.VISIBLE);
        refresh(0, 0, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        refresh(option1, option2, option3);
    }

    private void refresh(int o1, int o2, int o3) {
        wheels[0].setItems(texts(options1), o1);
        o1 = wheels[0].getCurrentItem();
        if (options2 == null) return;
        wheels[1].setItems(texts(options2.get(o1)), o2);
        if (options3 != null) wheels[2].setItems(texts(options3.get(o1).get(wheels[1].getCurrentItem())), o3);
    }

    private static List<String> texts(List<?> items) {
        List<String> out = new ArrayList<>();
        for (Object o : items) out.add(String.valueOf(o));
        return out;
    }

    @Override
    protected void onConfirm(View v) {
        listener.onOptionsSelect(wheels[0].getCurrentItem(), wheels[1].getCurrentItem(), wheels[2].getCurrentItem(), v);
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String title = "";
        private int dividerColor = 0xFFD5D5D5;
        private int textColorCenter = 0xFF2A2A2A;
        private int contentTextSize = 18;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String text) {
            title = text;
            return this;
        }

        public Builder setDividerColor(int color) {
            dividerColor = color;
            return this;
        }

        public Builder setTextColorCenter(int color) {
            textColorCenter = color;
            return this;
        }

        public Builder setContentTextSize(int sp) {
            contentTextSize = sp;
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<>(this);
        }
    }
}
