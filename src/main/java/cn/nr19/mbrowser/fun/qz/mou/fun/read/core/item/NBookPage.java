/*
 * Serializable page record pairing a page id with its lines; textLine starts as an empty list
 * unless the two-argument constructor replaces it.
 */
package cn.nr19.mbrowser.fun.qz.mou.fun.read.core.item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NBookPage implements Serializable {
    public int pageId;
    public List<NBookLine> textLine = new ArrayList<>();
    public NBookPage(){
    }
    public NBookPage(int pageId, List<NBookLine> textLine) {
        this.pageId = pageId;
        this.textLine = textLine;
    }
}
