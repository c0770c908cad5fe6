/*
 * Callbacks for an editor to change pages, select, reload and report the current EvItem.
 */
package cn.nr19.mbrowser.fun.qz.mou.ev.util;

public interface E2ViewEditListener {
    void setMenuPage(int i);
    void selectView(EvItem i);
    void setPage(int i);
    void reload();
    EvItem getView();
}
