/*
 * Static helpers that open a dialog for one piece of text. fanyi hands the text to a FanyiDialog
 * shown through App.aty's fragment manager, and link puts a URL into a LinkDialog and shows it.
 */
package cn.nr19.mbrowser.frame.function;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.frame.diapage.widget.FanyiDialog;
import cn.nr19.mbrowser.frame.diapage.widget.LinkDialog;

/*
 *
 * 各种功能
 * */
public class FunUtils {

    public static void fanyi(String text){
        FanyiDialog fd= new FanyiDialog();
        fd.fanyi(text);
        fd.show(App.aty.getSupportFragmentManager(),null);

    }

    public static void link(String url){

        LinkDialog dialog = new LinkDialog();
        dialog.setLink(url);
        dialog.show();
    }

}
