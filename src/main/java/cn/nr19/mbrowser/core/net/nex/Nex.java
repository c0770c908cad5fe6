/*
 * A parser front end over NexImpl. start picks a path by argument type, and the inin overloads
 * wrap one or more rules into the list that NexImpl's list form of inin takes.
 */
package cn.nr19.mbrowser.core.net.nex;

import android.content.Context;

import cn.nr19.mbrowser.core.net.netbug.Netbug;
import cn.nr19.mbrowser.core.net.nex.jx.NexItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络数据解析器：取得 Netbug 指定的内容后按规则（NexItem）解析，支持翻页（见 NexImpl）
 */
public class Nex extends NexImpl {

    public Nex(Context ctx) {
        super(ctx);
    }

    /** 按主机的类型开始：Netbug 取得网络内容后解析，String 直接解析；其它类型不开始，返回 false */
    @Override
    public boolean start(Object obj) {
        // A Netbug or a String always returns true, whatever the typed start does. Any other type
        // is left to NexImpl.start, and its result is returned.
        if (obj instanceof Netbug) start((Netbug) obj);
        else if (obj instanceof String) start((String) obj);
        else return super.start(obj);
        return true;
    }

    /** 只有一条规则时 */
    public void inin(NexItem item) {
        List<NexItem> list = new ArrayList<>();
        list.add(item);
        inin(list);
    }

    /** 多条规则时 */
    public void inin(NexItem item, NexItem... items) {
        List<NexItem> list = new ArrayList<>();
        list.add(item);
        // Rules keep their argument order, with item first. A call with a single rule uses the
        // one-argument overload, because Java prefers it over varargs.
        for (NexItem i : items) list.add(i);
        inin(list);
    }
}
