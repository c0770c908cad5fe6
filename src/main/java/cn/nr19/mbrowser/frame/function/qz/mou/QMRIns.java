/*
 * Base for module edit screens: the constructor keeps the activity and event, then calls init; the
 * attribute and extend hooks default to null and no-op.
 */
package cn.nr19.mbrowser.frame.function.qz.mou;

import android.app.Activity;

import cn.nr19.mbrowser.frame.function.qz.edit.QMREvent;
import cn.nr19.u.item.OItem;

import java.util.List;

/**
 * 轻站模块编辑界面的基类：init() 在构造时建立属性与输入项，经 nEvent 交给编辑器；
 * 属性（attr）与扩展项（extend）由编辑器读写。
 */
public abstract class QMRIns {

    protected Activity ctx;
    protected QMREvent nEvent;

    public QMRIns(Activity ctx, QMREvent nEvent) {
        this.ctx = ctx;
        this.nEvent = nEvent;
        // init runs inside this constructor, before any subclass field initializers, so it may use
        // ctx and nEvent but not fields of the subclass.
        init();
    }

    protected abstract void init();

    /** 属性（json），没有属性的模块为 null */
    public String getAttr() {
        return null;
    }

    public void ininAttr(String attr) {
    }

    /** 扩展项，没有扩展项的模块为 null */
    public List<OItem> getExtend() {
        return null;
    }

    public void ininExtend(List<OItem> list) {
    }
}
