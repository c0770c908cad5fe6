/*
 * Builds a LayoutTransition in which appearing children slide up 50dp while fading in and
 * disappearing children slide down while fading out, each over 200 ms.
 */
package cn.m.cn;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;

/**
 * 容器的布局动画，用法 viewGroup.setLayoutTransition(CnTransition.垂直消失(ctx))
 */
public class CnTransition {

    /**
     * 子 View 显示时从下方滑入、淡入，隐藏时向下滑出、淡出
     */
    public static LayoutTransition 垂直消失(Context ctx) {
        // d is 50dp in pixels, for example 150 on a screen with density 3.
        float d = DensityUtils.dip2px(ctx, 50);
        LayoutTransition transition = new LayoutTransition();

        // LayoutTransition fills in the null target by running a copy on each changing child;
        // translationY and alpha name the View setters it drives.
        ObjectAnimator in = ObjectAnimator.ofPropertyValuesHolder((Object) null,
                PropertyValuesHolder.ofFloat("translationY", d, 0f),
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f));
        transition.setAnimator(LayoutTransition.APPEARING, in);

        ObjectAnimator out = ObjectAnimator.ofPropertyValuesHolder((Object) null,
                PropertyValuesHolder.ofFloat("translationY", 0f, d),
                PropertyValuesHolder.ofFloat("alpha", 1f, 0f));
        out.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 滑出后复位，之后直接显示（不走动画）时不会停在下方
                Object v = ((ObjectAnimator) animation).getTarget();
                if (v instanceof View) ((View) v).setTranslationY(0f);
            }
        });
        transition.setAnimator(LayoutTransition.DISAPPEARING, out);

        transition.setDuration(200);
        return transition;
    }

}
