package cn.wellalix.widget.listview

/**
 * 列表项
 * One row of ListView / ListAdapter: the texts the adapter shows (name, msg, info), the image
 * (imgId before img; img "hide" hides it), colours (0 = not set) and the selection state, plus the
 * values callers keep on a row (id, url, sign, type, t, t2, t3, obj).
 */
open class ListItem() {

    var id = 0
    var name: String = ""
    var msg: String = ""
    var info: String = ""
    var url: String? = null
    var img: String = ""
    var imgId = 0

    /**
     * 图片着色, 0 为不着色
     */
    var imgColor = 0

    /**
     * 名称颜色, 0 为使用适配器的选中/未选中颜色
     */
    var nameColor = 0

    var isSelected = false

    // isSelected under the name some callers use; its setter gets another JVM name so it does not
    // clash with isSelected's setSelected
    var selected: Boolean
        get() = isSelected
        @JvmName("setSelectedValue") set(v) { isSelected = v }

    /**
     * 按钮文本, shown on the row's button when it is a TextView
     */
    var button: String? = null

    /**
     * 额外标记
     */
    var b = false

    /**
     * 标识
     */
    var sign: String? = null
    var type: String? = null
    var t: String? = null
    var t2 = 0
    var t3 = false
    var obj: Any? = null

    // 显示该项的视图（TagListView 中每项一个）
    @Transient var view: android.view.View? = null

    constructor(name: String) : this() {
        this.name = name
    }

    constructor(name: String, msg: String) : this() {
        this.name = name
        this.msg = msg
    }

    constructor(id: Int, name: String) : this() {
        this.id = id
        this.name = name
    }

    constructor(id: Int, name: String, msg: String) : this() {
        this.id = id
        this.name = name
        this.msg = msg
    }

    companion object {
        /** 带图标资源的项 */
        @JvmStatic
        fun create(id: Int, name: String, imgId: Int): ListItem {
            val item = ListItem(id, name)
            item.imgId = imgId
            return item
        }
    }

}
