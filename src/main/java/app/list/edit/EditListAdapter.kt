/*
 * Binds editable settings rows in a multi-type list. Each row's item type picks a layout in the
 * init block and a branch in convert(). Text rows report edits through onValueChanged, and switch
 * rows report toggles through onSwitchChanged, each with the row's current layout position. The
 * extra properties and the setter are other names for these same two callbacks. Because views are
 * recycled, convert() detaches the previous listeners before it writes the new value.
 */
package app.list.edit

import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView

import cn.nr19.mbrowser.R
import cn.nr19.u.FloatLabeledEdit.FloatLabeledEditText
import cn.nr19.u.view.list.list_ed.EdListItem

import app.ui.AppUtils2

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class EditListAdapter(list: MutableList<EdListItem?>?) : BaseMultiItemQuickAdapter<EdListItem?, BaseViewHolder>(list) {

    // 开关状态改变回调
    @JvmField var onSwitchChanged: ((Boolean, Int) -> Unit)? = null
    // 数值改变回调
    var onValueChanged: ((String, Int) -> Unit)? = null

    // the same two callbacks under the names other callers use
    fun setNOnSwitchCheckedChangeListener(l: ((Boolean, Int) -> Unit)?) {
        onSwitchChanged = l
    }
    var onCheckedChangeListener: ((Boolean, Int) -> Unit)?
        get() = onSwitchChanged
        set(v) { onSwitchChanged = v }
    var onCheckedChange: ((Boolean, Int) -> Unit)?
        get() = onSwitchChanged
        set(v) { onSwitchChanged = v }
    var onValueChange: ((String, Int) -> Unit)?
        get() = onValueChanged
        set(v) { onValueChanged = v }

    override fun convert(holder: BaseViewHolder?, item: EdListItem?) {

        if (item == null || holder == null) return

        when(item.itemType) {
            // Types 0, 11 and 12 share this branch but use different layouts. Each of those
            // layouts needs a name view and a value view that is a TextView, because the hint cast
            // below is unchecked.
            0, 11, 12 ->{
                holder.setText(R.id.name,item.name + "：")
                (holder.getView<View>(R.id.value) as? TextView)?.let { v ->
                    (v.getTag(R.id.value) as? android.text.TextWatcher)?.let { v.removeTextChangedListener(it) }
                }
                // The watcher left in the R.id.value tag by an earlier bind has already been
                // removed. That way this setText reports no edit, and the recycled view never
                // carries two watchers.
                holder.setText(R.id.value,item.value)
                
                // 设置提示文本（hint）
                (holder.getView<View>(R.id.value) as TextView).hint = item.hint
                
                // 为输入框添加文本监听器
                if (onValueChanged != null) {
                    // A watcher is attached only if a value callback is set at bind time, and only
                    // to an EditText. A callback assigned later reaches only rows bound after
                    // that.
                    val valueView = holder.getView<View>(R.id.value)
                    if (valueView is EditText) {
                        val watcher = object : android.text.TextWatcher {
                            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                            override fun afterTextChanged(s: android.text.Editable?) {
                                // The position is read when the text changes, not at bind time, so
                                // it follows the row after inserts or moves.
                                val position = holder.layoutPosition
                                onValueChanged?.invoke(s?.toString() ?: "", position)
                            }
                        }
                        // Keeping the watcher in the view's tag lets the next bind of this view
                        // find and remove it.
                        valueView.setTag(R.id.value, watcher)
                        valueView.addTextChangedListener(watcher)
                    }
                }
            }
            2 ->{
                val switch = holder.getView<Switch>(R.id.switch1)
                switch.text = item.name
                // An empty value means off. Otherwise toBoolean() is true only for "true" in any
                // case, so "1" or "yes" shows as off.
                val isChecked = if (!AppUtils2.isEmpty(item.value)) item.value.toBoolean() else false
                // The listener is cleared before the state is restored, so setting isChecked does
                // not report a toggle.
                switch.setOnCheckedChangeListener(null)
                switch.isChecked = isChecked
                
                // 设置开关状态变化监听器
                holder.setOnCheckedChangeListener(R.id.switch1) { buttonView, isChecked ->
                    val position = holder.layoutPosition
                    onSwitchChanged?.invoke(isChecked, position)
                }
            }
            7 ->{
                (holder.getView<View>(R.id.value) as EditText).setText(item.value)
                (holder.getView<View>(R.id.value) as EditText).hint = item.name
                (holder.getView<View>(R.id.floatEditText) as FloatLabeledEditText).setHint(item.name)
            }
            else ->{
                // Layouts that reach this branch may lack a name or value view, so each is set
                // only when present.
                if (holder.getView<View>(R.id.name) != null) {
                    holder.setText(R.id.name,item.name)
                }
                if (holder.getView<View>(R.id.value) != null) {
                    holder.setText(R.id.value,item.value)
                }
            }
        }

    }

    /**
     * Types 1, 3, 5, 6, 8, 9 and 10 are registered with layouts here but have no branch of their
     * own, so convert() binds them in its else branch.
     */
    init {
        addItemType(0, R.layout.edlist_item_con1)
        addItemType(1, R.layout.edlist_item_con1_num)
        addItemType(12, R.layout.edlist_item_con1_edit)
        addItemType(11, R.layout.edlist_item_con1_paw)
        addItemType(2, R.layout.edlist_item_con1_swipe)
        addItemType(3, R.layout.edlist_item_con1)
        addItemType(5, R.layout.edlist_item_setup_default)
        addItemType(6, R.layout.edlist_item_setup_subname)
        addItemType(8, R.layout.edlist_item_setup_tips)
        addItemType(10, R.layout.edlist_item_setup_tips2)
        addItemType(9, R.layout.edlist_item_setup_default_n_v)
        addItemType(7, R.layout.edlist_item_con1_td)
    }
}
