/*
 * Factory that picks the list view for a module by its type and initialises it with the module,
 * host and event.
 */
package cn.nr19.mbrowser.frame.function.qz.mou.list;

import android.content.Context;

import cn.nr19.mbrowser.frame.function.qz.core.mou.QMItem;
import cn.nr19.mbrowser.frame.function.qz.mou.list.list.QMNList;
import cn.nr19.mbrowser.frame.function.qz.mou.list.tlist.QMNTList;
import cn.nr19.mbrowser.frame.function.qz.run.QnHost;
import cn.nr19.mbrowser.frame.function.qz.run.event.QRunEvent;

public class QMNListUtils {

    public static QMNListAbs getListUi(Context ctx, QMItem mou, QnHost host, QRunEvent event){

        QMNListAbs ls = null;
        // Type 1 gives a QMNList and type 2 a QMNTList; any other type returns null without
        // calling inin, so callers must check for null.
        switch (mou.type){
            case 1:
                ls = new QMNList(ctx);

                break;
            case 2:
                ls = new QMNTList(ctx);
                break;
        }

        if(ls!=null) {
            ls.inin(mou,host,event);
        }

        return ls;
    }

}
