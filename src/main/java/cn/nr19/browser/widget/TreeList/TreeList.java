package cn.nr19.browser.widget.TreeList;

/**
 * 树形列表的一行。id 由 TreeListView.add 分配；parent 为上级行的 id，-1 为顶层。
 * isNode 的行可以有下级，open 为展开状态（新行默认展开）。
 */
public class TreeList {

    public int id;
    public int parent = -1;
    public String name;
    // 行首的文字图标
    public String textimg;
    public boolean isNode;
    public boolean open = true;
    public Object obj;

    // 层级（顶层为 0），列表显示时计算
    public int level;

}
