/*
 * Edits an event record held in a FileSummary: name is the event chosen from eventNames, url is
 * the text typed in tdBe, and path is the action string. When v is given, item is that same
 * object, so the edits are written into the caller's instance; otherwise a new FileSummary is
 * filled in. item.path is set as soon as the action editor returns. Name and url are read from the
 * views only when complete is pressed, and then the item is passed to listener.
 */
package cn.wellalix.exten.webextensions

import android.view.View
import app.explorer.data.FileSummary
import app.ui.AppUtils2
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.App
import cn.wellalix.utils.NewViewDialog
import cn.wellalix.utils.RadioMiniDialog
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.utils.android.UView

class EventEditor(private val v: FileSummary?, private val listener:(fi:FileSummary)->Unit): (BrowserActivity) -> Unit {
    override fun invoke(ctx: BrowserActivity) {
        val item = v?:FileSummary()
        val view = View.inflate(ctx,R.layout.extensions_event,null)
        view.findViewById<View>(R.id.btnEvent).setOnClickListener {
            val x = UView.getX(it)
            val y = UView.getY(it)
            val onSelect: (Int) -> Unit = {
                i:Int ->
                run {
                    // The index selects from eventNames, the same array the list below is built
                    // from, so positions match.
                    UView.setText(view.findViewById<View>(R.id.ttEvent),eventNames[i])
                }
            }
            val list = ArrayList<IListItem>()
            for (name in eventNames){
                list.add(IListItem(name))
            }
            App.runOnCurrentActivity(
                RadioMiniDialog(
                    list,
                    onSelect,
                    null,
                    120,
                    x,
                    y
                )
            )
        }
        view.findViewById<View>(R.id.btnTo).setOnClickListener {
            // The current path seeds the action editor, which offers edit or replace when a value
            // exists.
            showEventToEditor(it,item.path){
                item.path = it
                UView.setChildText(view,R.id.ttTo,getActionLabel(it))
            }
        }
        // Prefilling happens only for an existing record; a new one starts with empty views.
        if(v!=null){
            UView.setChildText(view,R.id.ttEvent,v.name)
            UView.setChildText(view,R.id.tdBe,v.url)
            UView.setChildText(view,R.id.ttTo,getActionLabel(v.path))
        }
        App.runOnCurrentActivity(
            /*
            点击事件
             */
            NewViewDialog(view,{ dialog,ctx2 ->
                view.findViewById<View>(R.id.btnComplete).setOnClickListener {
                    // The keyboard is hidden before dismissing, while the dialog window still
                    // exists.
                    AppUtils2.hideKeyboard(ctx2,dialog)
                    dialog.dismiss()
                    // The name comes from the label text, so a value shown by prefill is kept even
                    // if no event is picked.
                    item.name = UView.getTextView(view,R.id.ttEvent).text.toString()
                    item.url = UView.getTextView(view,R.id.tdBe).text.toString()
                    listener(item)
                }
                view.findViewById<View>(R.id.btnCancel).setOnClickListener {
                    AppUtils2.hideKeyboard(ctx2,dialog)
                    dialog.dismiss()
                }
            })
        )
    }
}
