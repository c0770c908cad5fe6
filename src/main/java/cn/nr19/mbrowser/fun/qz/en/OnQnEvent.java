/*
 * Base callback whose every method is a do-nothing default: lookups return -1 or null and
 * notifications are ignored, so callers override only the hooks they need, as QNMView does with an
 * anonymous subclass.
 */
package cn.nr19.mbrowser.fun.qz.en;

import cn.nr19.mbrowser.fun.qz.core.QItem;
import cn.nr19.mbrowser.fun.qz.core.mou.QMItem;
import cn.nr19.mbrowser.fun.qz.var.QVItem;

public class OnQnEvent {

    public OnQnEvent() {
    }

    /**
     * get QItem id
     * @return
     */
    public int getSqlId() {
        return -1;
    }

    /**
     * get QItem
     * @return
     */
    public QItem getItem() {
        return null;
    }

    /**
     * get qm from name
     * @param name
     * @return
     */
    public QMItem getMou(String name) {
        return null;
    }

    public QVItem getVar(String name) {
        return null;
    }

    public void stateChange(QnState state){

    }
    public void setColor(int type,int color) {

    }

    public void hideHead(boolean hide) {

    }
}
