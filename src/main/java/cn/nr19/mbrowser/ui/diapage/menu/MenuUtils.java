/*
 * Runs a menu action chosen by its label, and always calls PageUtils.load_user(false) first. The
 * help label loads a fixed URL, and two other labels open dialogs. An unmatched label does nothing
 * beyond that first call.
 */
package cn.nr19.mbrowser.ui.diapage.menu;

import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.ui.diapage.log.E2LogVv;
import cn.nr19.mbrowser.ui.diapage.qzlist.QzListDialog;
import cn.nr19.mbrowser.ui.page.core.PageUtils;

public class MenuUtils {

    public void open(String name){
        PageUtils.load_user(false);
        switch (name){
            case "帮助":
                MFn.loadUrl("https://site.example/browser/26.html", false);
                break;
            case "轻站":
                new QzListDialog().show();
                break;
            case "分享":
                share();
                break;
            case "MLog":
                new E2LogVv().show();
                break;
        }
    }

    private void share(){
    }
}
