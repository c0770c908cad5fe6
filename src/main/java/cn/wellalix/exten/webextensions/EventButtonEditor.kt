/*
 * Edits an action string of the form nav<button>##<icon>##<to> in a dialog: it splits the string
 * into a button number, an icon text and a nested action, shows them as three rows, and on
 * completion joins them back and passes the result to listener. Row 0 picks one of nine buttons
 * through RadioMiniDialog. Row 1 edits the icon through a text dialog. Row 2 hands the nested
 * action to showEventToEditor. The locals button, icon and to are shared state: the row handlers
 * overwrite them and the complete button reads them.
 */
package cn.wellalix.exten.webextensions

import android.view.View
import app.util.text.StringHelper
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.NewViewDialog
import cn.wellalix.utils.RadioMiniDialog
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import cn.nr19.utils.android.UView
import com.chad.library.adapter.base.BaseQuickAdapter

class EventButtonEditor(private val v:String, private val listener:(s:String)->Unit): (BrowserActivity) -> Unit {
    override fun invoke(ctx: BrowserActivity) {
        // v has the form nav<button>##<icon>##<to>
        var button = StringHelper.substringBetween(v,"nav","##")?:"1"
        // For the example, everything after the first "##" is "home##js=x"; the next two lines
        // split it into icon "home" and to "js=x".
        var to = StringHelper.substringAfter(v,"##")?:""
        var icon = StringHelper.substringBefore(to,"##")
        to = StringHelper.substringAfter(to,"##")?:""
        val buttonNames = ArrayList<IListItem>()
        // The list order fixes the numbering: numbers 1 to 4 are the nav buttons and 5 to 9 are
        // the touch buttons.
        for (i in 1..4){
            buttonNames.add(IListItem(ctx.getString(R.string.navBtn)+i))
        }
        for (i in 1..5){
            buttonNames.add(IListItem(ctx.getString(R.string.touchBtn)+i))
        }
        val view = View.inflate(ctx,R.layout.extensions_event_fun,null)
        val listView = view.findViewById<EdListView>(R.id.listValue)
        // The stored number is 1-based, so subtract one to index the list; "6" shows the second
        // touch-button label.
        listView.addItem(EdListItem(0,ctx.getString(R.string.button),buttonNames[StringHelper.toInt(button) - 1].name))
        listView.addItem(EdListItem(0,ctx.getString(R.string.icon),icon))
        listView.addItem(EdListItem(0,ctx.getString(R.string.xml_extensions_event_to),getActionLabel(to)))
        listView.nAdapter?.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, i ->
            when(i){
                0->{
                    // Within this handler, view is the clicked row, not the inflated layout, so
                    // the mini dialog appears beside that row at the last touch-down x.
                    val x = listView.nDownPositionX
                    val y = UView.getY(view)
                    val onSelect: (Int) -> Unit = {
                        pos:Int ->
                        run {
                            // Converts the 0-based pick back to the 1-based stored form; pos 4
                            // becomes "5".
                            button = (pos + 1).toString()
                            listView.setItemValue(i,buttonNames.get(pos).name)
                            listView.refreshItem(i)
                        }
                    }
                    App.runOnCurrentActivity(
                        RadioMiniDialog(
                            buttonNames,
                            onSelect,
                            null,
                            120,
                            x,
                            y
                        )
                    )
                }
                1->{
                    // Only the first text of the dialog is kept as the icon.
                    DiaUtils.showTextDialog("set icon","icon",listView.getItemValue(1),{ td0, td1 ->
                        icon = td0
                        listView.setItemValue(i,td0)
                        listView.refreshItem(i)
                    })
                }
                2->{
                    // The nested editor may itself open EventButtonEditor for a nav value; its
                    // result replaces to, and the row shows only its label.
                    showEventToEditor(view,to){
                        to = it
                        listView.setItemValue(i,getActionLabel(it))
                        listView.refreshItem(i)
                    }
                }
            }
        }
        App.runOnCurrentActivity(
            NewViewDialog(view,{ dialog,ctx2->
                view.findViewById<View>(R.id.btnComplete).setOnClickListener {
                    // Runs only on complete, so cancel discards every row edit; button "5", icon
                    // "home" and to "js=x" give "nav5##home##js=x".
                    listener("nav"+button+"##"+icon+"##"+to)
                    dialog.dismiss()
                }
                view.findViewById<View>(R.id.btnCancel).setOnClickListener {
                    dialog.dismiss()
                }
            })
        )
    }
}
