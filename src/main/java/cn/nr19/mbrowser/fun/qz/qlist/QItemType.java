/*
 * Numeric codes for list row layouts, plus two parallel arrays that pair each layout code with its
 * display name by index; Ev is not in either array.
 */
package cn.nr19.mbrowser.fun.qz.qlist;

public interface QItemType {

    int 左图右文 = 1;
    int 小左图右文 = 2;
    int 左文右图 = 3;
    int 小左文右图 = 4;
    int 上图下文 = 5;
    int 上文下图 = 6;

    int Ev = 7;

    int[] NZS = new int[]{左图右文,小左图右文,左文右图,小左文右图,上图下文,上文下图};
    String[] NZ = new String[]{"左图右文","小左图右文","左文右图","小左文右图","上图下文","上文下图"};

}
