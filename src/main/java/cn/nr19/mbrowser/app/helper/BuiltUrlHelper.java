/*
 * Treats three fixed dia: addresses as commands that open the QzListDialog, bookmark or history
 * dialog, and reports whether the address was one of them.
 */
package cn.nr19.mbrowser.app.helper;

import cn.nr19.mbrowser.ui.diapage.qzlist.QzListDialog;
import cn.nr19.mbrowser.ui.diapage.record.BookmarkDialog;
import cn.nr19.mbrowser.ui.diapage.record.HistoryVv;

/*
    内置地址 (dia:xxx 打开对应的对话框)
*/
public class BuiltUrlHelper {

    // 是内置地址时打开并返回 true
    public static boolean open(String url){
        // Matching is exact and case-sensitive; null or any other text returns false with nothing
        // opened.
        if (url == null) return false;
        switch (url) {
            case "dia:qz": new QzListDialog().show(); return true;
            case "dia:bookmark": new BookmarkDialog().show(); return true;
            case "dia:history": new HistoryVv().show(); return true;
        }
        return false;
    }
}
