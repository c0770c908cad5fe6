/*
 * Base class for a module's editor panel: the constructor stores the activity and listener, then
 * calls init(). Subclasses build their attribute list and register interfaces through nEvent;
 * getAttr and getExtend return the edited values.
 */
package cn.nr19.mbrowser.fn.qm.mou;

import android.app.Activity;

import cn.nr19.mbrowser.fn.qm.edit.QmEditorMouListener;
import cn.nr19.u.item.OItem;
import cn.nr19.u.view_list.list_ed.EdListView;

import com.google.gson.Gson;

import java.util.List;

public abstract class QmMouEditorContentInterface {

    public Activity ctx;

    protected EdListView mAttr;

    public QmEditorMouListener nEvent;

    public QmMouEditorContentInterface(Activity ctx,QmEditorMouListener nEvent){
        this.ctx = ctx;
        this.nEvent = nEvent;
        // init() runs inside this constructor, before a subclass's field initializers and
        // constructor body, so any subclass field with an initializer would overwrite what init
        // set.
        init();
    }

    protected abstract void init();

    public void ininAttr(String attr){

    }

    /**
     * 获取属性值
     */
    public String getAttr(){
        if(mAttr==null) return null;
        // When no attribute list was built, this returns null; otherwise Gson serializes the whole
        // EdListView.
        return new Gson().toJson(mAttr);
    }

    public void ininExtend(List<OItem> list) {
    }

    public List<OItem> getExtend(){
        return null;
    }
}
