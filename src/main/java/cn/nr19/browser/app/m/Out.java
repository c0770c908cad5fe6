package cn.nr19.browser.app.m;

import android.util.Log;

import cn.nr19.mbrowser.or.list.i.ItemList;

import java.util.ArrayList;
import java.util.List;

/*
    运行日志：保存输出记录，由日志对话框 (E2LogVv) 列出
    type 0 普通, -1 错误, -2 严重错误
*/
public class Out {

    // name 标题, msg 内容, t 附加内容, z 类型, msg2 时间
    public static List<ItemList> outList = new ArrayList<>();

    // codes 为附加内容，多项按行连接 (null 跳过)
    public static void out(int type, String title, String msg, String... codes){
        String code = null;
        if (codes != null) {
            for (String c : codes) {
                if (c == null) continue;
                code = code == null ? c : code + "\n" + c;
            }
        }
        ItemList item = new ItemList(title);
        item.z = type;
        item.msg = msg;
        item.t = code;
        item.msg2 = cn.m.cn.Fun.时间_时间戳到日期文本(System.currentTimeMillis(), "HH:mm:ss", false);
        synchronized (outList) {
            outList.add(item);
        }
        Log.println(type < 0 ? Log.ERROR : Log.INFO, "Out", title + " : " + msg + (code == null ? "" : " " + code));
    }
}
