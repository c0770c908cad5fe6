/*
 * Layout type codes for list rows. NZS and NZ are matched by index to map between a code and its
 * "#name" form.
 */
package cn.nr19.mbrowser.fn.old.function.qz.qlist;

public interface QItemType {

    int 左图右文 = 1;
    int 小左图右文 = 2;
    int 左文右图 = 3;
    int 小左文右图 = 4;

    int 上图下文 = 5;
    int 上文下图 = 6;

    int Ev = 7;//特殊类型，由 ininEvItem 处理

    int 居中标签 = 8;//只有标题和地址

    int 左图右文H = 9;

    int BatchSearchItem = 101;//批量搜索的展示-有图片
    int BatchSearchItemNoPic = 102;//批量搜索的展示-无图片

    /**
     * Only six codes have names here. The small variants, Ev and the batch-search codes do not, so
     * QListUtils.valueOf(int) returns "" for them.
     */
    int[] NZS = {
            左图右文,左图右文H,左文右图,上图下文,上文下图,居中标签
    };

    String[] NZ = {
            "左图右文","左图右文H","左文右图","上图下文","上文下图","居中单标签"
    };
}
