/*
 * Binds each EdListItem to the layout registered for its itemType, then fills that layout in
 * convert according to the type. Switch rows report user toggles through
 * nOnSwitchCheckedChangeListener, along with the row's position. Edit rows fill both an EditText
 * and a FloatLabeledEditText. All other registered types fall back to setting whichever name and
 * value views their layout has.
 */
package cn.nr19.u.view.list.list_ed

import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView

import cn.wellalix.R
import cn.nr19.u.FloatLabeledEdit.FloatLabeledEditText
import cn.nr19.u.utils.J

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class EdListAdapter (data: MutableList<EdListItem>?) :BaseMultiItemQuickAdapter<EdListItem, BaseViewHolder>(data){

    /**
     * Receives the new checked state and the holder's layout position. While null, toggles are
     * ignored.
     */
    var nOnSwitchCheckedChangeListener:( ( v:Boolean, pos:Int) -> Unit)? = null

    /**
     * Every type must be registered here before convert meets it. div_con1 and con share one
     * layout.
     */
    init {
        addItemType(EdListType.div_con1, R.layout.edlist_item_con1)
        addItemType(EdListType.div_con1_num, R.layout.edlist_item_con1_num)
        addItemType(EdListType.div_con1_text, R.layout.edlist_item_con1_tt)
        addItemType(EdListType.select_switch, R.layout.edlist_item_con1_swipe)
        addItemType(EdListType.con, R.layout.edlist_item_con1)
        addItemType(EdListType.setup_default, R.layout.edlist_item_setup_default)
        addItemType(EdListType.setup_subname1, R.layout.edlist_item_setup_subname)
        addItemType(EdListType.setup_tips, R.layout.edlist_item_setup_tips)
        addItemType(EdListType.setup_tips2, R.layout.edlist_item_setup_tips2)
        addItemType(EdListType.setup_default2, R.layout.edlist_item_setup_default_n_v)
        addItemType(EdListType.edit, R.layout.edlist_item_con1_td)
    }

    /**
     * A null holder or item binds nothing.
     */
    override fun convert(helper: BaseViewHolder?, item: EdListItem?) {
        if (item != null && helper != null) {


            when (item.itemType) {

                EdListType.div_con1, EdListType.div_con1_num -> {
                    // Appends a full-width colon to the name, so "Size" shows as "Size：".
                    helper.setText(R.id.name, """${item.name}：""")
                    helper.setText(R.id.value, item.value)
                    var v = helper.getView<TextView>(R.id.value)
                    // A TextView shows its hint only while its text is empty.
                    v.setHint(item.hint)
                }

                EdListType.select_switch ->{
                    var v = helper.getView<Switch>(R.id.switch1)
                    v.text = item.name
                    // The listener is cleared before isChecked is set, so a recycled holder's old
                    // listener does not report this programmatic change as a user toggle.
                    v.setOnCheckedChangeListener(null)
                    // An empty value means unchecked. toBoolean is true only for "true" in any
                    // case, so "1" or "yes" also leave the switch unchecked.
                    if ( !J.empty(item.value) ) {
                        var vb = item.value.toBoolean()
                        if ( vb ) {
                            v.isChecked = true
                        } else {
                            v.isChecked = false
                        }
                    } else {
                        v.isChecked = false
                    }
                    helper.setOnCheckedChangeListener(R.id.switch1, object : CompoundButton.OnCheckedChangeListener {
                        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                            // layoutPosition is read when the toggle happens, not at bind time, so
                            // it follows later moves of the row.
                            nOnSwitchCheckedChangeListener?.invoke(isChecked, helper.layoutPosition)
                        }
                    })
                }

                EdListType.edit -> {
                    var v = helper.getView<EditText>(R.id.value)
                    v.setText(item.value)

                    // This fetches the same value view as above, so the name becomes its hint.
                    var v1 = helper.getView<EditText>(R.id.value)
                    v1.hint = item.name

                    var fet = helper.getView<FloatLabeledEditText>(R.id.floatEditText)
                    fet.setHint(item.name)
                }

                else -> {
                    // Layouts reaching this branch may lack a name or value view. The checks skip
                    // whichever one is missing.
                    if (helper.getView<View>(R.id.name) != null) {
                        helper.setText(R.id.name, item.name)
                    }
                    if (helper.getView<View>(R.id.value) != null) {
                        helper.setText(R.id.value, item.value)
                    }
                }
            }


        }
    }

}
