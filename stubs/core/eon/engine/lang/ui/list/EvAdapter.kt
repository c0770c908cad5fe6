// Plain stand-in for the Eon script engine, absent from the tree: the adapter of a script list view. Each item is
// shown in the layout of its style (EvList.layoutIds[item type]), one text line per field value, at the
// column width; images get their set size. selectPosition marks one item selected; setLoadEnabled records
// whether more pages may be loaded.
package core.eon.engine.lang.ui.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.wellalix.exten.qm3.ev.evlist.EvList
import cn.wellalix.exten.qm3.ev.evlist.EvListItem

class EvAdapter(val list: ArrayList<EvListItem>) : RecyclerView.Adapter<EvAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    var colWidth = 0
    var imgWidth = 0
    var imgHeight = 0
    var staggered = false
    var loadEnabled = true
        private set

    fun setLoadEnabled(enabled: Boolean) {
        loadEnabled = enabled
    }

    fun selectPosition(pos: Int) {
        list.forEachIndexed { i, item ->
            if (item.isSelected != (i == pos)) {
                item.isSelected = i == pos
                notifyItemChanged(i)
            }
        }
    }

    override fun getItemCount(): Int = list.size

    override fun getItemViewType(position: Int): Int = list[position].itemType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val layout = EvList.layoutIds[if (viewType in EvList.layoutIds.indices) viewType else 0]
        return Holder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        val view = holder.itemView
        if (colWidth > 0 && !staggered) view.layoutParams?.let { it.width = colWidth; view.layoutParams = it }
        view.isSelected = item.isSelected
        if (view is ViewGroup) {
            view.removeAllViews()
            item.item.forEach { o ->
                view.addView(TextView(view.context).apply { text = o.v })
            }
        }
    }
}
