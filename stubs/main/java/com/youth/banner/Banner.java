// Stand-in for Banner 1.x (com.youth.banner.Banner) as this app uses it, including the two members its
// modified copy had: the public imageViews list and currentPosition. The pager loops: imageViews holds the
// last image, every image, then the first again, so page i shows image i - 1 and pages 0 and count + 1
// jump to their twins. Auto-play turns a page every two seconds; circle indicators show the image.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private static final int DELAY = 2000;
    public List<View> imageViews = new ArrayList<>();
    private final List<Object> images = new ArrayList<>();
    private final ViewPager pager;
    private final LinearLayout indicators;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (images.size() > 1) {
                int next = pager.getCurrentItem() % (images.size() + 1) + 1;
                pager.setCurrentItem(next, next != 1);
            }
            handler.postDelayed(this, DELAY);
        }
    };
    private int bannerStyle = BannerConfig.CIRCLE_INDICATOR;
    private ImageLoaderInterface imageLoader;
    private OnBannerListener listener;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(-1, -1));
        indicators = new LinearLayout(context);
        addView(indicators, new LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                for (int k = 0; k < indicators.getChildCount(); k++)
                    indicators.getChildAt(k).setSelected(k == toRealPosition(i));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                int i = pager.getCurrentItem(), count = images.size();
                if (state != ViewPager.SCROLL_STATE_IDLE || count == 0) return;
                if (i == 0) pager.setCurrentItem(count, false);
                else if (i == count + 1) pager.setCurrentItem(1, false);
            }
        });
    }

    public Banner setBannerStyle(int style) {
        bannerStyle = style;
        return this;
    }

    public Banner setIndicatorGravity(int gravity) {
        ((LayoutParams) indicators.getLayoutParams()).gravity =
                Gravity.BOTTOM | (gravity == BannerConfig.RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL);
        return this;
    }

    public Banner setImageLoader(ImageLoaderInterface loader) {
        imageLoader = loader;
        return this;
    }

    public Banner setImages(List<?> list) {
        images.clear();
        images.addAll(list);
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener l) {
        listener = l;
        return this;
    }

    public int getCurrentPosition() {
        return pager.getCurrentItem();
    }

    public void setCurrentPosition(int position) {
        pager.setCurrentItem(position, false);
    }

    public void update(List<?> list) {
        setImages(list);
        start();
    }

    @SuppressWarnings("unchecked")
    public Banner start() {
        int count = images.size();
        imageViews.clear();
        indicators.removeAllViews();
        for (int i = 0; count > 0 && i < count + 2; i++) {
            View view = imageLoader.createImageView(getContext());
            if (view instanceof ImageView) ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageLoader.displayImage(getContext(), images.get(toRealPosition(i)), view);
            int real = toRealPosition(i);
            view.setOnClickListener(v -> {
                if (listener != null) listener.OnBannerClick(real);
            });
            imageViews.add(view);
        }
        int dot = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; bannerStyle == BannerConfig.CIRCLE_INDICATOR && count > 1 && i < count; i++) {
            View v = new View(getContext());
            GradientDrawable on = new GradientDrawable(), off = new GradientDrawable();
            on.setShape(GradientDrawable.OVAL);
            on.setColor(Color.WHITE);
            off.setShape(GradientDrawable.OVAL);
            off.setColor(0x88FFFFFF);
            StateListDrawable d = new StateListDrawable();
            d.addState(new int[]{android.R.attr.state_selected}, on);
            d.addState(new int[0], off);
            v.setBackground(d);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dot, dot);
            lp.setMargins(dot / 2, dot, dot / 2, dot);
            indicators.addView(v, lp);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int i) {
                View v = imageViews.get(i);
                if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int i, Object o) {
                container.removeView((View) o);
            }
        });
        if (count > 0) {
            pager.setCurrentItem(1, false);
            if (indicators.getChildCount() > 0) indicators.getChildAt(0).setSelected(true);
        }
        startAutoPlay();
        return this;
    }

    public void startAutoPlay() {
        handler.removeCallbacks(turn);
        handler.postDelayed(turn, DELAY);
    }

    public void stopAutoPlay() {
        handler.removeCallbacks(turn);
    }

    private int toRealPosition(int page) {
        int count = images.size();
        return ((page - 1) % count + count) % count;
    }
}
