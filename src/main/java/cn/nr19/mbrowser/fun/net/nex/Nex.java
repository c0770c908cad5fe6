package cn.nr19.mbrowser.fun.net.nex;

import android.content.Context;

/*
    网络数据解析器：取得 Netbug 指定的内容后按规则解析，支持翻页 (见 NexImpl)
*/
public class Nex extends NexImpl {

    public Nex(Context context) {
        super(context);
    }
}
