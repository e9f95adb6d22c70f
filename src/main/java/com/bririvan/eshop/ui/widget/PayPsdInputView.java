/*
 * An EditText that draws itself as six bordered cells with a dot for each typed digit, instead of
 * showing its text. The constructor limits input to six numeric password characters. Each text
 * change redraws the box and, at the sixth character, passes the whole entry to the listener set
 * by setComparePassword. cleanPsd empties the box, which redraws it with no dots and makes no
 * callback.
 */
package com.bririvan.eshop.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * Six-digit pay-password box: six cells with a dot for each digit typed. A full entry is handed to the
 * listener's inputFinished; cleanPsd empties the box for the next entry.
 */
public class PayPsdInputView extends AppCompatEditText {
    private static final int LENGTH = 6;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private onPasswordListener listener;

    public PayPsdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The filter keeps the text at six characters or fewer, so the check for exactly six in
        // onTextChanged covers every full entry.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setCursorVisible(false);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setComparePassword(onPasswordListener listener) {
        this.listener = listener;
    }

    public void cleanPsd() {
        setText("");
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (text.length() == LENGTH && listener != null) listener.inputFinished(text.toString());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so the digits themselves never appear. For example, a width
        // of 600 and a height of 80 give cells 100 wide, dividers at 100 to 500, and dots of
        // radius 10 centred at 50, 150 and so on.
        float cell = getWidth() / (float) LENGTH, h = getHeight();
        paint.setColor(0xFFCCCCCC);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        // Inset by 1 so the 2-pixel stroke stays inside the view.
        canvas.drawRect(1, 1, getWidth() - 1, h - 1, paint);
        for (int i = 1; i < LENGTH; i++) canvas.drawLine(i * cell, 0, i * cell, h, paint);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < length(); i++) canvas.drawCircle(cell * (i + 0.5f), h / 2, Math.min(cell, h) / 8, paint);
    }

    public interface onPasswordListener {
        void onDifference(String oldPsd, String newPsd);

        void onEqual(String psd);

        void inputFinished(String inputPsd);
    }
}
