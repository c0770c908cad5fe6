/*
 * Holds the type codes for list row layouts. NZ and NZS are parallel arrays that pair the display
 * names with the codes, and they leave out Ev and the batch-search types.
 */
package cn.nr19.mbrowser.frame.function.qz.qlist;

public interface QItemType {

    int 左图右文 = 1;
    int 小左图右文 = 2;
    int 左文右图 = 3;

    int 小左文右图 = 4;
    int 上图下文 = 5;
    int 上文下图 = 6;
    int Ev = 7;
    int 居中标签 = 8;

    int BatchSearchItem = 101;
    int BatchSearchItemNoPic = 102;

    String[] NZ = new String[]{"左图右文","小左图右文","左文右图","小左文右图","上图下文","上文下图","居中标签"};
    int NZS[] = new int[]{左图右文,小左图右文,左文右图,小左文右图,上图下文,上文下图,居中标签};
}
