package cn.nr19.u.view.list.i;

/**
 * 列表项
 * The list row of the cn.nr19.u.view.list lists (IListView, YListView, IListAdapter). It is the older
 * cn.nr19.u.view_list.i.IListItem (same fields and constructors, kept there) with what the newer
 * lists and their callers add: the id2, banClick and button2 fields and bean accessors, which
 * Kotlin callers use both as calls (setMsg) and as properties (isSelect).
 */
public class IListItem extends cn.nr19.u.view_list.i.IListItem {

    /**
     * 第二个 id, e.g. the sql id of a download row
     */
    public int id2;

    /**
     * 禁止 button 的点击事件
     */
    public boolean banClick;

    /**
     * 按钮图片资源 id, used before the button string when the button is an ImageView
     */
    public int button2;

    public IListItem() {
        super();
    }

    public IListItem(String name) {
        super(name);
    }

    public IListItem(String name, String url) {
        super(name, url);
    }

    public IListItem(String name, int imgId) {
        super(name, imgId);
    }

    public IListItem(String name, String msg, String url) {
        super(name, msg, url);
    }

    public IListItem(int z) {
        super(z);
    }

    public IListItem(int id, String name) {
        super(id, name);
    }

    public IListItem(int id, String name, int z) {
        super(id, name, z);
    }

    public IListItem(int id, String name, String msg) {
        super(id, name, msg);
    }

    public IListItem(int id, String name, String msg, String url) {
        super(id, name, msg, url);
    }

    public IListItem(int id, String name, String msg, String url, int imgId) {
        super(id, name, msg, url, imgId);
    }

    public IListItem(int id, String name, String msg, String url, String t) {
        super(id, name, msg, url, t);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * 选中状态; Kotlin callers read and write it as isSelect
     */
    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

}
