/*
 * Plain data holder pairing a Fragment with its title, plus public fields sign, sign2 and type for
 * callers to set.
 */
package cn.nr19.browser.widget.viewpage;

import androidx.fragment.app.Fragment;

public class CnViewFramePagerItem {

    public int sign;
    public Object sign2;

    public Fragment view;
    public String title;

    public int type;

    public CnViewFramePagerItem() {}

    public CnViewFramePagerItem(Fragment view, String title) {
        this.view = view;
        this.title = title;
    }

}
