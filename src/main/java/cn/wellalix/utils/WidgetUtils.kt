/*
 * Helpers that open dialogs or actions through an activity handed over by App callbacks:
 * FanyiDialog with preset text, a DlnaDialog playing a named URL, a user agent chooser list and a
 * share intent.
 */
package cn.wellalix.utils

import cn.wellalix.R
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.UaSql
import cn.wellalix.dialog.DlnaDialog
import cn.wellalix.dialog.FanyiDialog
import cn.nr19.u.utils.Fun
import cn.nr19.u.view.list.i.IListItem
import androidx.appcompat.app.AppCompatActivity
import org.litepal.LitePal

object WidgetUtils {

    fun fanyi(text:String){
        val dia = FanyiDialog()
        dia.initialText = text
        App.uiThread {
            dia.showAllowingStateLoss(it.supportFragmentManager,"fanyi")
        }
    }

    fun dlna(name:String,url:String){
        App.un {
            DlnaDialog().apply {
                showAllowingStateLoss(it.supportFragmentManager,null)
            }.apply {
                playUrl(name,url)
            }
        }
    }

    /**
     * Builds the list with the default UA first as id 0, then one entry per stored UaSql row, then
     * a manager entry as id -1 with no value; entries whose msg equals AppInfo.selectedUa get the
     * select color.
     */
    fun a切换UA(){
        val list = ArrayList<IListItem>()
        list.add(IListItem(0,App.getString(R.string.name_default),AppInfo.webviewUa))

        LitePal.findAll(UaSql::class.java).forEach {
            list.add(IListItem(it.id.toInt(),it.name,it.value))
        }

        list.add(IListItem(-1,App.getString(R.string.manager)))

        list.forEach {
            if (it.msg == AppInfo.selectedUa){
                it.color = App.getColor(R.color.select)
            }else{
                it.color = App.getColor(R.color.text)
            }
        }

        DiaUtils.list(list){
            // the last entry opens the UA manager
            if (it == list.size - 1){
                Manager.loadUrl("dia:setup/ua")
            }else{
                // Any other index, including 0 for the default, stores that msg and reloads; with
                // two stored rows, index 3 opens the manager.
                list[it].apply {
                    AppInfo.selectedUa = msg
                    Manager.onReload()
                }
            }
        }

    }

    fun link(link:String){

    }

    fun share(){
        App.uiThread {
            Fun.share(it,null,"M浏览器：http://app.example")
        }
    }

}
