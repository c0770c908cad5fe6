package cn.nr19.mbrowser.fn.old.function;

import android.content.Context;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.view.diapage.widget.FanyiDialog;
import cn.nr19.mbrowser.view.diapage.widget.LinkDialog;

public class FunUtils {

  public static void fanyi(String s) {
    FanyiDialog d = new FanyiDialog();
    d.fanyi(s);
    // Needs App.getAty() to be set, because the dialog is attached to that activity's fragment manager.
    d.show(App.getAty().getSupportFragmentManager(), null) ;
  }

  public static void link(Context ctx, String s) {
    LinkDialog t = new LinkDialog(ctx);
    t.setLink(s);
    t.show();
  }

}
