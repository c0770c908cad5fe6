// Plain stand-in for the Eon script engine, absent from the tree: the list adapter of the script editor.
// Binds each EonEditerItem to the item layout (indent by level, name and value, open/closed state), reports
// edits of the value field through valueChange and clicks on a row's child list through
// onChildItemClickListener. Only the members the editor calls.
package eon.lang.script.core.editor

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.nr19.mbrowser.R
import cn.wellalix.exten.qm3.view.EonEditerItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class EonEditerAdapter(layoutResId: Int, data: List<EonEditerItem>) :
    BaseQuickAdapter<EonEditerItem, BaseViewHolder>(layoutResId, data) {

    var onChildItemClickListener: OnItemClickListener? = null

    /** (new text, position) of an edited value field */
    var valueChange: ((String, Int) -> Unit)? = null

    @JvmField var fileHost: EonFileHost? = null

    fun setFileHost(host: EonFileHost) {
        fileHost = host
    }

    override fun convert(helper: BaseViewHolder, item: EonEditerItem) {
        helper.addOnClickListener(R.id.icState, R.id.ttMargin)
        val margin = helper.getView<TextView>(R.id.ttMargin)
        val ttValue = helper.getView<EditText>(R.id.ttValue)
        val indent = "    ".repeat(item.level)
        if (ttValue == null) {
            margin?.text = if (item.value.isEmpty()) indent + item.name else indent + item.name + " : " + item.value
        } else {
            margin?.text = indent + item.name
            (ttValue.tag as? TextWatcher)?.let { ttValue.removeTextChangedListener(it) }
            ttValue.setText(item.value)
            val watcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    val pos = helper.adapterPosition - headerLayoutCount
                    if (pos >= 0) valueChange?.invoke(s?.toString() ?: "", pos)
                }
            }
            ttValue.tag = watcher
            ttValue.addTextChangedListener(watcher)
        }
        helper.getView<ImageView>(R.id.icState)?.let { ic ->
            ic.visibility = if (item.hasChild()) android.view.View.VISIBLE else android.view.View.INVISIBLE
            ic.rotation = if (item.isOpen) 90f else 0f
        }
    }
}
