package cn.nr19.mbrowser.frame.window;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.frame.window.vp2.Vp;

/**
 * ViewPager2自定义过渡动画
 * 切换页面时加上阴影遮罩
 */
public class ViewPager2CoverTransformer implements Vp.PageTransformer {
    private ViewPager2LeftShadowView mShadowView;
    //阴影所属元素
    private FrameLayout leftView;
    //是否正在切换
    private boolean slideIng;

    public void setShadowView(ViewPager2LeftShadowView view) {
        mShadowView = view;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        int pageWidth = page.getWidth();
        // Position 0 means the page has settled. The shadow is detached from the page it was on so
        // it does not linger over it.
        if (position == 0){
            //切换结束
            if (leftView != null) {
                //直接移除
                mShadowView.setPosition(position);
                leftView.removeView(mShadowView);
                leftView = null;
            }
        }
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            page.setAlpha(0f);

        } else if (position <= 0) { // [-1,0]

            // Use the default slide transition when moving to the left page
            page.setAlpha(1f);
            //起始为0 终点为width
            page.setTranslationX(pageWidth * -position);
            // The line above pins the left page by width * -position (at -0.5 on a 1080px page,
            // 540px), so the next page slides over it. The single shadow view follows whichever
            // page is on the left. It is removed from the old page first because a view can have
            // only one parent.
            if (mShadowView != null && position != 0) {
                mShadowView.setPosition(position);
                if (leftView == null || leftView != page) {
                    if (leftView != null) {
                        leftView.removeView(mShadowView);
                    }
                    // Pages must be FrameLayouts, or this cast throws.
                    leftView = (FrameLayout) page;
                    // -1 is MATCH_PARENT for the width; the height is the window height.
                    leftView.addView(mShadowView, -1, App.getWinInfo().height);
                }
            }

        } else if (position <= 1) { // (0,1]
            // Counteract the default slide transition
            page.setAlpha(1f);
            page.setTranslationX(0);
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            page.setAlpha(0f);
        }
    }

}
