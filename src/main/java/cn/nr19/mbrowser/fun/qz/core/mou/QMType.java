/*
 * Integer type codes for the custom module kinds, inherited as constants by implementing classes
 * such as QMTypeUtils. The codes are not contiguous, for example SLIST2 is 24 while SLIST is 5, so
 * no range of numbers marks a group of kinds.
 */
package cn.nr19.mbrowser.fun.qz.core.mou;

import cn.nr19.mbrowser.or.list.i.ItemList;

import java.util.ArrayList;
import java.util.List;

public interface QMType {
    int LIST        = 1;
    int TLIST       = 2;
    int READ        = 3;
    int WEB         = 4;
    int SLIST       = 5;
    int SLIST2      = 24;
    int TEXT        = 7;
    int TABPANEL    = 8;
    /** 综合列表 */
    int E2FALL      = 9;
    int E2Screen    = 10;

    int PLAYER      = 11;
    /** 播放器② */
    int PLAYER2     = 22;

    /** 将多个模块进行展示 */
    int VERTICAL    = 23;
    int READ2       = 13;
    /** 阅读器①阅读小说专用 */
    int READ1       = 25;

    /** 高级列表 */
    int E2AList     = 15;
    /** 自定义视图 */
    int E2Ev        = 19;
    /** 自定义视图列表 */
    int E2EvList    = 20;

    /**
     * Interface fields are implicitly static and final, so this one list is shared by every
     * implementer; the reference is fixed but the list contents stay mutable.
     */
    List<ItemList> types = new ArrayList<>();
}
