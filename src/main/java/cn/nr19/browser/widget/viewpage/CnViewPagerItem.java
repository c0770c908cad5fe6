/*
 * Plain data holder pairing a View with an optional title; CnViewPagerAdapter adds the view to the
 * pager and uses title as the page title.
 */
package cn.nr19.browser.widget.viewpage;

import android.view.View;

public class CnViewPagerItem {

    public int sign;
    public Object sign2;

    public View view;
    public String title;

    public int type;

    public CnViewPagerItem() {}

    public CnViewPagerItem(View view) {
        this.view = view;
    }

    public CnViewPagerItem(View view, String title) {
        this.view = view;
        this.title = title;
    }

}
