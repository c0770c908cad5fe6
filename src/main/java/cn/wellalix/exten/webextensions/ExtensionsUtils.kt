/*
 * Edits and labels the action strings used by extension events and buttons. An action is text
 * after a prefix: e2= or js= for code to run, load= or dia= for a path or URL, or a nav... button
 * string. showEventToEditor offers edit or replace for an existing action. showEventToEditor2
 * picks a new action type and asks for its text. EventButtonEditor handles nav strings. Every path
 * returns the new complete string through the listener. getActionLabel maps a string to its
 * display label, and eventNames lists the selectable event names.
 */
@file:JvmName("ExtensionsUtils")

package cn.wellalix.exten.webextensions

import android.view.View
import app.util.text.StringHelper
import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.RadioMiniDialog
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.utils.android.UView

fun showEventToEditor(btnView:View,v:String,listener:(s:String)->Unit){
    // Any value of three characters or fewer counts as having no action and goes straight to the
    // type picker; this includes "", "js=" and "e2=".
    if(v.length<=3){
        showEventToEditor2(btnView,listener)
    }else{
        val x = UView.getX(btnView)
        val y = UView.getY(btnView)
        val onSelect: (Int) -> Unit = select@{
            i:Int ->
            when(i){
                0->{
                    val onInput:(td0:String,td1:String)->Unit
                    val title:String;val value:String;val hint:String
                    // Edit keeps the prefix and shows only the text after the first "="; for
                    // "load=a=b" the field shows "a=b" and the result is "load=" plus the new
                    // text.
                    if(v.startsWith("e2=")){
                        title = App.getStringRes(R.string.run)+" E2"
                        value = StringHelper.substringAfter(v,"=")?:""
                        onInput = { td0: String, td1: String -> listener("e2="+td0) }
                        hint = "e2"
                    }else if(v.startsWith("js=")){
                        title = App.getStringRes(R.string.run)+" JS"
                        value = StringHelper.substringAfter(v,"=")?:""
                        onInput = { td0: String, td1: String -> listener("js="+td0) }
                        hint = "js"
                    }else if(v.startsWith("load=")){
                        title = App.getStringRes(R.string.loadurl)
                        value = StringHelper.substringAfter(v,"=")?:""
                        onInput = { td0: String, td1: String -> listener("load="+td0) }
                        hint = "path&url"
                    }else if(v.startsWith("dia=")){
                        title = App.getStringRes(R.string.diaload)
                        value = StringHelper.substringAfter(v,"=")?:""
                        onInput = { td0: String, td1: String -> listener("dia="+td0) }
                        hint = "path&url"
                    }else{
                        // Any other prefix, such as nav, opens the button editor on the whole
                        // string. The return skips the text dialog, whose title and value would
                        // otherwise be unassigned.
                        App.runOnBrowserActivity(
                            EventButtonEditor(v,listener)
                        );return@select
                    }
                    // The second text from the dialog is ignored by every onInput.
                    DiaUtils.showTextDialog(title,hint,value,onInput);
                }
                1->{
                    showEventToEditor2(btnView,listener)
                }
            }
        }
        val list = ArrayList<IListItem>()
        // Index 0 is edit and index 1 is replace, matching the when branches above.
        for (s in arrayOf(App.getStringRes(R.string.edit), App.getStringRes(R.string.replace))){
            list.add(IListItem(s))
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
}

fun showEventToEditor2(btnView: View,listener:(s:String)->Unit){
    val x = UView.getX(btnView)
    val y = UView.getY(btnView)
    val onSelect: (Int) -> Unit = {
        i:Int ->
        when(i){
            0->{
                // Each choice starts from an empty input, and the typed text is prefixed with its
                // type.
                DiaUtils.showSimpleInput(App.getStringRes(R.string.run)+" E2","",{ td0, td1 -> listener("e2="+td0) })
            }
            1->{
                DiaUtils.showSimpleInput(App.getStringRes(R.string.run)+" JS","",{ td0, td1 -> listener("js="+td0) })
            }
            2->{
                DiaUtils.showSimpleInput(App.getStringRes(R.string.loadurl),"",{ td0, td1 -> listener("load="+td0) })
            }
            3->{
                DiaUtils.showSimpleInput(App.getStringRes(R.string.diaload),"",{ td0, td1 -> listener("dia="+td0) })
            }
            4->{
                // The button editor starts from an empty value here and reports the full nav
                // string to the same listener.
                App.runOnBrowserActivity(
                    EventButtonEditor("",listener)
                )
            }
        }
    }
    val list = ArrayList<IListItem>()
    // The order here must match the indexes 0 to 4 in onSelect.
    for (s in arrayOf(
        App.getStringRes(R.string.run)+" E2",
        App.getStringRes(R.string.run)+" JS",
        App.getStringRes(R.string.loadurl),
        App.getStringRes(R.string.diaload),
        App.getStringRes(R.string.extensions_event_change_button)
    )){
        list.add(IListItem(s))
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

/**
 * 编辑事件：在浏览器界面上打开 EventEditor；v 为空时为新建，完成时把结果交给 listener。
 */
fun showEventEditor(v: app.explorer.data.FileSummary?, listener: (fi: app.explorer.data.FileSummary) -> Unit) {
    App.runOnBrowserActivity(EventEditor(v, listener))
}

/**
 * Array positions are the indexes returned by EventEditor's picker.
 */
@JvmField
val eventNames = arrayOf("pageStart","pageKill","loadResoures","pageResume","pagePause","varChange")

fun getActionLabel(to:String):String{
    // An empty action gets an empty label and an unknown prefix gets "--"; "nav2##x##js=y" is
    // labelled as a button change, because "js=" is matched only at the start.
    return if(to == ""){
        ""
    }else if(to.startsWith("js=")){
        App.getStringRes(R.string.run)+" JS"
    }else if(to.startsWith("e2=")){
        App.getStringRes(R.string.run)+" E2"
    }else if(to.startsWith("load=")){
        App.getStringRes(R.string.loadurl)
    }else if(to.startsWith("dia=")){
        App.getStringRes(R.string.diaload)
    }else if(to.startsWith("nav")){
        App.getStringRes(R.string.extensions_event_change_button)
    }else{
        "--"
    }
}
