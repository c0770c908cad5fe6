/*
 * Picks a list view by module type: 1 builds QMNList, 2 builds QMNTList, and any other type
 * returns null without calling inin.
 */
package cn.nr19.mbrowser.fun.qz.mou.list;

import android.content.Context;

import cn.nr19.mbrowser.fun.qz.core.mou.QMItem;
import cn.nr19.mbrowser.fun.qz.en.OnQnEvent;
import cn.nr19.mbrowser.fun.qz.en.QnHost;
import cn.nr19.mbrowser.fun.qz.mou.list.list.QMNList;
import cn.nr19.mbrowser.fun.qz.mou.list.tlist.QMNTList;

public class QMNListUtils {
    public static QMNListAbs getListUi(Context ctx, QMItem item, QnHost qnHost, OnQnEvent onQnEvent){
        QMNListAbs abs;
        switch (item.type){
            case 1:{
                abs = new QMNList(ctx);
                break;
            }
            case 2:{
                abs = new QMNTList(ctx);
                break;
            }
            default:{
                return null;
            }
        }
        // inin gets the item, host and event before the view is returned, so only types 1 and 2
        // reach it.
        abs.inin(item,qnHost,onQnEvent);

        return abs;
    }
}
