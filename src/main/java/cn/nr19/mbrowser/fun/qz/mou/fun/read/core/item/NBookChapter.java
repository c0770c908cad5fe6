/*
 * Serializable chapter record holding a name, page and state numbers, an optional page list and
 * text lines; textLine starts empty unless the two-argument constructor replaces it.
 */
package cn.nr19.mbrowser.fun.qz.mou.fun.read.core.item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NBookChapter implements Serializable {
    public String name;
    public int page;
    public int state;
    public List<NBookPage> pageList;
    public List<NBookLine> textLine = new ArrayList<>();
    public int id;//id 是章节ID与分页ID
    public NBookChapter(){
    }
    public NBookChapter(int id, List<NBookLine> textLine) {
        this.id = id;
        this.textLine = textLine;
    }
}
