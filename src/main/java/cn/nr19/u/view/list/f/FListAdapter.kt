/*
 * A multi-type list adapter for IListItem rows, whose row layouts are the style resource ids
 * passed to the constructor. Display settings required by IItemAdatper are kept as mutable
 * properties. Binding each row is delegated to upitem.
 */
package cn.nr19.u.view.list.f

import cn.nr19.u.view.list.i.IItemAdatper
import cn.nr19.u.view.list.i.IListItem
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class FListAdapter(data: MutableList<IListItem>,vararg styles: Int) : BaseMultiItemQuickAdapter<IListItem, BaseViewHolder>(data), IItemAdatper{
    override var imgHeight: Int = 0
    override var name_notselect_color: Int = 0
    override var name_selected_color: Int = 0
    override var viewWidth: Int = 0

    var styles = styles

    // -------------------------------------- 运行时外部添加 --------------------------------------

    /**
     * 是否自动隐藏不支持的视图
     */
    override var autoHideView: Boolean = false

    /**
     * 未选中时的背景资源
     */
    override var bk_dw_notselected_resId: Int = 0

    /**
     * 选中时的背景资源
     */
    override var bk_dw_selected_resId: Int = 0

    /**
     * 子按扭
     */
    override var nChildButton: IntArray? = null

    /**
     * 开关选中状态更改事件
     */
    override var nOnSwitchCheckedChangeListener: ((checked:Boolean,tag:Int)->Unit)? = null

    /**
     * 是否解析item text为html
     */
    override var fromHtml: Boolean = true

    /**
     * item布局的样式
     */
    override var style: Int = 0



    init {
        for (i in styles.indices) {
            // Each layout is registered under its index as the item type, so an item's type must
            // lie between 0 and styles.size - 1. For example, styles (A, B) map type 0 to A and
            // type 1 to B.
            addItemType(i, this.styles[i])
        }
    }

    override fun convert(helper: BaseViewHolder, item: IListItem) {
        // Row drawing is left to upitem from IItemAdatper, which receives the base adapter's
        // mContext together with the holder and the item.
        upitem(mContext, helper, item)
    }

}
