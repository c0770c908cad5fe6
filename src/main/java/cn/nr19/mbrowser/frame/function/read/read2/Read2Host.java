/*
 * Serializable settings for a read2 session: source url and name, an optional qnItem, an ordering
 * flag, and the saved chapter and page position. Read2Page uses qnItem to choose the Read2Qn
 * reader.
 */
package cn.nr19.mbrowser.frame.function.read.read2;

import cn.nr19.mbrowser.frame.function.qz.core.mou.QMItem;
import cn.nr19.mbrowser.frame.function.qz.run.QnHost;

import java.io.Serializable;

public class Read2Host implements Serializable {
    public String url;
    public String name;

    public QMItem qnItem;
    public int qnId;

    public boolean desc;
    public QnHost qnHost;

    public int curChapterIndex;
    public String curChapterName;

    public int curPage;
}
