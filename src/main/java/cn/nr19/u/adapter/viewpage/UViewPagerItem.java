/*
 * Holds a page's view, its title and the caller's sign; all fields are public and any may stay
 * unset.
 */
package cn.nr19.u.adapter.viewpage;

import android.view.View;

/**
 * ViewPager 的一页：视图与标题，sign 为调用方自用的标识（如分类 id）
 */
public class UViewPagerItem {
    public int sign;
    public View view;
    public String title;

    public UViewPagerItem() {
    }

    public UViewPagerItem(View view) {
        this.view = view;
    }

    public UViewPagerItem(View view, String title) {
        this.view = view;
        this.title = title;
    }
}
