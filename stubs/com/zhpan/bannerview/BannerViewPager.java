/*
 * Stand-in for BannerViewPager 3.x (com.zhpan.bannerview.BannerViewPager<T>), not served by any
 * registry: a ViewPager that shows one page per data item through a BaseBannerAdapter, loops and
 * auto-plays, reports page clicks and draws a row of indicator dots. Written from the project's
 * callers; only the members they use (with the indicator setters the obfuscated callers map to).
 */
package com.zhpan.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class BannerViewPager<T> extends FrameLayout implements LifecycleObserver {

    public interface OnPageClickListener {
        void onPageClick(View clickedView, int position);
    }

    /** Pages offered on each side of the data when looping. */
    private static final int LOOP_FACTOR = 500;

    private final ViewPager mViewPager;
    private final IndicatorView mIndicator;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BaseBannerAdapter<T> mAdapter;
    private OnPageClickListener mOnPageClickListener;
    private boolean mCanLoop = true;
    private boolean mAutoPlay = true;
    private boolean mLooping;
    private int mInterval = 3000;
    private int mScrollDuration = 500;

    private final Runnable mLoopRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAdapter == null || mAdapter.getListSize() <= 1) {
                mLooping = false;
                return;
            }
            int next = mViewPager.getCurrentItem() + 1;
            if (!mCanLoop && next >= mAdapter.getListSize()) next = 0;
            mViewPager.setCurrentItem(next, mCanLoop || next != 0);
            mHandler.postDelayed(this, mInterval);
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mIndicator = new IndicatorView(context);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(10);
        addView(mIndicator, lp);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mIndicator.setCurrent(getCurrentItem());
            }
        });
    }

    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Raw, so adapters declared without a type argument (as the project's are) are taken too. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setAdapter(BaseBannerAdapter adapter) {
        mAdapter = (BaseBannerAdapter<T>) adapter;
    }

    @SuppressWarnings("rawtypes")
    public BaseBannerAdapter getAdapter() {
        return mAdapter;
    }

    public BannerViewPager<T> setCanLoop(boolean canLoop) {
        mCanLoop = canLoop;
        return this;
    }

    public BannerViewPager<T> setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
        return this;
    }

    public BannerViewPager<T> setInterval(int interval) {
        mInterval = interval;
        return this;
    }

    /**
     * The duration is stored but never used here, while the library applies it to the page scroll
     * animation.
     */
    public BannerViewPager<T> setScrollDuration(int scrollDuration) {
        mScrollDuration = scrollDuration;
        return this;
    }

    public BannerViewPager<T> setOnPageClickListener(OnPageClickListener listener) {
        mOnPageClickListener = listener;
        return this;
    }

    public BannerViewPager<T> setIndicatorVisibility(int visibility) {
        mIndicator.setVisibility(visibility);
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderColor(int normalColor, int checkedColor) {
        mIndicator.normalColor = normalColor;
        mIndicator.checkedColor = checkedColor;
        mIndicator.invalidate();
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderGap(int gap) {
        mIndicator.gap = gap;
        mIndicator.requestLayout();
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderRadius(int radius) {
        mIndicator.radius = radius;
        mIndicator.requestLayout();
        return this;
    }

    /**
     * The style and slide mode are stored, but IndicatorView always draws plain circles with no
     * slide animation. The library draws dash and round-rectangle styles and animates between dots
     * by slide mode.
     */
    public BannerViewPager<T> setIndicatorStyle(int style) {
        mIndicator.style = style;
        mIndicator.invalidate();
        return this;
    }

    public BannerViewPager<T> setIndicatorSlideMode(int slideMode) {
        mIndicator.slideMode = slideMode;
        return this;
    }

    /** 0 shows one page; any multi-page style also shows a strip of each neighbouring page. */
    public BannerViewPager<T> setPageStyle(int pageStyle) {
        // Any non-zero style only reveals the neighbouring pages here; the library's overlap and
        // scale styles also apply a scale or overlap transform to the side pages, which this stub
        // does not do.
        int reveal = pageStyle == 0 ? 0 : dp(40);
        mViewPager.setClipToPadding(pageStyle == 0);
        mViewPager.setPadding(reveal, 0, reveal, 0);
        mViewPager.setPageMargin(pageStyle == 0 ? 0 : dp(10));
        return this;
    }

    public BannerViewPager<T> setLifecycleRegistry(Lifecycle lifecycle) {
        lifecycle.addObserver(this);
        return this;
    }

    /** Sets up the pager with no data yet. */
    public void create() {
        create(null);
    }

    public void create(List<T> data) {
        if (mAdapter == null) {
            throw new NullPointerException("You must set adapter for BannerViewPager");
        }
        refreshData(data);
    }

    public void refreshData(List<T> list) {
        if (mAdapter == null) return;
        boolean wasLooping = mLooping;
        stopLoop();
        mAdapter.setData(list);
        mViewPager.setAdapter(new PagesAdapter());
        int size = mAdapter.getListSize();
        mIndicator.setCount(size);
        if (mCanLoop && size > 1) {
            mViewPager.setCurrentItem(LOOP_FACTOR / 2 * size, false);
        }
        mIndicator.setCurrent(getCurrentItem());
        if (wasLooping) startLoop();
    }

    public List<T> getData() {
        return mAdapter == null ? null : mAdapter.getData();
    }

    public int getCurrentItem() {
        int size = mAdapter == null ? 0 : mAdapter.getListSize();
        return size == 0 ? 0 : mViewPager.getCurrentItem() % size;
    }

    public void setCurrentItem(int item) {
        int size = mAdapter == null ? 0 : mAdapter.getListSize();
        if (size == 0) return;
        int cur = mViewPager.getCurrentItem();
        mViewPager.setCurrentItem(cur - cur % size + item);
    }

    public void startLoop() {
        if (!mAutoPlay || mLooping || mAdapter == null || mAdapter.getListSize() <= 1) return;
        mLooping = true;
        mHandler.postDelayed(mLoopRunnable, mInterval);
    }

    public void stopLoop() {
        mLooping = false;
        mHandler.removeCallbacks(mLoopRunnable);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        startLoop();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        stopLoop();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        stopLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }

    private class PagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            int size = mAdapter.getListSize();
            return mCanLoop && size > 1 ? size * LOOP_FACTOR : size;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final int real = position % mAdapter.getListSize();
            View page = mAdapter.createPage(container, real);
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnPageClickListener != null) mOnPageClickListener.onPageClick(v, real);
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }

    /** A row of dots, the current one in the checked colour. */
    private static final class IndicatorView extends View {
        int count;
        int current;
        int normalColor = Color.parseColor("#8C6C6D72");
        int checkedColor = Color.parseColor("#8C18171C");
        int radius;
        int gap;
        int style;
        int slideMode;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        IndicatorView(Context context) {
            super(context);
            float d = context.getResources().getDisplayMetrics().density;
            radius = (int) (4 * d);
            gap = (int) (6 * d);
        }

        void setCount(int count) {
            this.count = count;
            requestLayout();
            invalidate();
        }

        void setCurrent(int current) {
            this.current = current;
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = count <= 1 ? 0 : count * radius * 2 + (count - 1) * gap;
            setMeasuredDimension(w, count <= 1 ? 0 : radius * 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (int i = 0; i < count; i++) {
                paint.setColor(i == current ? checkedColor : normalColor);
                float cx = radius + i * (radius * 2 + gap);
                canvas.drawCircle(cx, radius, radius, paint);
            }
        }
    }
}
