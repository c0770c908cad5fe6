/*
 * Int ids for module types, which QMTypeUtils implements so it can use them unqualified; the ids
 * are not contiguous.
 */
package cn.nr19.mbrowser.frame.function.qz.core.mou;

import cn.nr19.u.view_list.i_list.ItemList;

import java.util.ArrayList;
import java.util.List;

public interface QMType {
    int LIST = 1;
    int TLIST = 2;
    int WEB = 4;
    int SLIST = 5;
    int TEXT = 7;
    int TABPANEL = 8;
    int E2FALL = 9;
    int E2Screen = 10;
    int PLAYER = 11;
    int READ2 = 13;
    int E2AList = 15;
    int E2Ev = 19;
    int E2EvList = 20;

    int PLAYER2 = 22;
    int VERTICAL = 23;
    int SLIST2 = 24;
    int READ1 = 25;
    int MUSIC = 26;
    int MUISCLIST = 27;

    /**
     * Interface fields are implicitly static and final, so this single mutable list is shared by
     * every implementer.
     */
    List<ItemList> types = new ArrayList<>();
}
