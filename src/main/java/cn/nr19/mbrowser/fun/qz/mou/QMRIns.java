/*
 * Base for a module's settings panel in the editor. The constructor stores the activity and editor
 * event, then calls the subclass's init, so fields a subclass initializes in its own declarations
 * are not yet assigned while init runs. The load and read methods default to doing nothing and
 * returning null.
 */
package cn.nr19.mbrowser.fun.qz.mou;

import android.app.Activity;

import cn.nr19.mbrowser.fun.qz.core.item.OItem;
import cn.nr19.mbrowser.fun.qz.er.QMREvent;
import cn.nr19.mbrowser.or.list.ed.EdListView;

import java.util.List;

/*
    轻站编辑器中的模块设置：构造时调用 init 建立界面
    attr 为模块设置 (JSON)，ors 为同级设置项
*/
public abstract class QMRIns {

    protected Activity ctx;
    protected QMREvent nEvent;
    // 设置项列表
    protected EdListView mAttr;

    public QMRIns(Activity ctx, QMREvent event) {
        this.ctx = ctx;
        this.nEvent = event;
        init();
    }

    protected abstract void init();

    // 载入已保存的设置
    public void ininAttr(String attr){}

    public String getAttr(){
        return null;
    }

    public void ininOrs(List<OItem> ors){}

    public List<OItem> getOrs(){
        return null;
    }
}
