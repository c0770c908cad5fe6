/*
 * Builds a vertical stack of tab rows from a text spec and uses the selected tabs to rewrite
 * request urls. Each spec line makes one YListView. Its first segment is the placeholder (signt),
 * and the remaining segments are tabs. upUrl replaces each row's placeholder with its selected
 * tab's url in both the url and the post body. setOnTouchListener must run before inin for the
 * rows to get the touch listener.
 */
package cn.wellalix.extensions.qm.mou.list.list.or

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout

import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.utils.net.netbug.NetItem
import cn.nr19.u.utils.Fun
import cn.nr19.u.utils.J
import cn.nr19.u.utils.UText
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.i.YListView

class QMNListScreen(context: Context) : LinearLayout(context){

    private var nListViews = listOf<YListView>()
    private var nTouchListener : OnTouchListener? = null

    init {
        init()
    }
    private fun init(){
        orientation = VERTICAL
        setPadding(0,Fun.dip2px(context,5),0,0)
    }
    /**
     * A line like "a+b=1+c=2" gives one row with signt from "a" and two tabs. A segment with "="
     * is split into its left and right parts, and a segment without one uses the same text for
     * both.
     */
    fun inin(screenValue:String,clickListener:()->Unit){
        val ppp = Fun.dip2px(context, 2)
        screenValue.split("\n").forEach {
            if (J.empty2(it)) return@forEach

            val split = it.split("+")
            // A line without "+" has no tabs and is skipped.
            if (split.size<2) return@forEach
            val list = arrayListOf<IListItem>()
            split.forEach { item->
                if (J.empty2(item)) return@forEach
                if (item.contains("=")){
                    list.add(IListItem(UText.Left(item,"="),UText.Right(item,"=")))
                }else{
                    list.add(IListItem(item,item))
                }
            }

            // Empty segments are dropped, so a row is built only if a placeholder and at least one
            // tab remain.
            if (list.size>1){
                val view = YListView(context)
                view.enableViewPager2 = true
                view.initAdapter(R.layout.item_screentab)
                view.signt = list[0].name
                // The listener is read now, so a listener set after this row exists never reaches
                // it.
                view.setOnTouchListener(nTouchListener)

                for (index in 1 until list.size) {
                    view.addItem(list[index])
                }
                view.setPadding(ppp,0,ppp,0)

                view.nAdapter!!.setOnItemClickListener { adapter, item, position ->
                    view.setSelected(position)
                    clickListener()
                }
                nListViews += view

                view.nAdapter!!.name_selected_color = App.getColor(R.color.select)
                view.nAdapter!!.name_notselect_color = App.getColor(R.color.msg)

                // The first tab starts selected, so upUrl works before any click.
                view.setSelected(0)

                addView(view, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Fun.dip2px(context,40)))
            }
        }
    }

    /**
     * The same NetItem is changed in place and returned.
     */
    fun upUrl(bug: NetItem):NetItem{
        bug.url = newUrl(bug.url)
        bug.post = newUrl(bug.post)
        return bug
    }

    private fun newUrl(t:String?):String?{
        // A null or empty value returns null, so a missing post body stays null.
        if (J.empty(t)) return null
        var url = t!!
        for (l in nListViews){
            // A position of -1 means nothing is selected, and it is reset to the first tab.
            if (l.curSelectPos==-1){
                l.curSelectPos = 0
            }
            l.getItem(l.curSelectPos)?.let {
                url = url.replace(l.signt!!,it.url ?: "")
            }
        }
        return url
    }

    override fun setOnTouchListener(l: OnTouchListener) {
        nTouchListener = l
        super.setOnTouchListener(l)
    }
}
