/*
 * ViewPager that offers ViewPager2-style calls: page change callbacks, a user input switch, a page
 * transformer, and FragmentStateAdapter adapters. Each added page is wrapped in a FrameLayout
 * holder that removes itself once empty, and the transformer receives these holders. After each
 * layout the transformer is applied again to every page, skipping layouts whose scroll offset and
 * page positions have not changed. Touch handling asks an optional intercept listener first, then
 * the input switch.
 */
package cn.nr19.mbrowser.frame.window.vp2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 窗口的页卡翻页控件（WindowFragment 用），以 ViewPager2 的写法调用：
 * registerOnPageChangeCallback、setUserInputEnabled、setPageTransformer、FragmentStateAdapter。
 * 另可设置拦截触摸事件的监听，返回 false 时不拦截。
 * 如 ViewPager2，每个页面放在一个 FrameLayout 里（PageTransformer 拿到的就是它），页面移出后它也移出。
 */
public class Vp extends ViewPager {

    public interface PageTransformer extends ViewPager.PageTransformer {
        @Override
        void transformPage(@NonNull View page, float position);
    }

    public abstract static class OnPageChangeCallback {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
        }

        public void onPageScrollStateChanged(int state) {
        }
    }

    public interface OnInterceptTouchEventListener {
        boolean onInterceptTouchEvent(MotionEvent event);
    }

    private boolean nUserInputEnabled = true;
    private OnInterceptTouchEventListener nInterceptListener;
    private PageTransformer nTransformer;
    /**
     * Signature of the last layout the transformer was applied to: scroll x, then each page's
     * identity and left edge in left-to-right order.
     */
    private String nLaidOut;

    public Vp(@NonNull Context context) {
        super(context);
    }

    public Vp(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentStateAdapter adapter) {
        super.setAdapter(adapter);
    }

    public void registerOnPageChangeCallback(@NonNull OnPageChangeCallback callback) {
        // Each call adds one more listener, so registering the same callback twice delivers every
        // event twice.
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                callback.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                callback.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                callback.onPageScrollStateChanged(state);
            }
        });
    }

    public void setPageTransformer(PageTransformer transformer) {
        nTransformer = transformer;
        // false draws pages in normal child order; the field is kept so onLayout can apply the
        // transformer itself.
        setPageTransformer(false, transformer);
    }

    // 如 ViewPager2，页面排好后从左到右再对每个页面应用一次 PageTransformer（ViewPager 只在滚动时应用，新页面那时还没排好）；排法没变时不再应用
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            // Decor views are not pages, so they get no transform and leave the signature
            // unchanged.
            if (!((LayoutParams) getChildAt(i).getLayoutParams()).isDecor) {
                pages.add(getChildAt(i));
            }
        }
        Collections.sort(pages, (a, c) -> a.getLeft() - c.getLeft());
        StringBuilder laidOut = new StringBuilder().append(getScrollX());
        for (View page : pages) {
            // The identity hash tells apart pages that share a left edge across layouts, so a
            // different page in the same place still counts as a change.
            laidOut.append(',').append(System.identityHashCode(page)).append('@').append(page.getLeft());
        }
        if (nTransformer == null || width <= 0 || laidOut.toString().equals(nLaidOut)) {
            return;
        }
        nLaidOut = laidOut.toString();
        for (View page : pages) {
            // Position is the page's left edge minus the scroll, in page widths: left 2160, scroll
            // 1080 and width 1080 give 1.0, one page to the right.
            nTransformer.transformPage(page, (float) (page.getLeft() - getScrollX()) / width);
        }
    }

    public boolean isUserInputEnabled() {
        return nUserInputEnabled;
    }

    public void setUserInputEnabled(boolean enabled) {
        nUserInputEnabled = enabled;
    }

    public void setOnInterceptTouchEvent(OnInterceptTouchEventListener listener) {
        nInterceptListener = listener;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        FrameLayout holder = new FrameLayout(getContext()) {
            @Override
            public void onViewRemoved(View view) {
                super.onViewRemoved(view);
                // When the holder's last child leaves, the holder leaves the pager too, so no
                // empty holder stays behind as a page.
                if (getChildCount() == 0) Vp.this.removeView(this);
            }
        };
        // -1 is MATCH_PARENT for both sides, so the page fills its holder.
        holder.addView(child, -1, -1);
        super.addView(holder, index, params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A listener returning false stops interception even when input is enabled; returning true
        // leaves the choice to the checks below.
        if (nInterceptListener != null && !nInterceptListener.onInterceptTouchEvent(ev)) return false;
        if (!nUserInputEnabled) return false;
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With input disabled, touches are neither intercepted nor consumed here, so they stay
        // with the pages or go back to the parent.
        if (!nUserInputEnabled) return false;
        return super.onTouchEvent(ev);
    }
}
