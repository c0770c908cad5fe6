/*
 * Parser that starts either from a Netbug, fetched first, or from a String parsed directly, and
 * that can take its rules as loose arguments.
 */
package cn.nr19.mbrowser.fun.net.nex;

import android.content.Context;

import cn.nr19.browser.app.core.jx.NexItem;
import cn.nr19.mbrowser.fun.net.netbug.Netbug;

import java.util.ArrayList;
import java.util.List;

/*
    网络数据解析器：取得 Netbug 指定的内容后按规则解析，支持翻页 (见 NexImpl)
*/
public class Nex extends NexImpl {

    public Nex(Context context) {
        super(context);
    }

    // 按主机的类型开始：Netbug 取得网络内容后解析，String 直接解析；其它类型不开始，返回 false
    @Override
    public boolean start(Object obj) {
        // The two handled types always report true; any other type goes to the parent's start, and
        // its result is returned as is.
        if (obj instanceof Netbug) start((Netbug) obj);
        else if (obj instanceof String) start((String) obj);
        else return super.start(obj);
        return true;
    }

    // 直接给出规则
    public void inin(NexItem... items) {
        List<NexItem> list = new ArrayList<>();
        for (NexItem item : items) list.add(item);
        inin(list);
    }
}
