/*
 * Inflates a title bar and configures it from XML attributes: title, an alternate left image, left
 * visibility, a right slot holding either text or an image, and a bottom line. The left button
 * finishes the hosting activity unless replaced. The right slot's click handler reads the listener
 * field on each click, so the listener can be set or changed at any time.
 */
package com.bririvan.eshop.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvan.eshop.core.R;

/** Title bar: back (or image) button on the left, centred title, right icon or text with an unread dot. */
public class TitleBar extends RelativeLayout {

    public interface OnLeftClickListener {
        void onClick(View v);
    }

    public interface OnRightClickListener {
        void onClick(View v);
    }

    private final ImageView left;
    private final TextView title;
    private final View point;
    private final View line;
    private final View rightView;
    /**
     * Read once from the attributes, and only setLeftImage applies it.
     */
    private final Drawable leftImage;
    /**
     * Read on every right-slot click, so while it is null those clicks do nothing.
     */
    private OnRightClickListener onRightClickListener;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.core_titlebar, this);
        left = findViewById(R.id.titlebar_left);
        title = findViewById(R.id.titlebar_title);
        point = findViewById(R.id.titlebar_point);
        line = findViewById(R.id.titlebar_line);
        ImageView rightImage = findViewById(R.id.titlebar_right_img);
        TextView rightText = findViewById(R.id.titlebar_right_text);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        title.setText(a.getString(R.styleable.TitleBar_titleText));
        leftImage = a.getDrawable(R.styleable.TitleBar_leftImage);
        setLeftBtnVisible(a.getBoolean(R.styleable.TitleBar_leftVisible, true));
        String text = a.getString(R.styleable.TitleBar_rightText);
        // Text wins. When rightText is given, rightView and every later visibility call refer to
        // the text view, and the rightImage attribute is ignored.
        if (text != null) {
            rightText.setText(text);
            rightView = rightText;
        } else {
            rightImage.setImageDrawable(a.getDrawable(R.styleable.TitleBar_rightImage));
            rightView = rightImage;
        }
        // The right slot shows only if one of the two right attributes was set.
        setRightBtnVisable(text != null || a.hasValue(R.styleable.TitleBar_rightImage));
        showBottomLine(a.getBoolean(R.styleable.TitleBar_bottomLine, false));
        a.recycle();
        setOnLeftClickListener(v -> {
            Context c = getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (c instanceof Activity) ((Activity) c).finish();
        });
        rightView.setOnClickListener(v -> {
            if (onRightClickListener != null) onRightClickListener.onClick(v);
        });
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setOnLeftClickListener(OnLeftClickListener listener) {
        // Replaces the default finish behaviour. Passing null throws NullPointerException, because
        // the bound method reference evaluates its receiver.
        left.setOnClickListener(listener::onClick);
    }

    public OnRightClickListener getOnRightClickListener() {
        return onRightClickListener;
    }

    public void setOnRightClickListener(OnRightClickListener listener) {
        onRightClickListener = listener;
    }

    public View getRightView() {
        return rightView;
    }

    /** Shows the left image (attribute leftImage) instead of the back arrow. */
    public void setLeftImage() {
        // Without a leftImage attribute this does nothing and the current image stays.
        if (leftImage != null) left.setImageDrawable(leftImage);
    }

    public void setLeftBtnVisible(boolean visible) {
        left.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRightBtnVisable(boolean visible) {
        rightView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setPointVisable(boolean visible) {
        point.setVisibility(visible ? VISIBLE : GONE);
    }

    public void showBottomLine(boolean show) {
        line.setVisibility(show ? VISIBLE : GONE);
    }
}
