/*
 * Backs the module editor as an ItemStore over a QmEditorPage. The page's mainItem maps module
 * names to types (mou) and constant names to values (val). Each module's full content lives as
 * JSON at tmpPath + "mou/<name>.json". setSelected writes back the module shown in currentView
 * through putItem before opening a QmEditorMouView for the next name, and findItem reads those
 * files back with Gson.
 */
package cn.wellalix.page.qm

import android.view.Gravity
import app.list.model.ItemStore
import app.ui.FileUtils
import cn.wellalix.config.App
import cn.wellalix.exten.qm.edit.QmEditorMouView
import cn.wellalix.exten.qm.item.QmItemMainJson
import cn.wellalix.exten.qm.item.QmouItem
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.i.IListItem
import com.google.gson.Gson
import org.apache.commons.lang3.StringUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

//editor支持类
class EditerListener(
    private val editorPage: QmEditorPage
): ItemStore {
    /**
     * The key is the temp directory path. Module files are built from it by plain string
     * concatenation with "mou/<sign>.json".
     */
    override fun getKey(): String {
        return editorPage.tmpPath
    }

    override fun containsKey(sign: String): Boolean {
        // A module counts as present once its name is StringUtils key in mou, whatever type value it holds.
        return editorPage.mainItem.mou[sign]!=null
    }

    override fun getItem(): QmItemMainJson {
        return editorPage.mainItem
    }

    /**
     * refresh prompts for a new module name rather than reloading anything; only td0, the entered
     * name, is used.
     */
    override fun refresh() {
        DiaUtils.showSimpleInput("添加模块","模块名称"){ td0,td1 ->
            if( td0.isEmpty()){
                App.toast(App.getStringRes(R.string.notNullName))
                return@showSimpleInput
            }
            if(!containsKey(td0)) {
                // New modules start with type 0. The name goes into listMou before setSelected
                // because putItem only persists a module whose name appears in listMou.
                editorPage.mainItem.mou[td0] = 0
                editorPage.listMou.add(IListItem(td0))
                editorPage.listMou.refresh()
                setSelected(td0)
            }else{
                App.toast(App.getStringRes(R.string.不可重名))
            }
        }
    }

    /**
     * reload prompts for a constant name, then opens a second dialog for its value.
     */
    override fun reload() {
        DiaUtils.showSimpleInput("添加常量","常量名称"){ td0,td1 ->
            if( td0.isEmpty()){
                App.toast("常量标识不可为空")
                return@showSimpleInput
            }

            if( editorPage.mainItem.`val`[td0]==null){
                DiaUtils.showSimpleInput(App.getStringRes(R.string.value),""){ d0,d1 ->
                    editorPage.mainItem.`val`[td0]=d0
                    editorPage.mValList.add(IListItem(td0))
                }
            }else{
                App.toast(App.getStringRes(R.string.不可重名))
            }
        }
    }

    /**
     * Returns null when no file exists for sign. If reading fails, text stays null, and
     * Gson.fromJson on null yields null as well.
     */
    override fun findItem(sign: String): QmouItem? {
        val path = editorPage.tmpPath+"mou/${sign}.json"
        var exists = false
        try {
            exists = File(path).exists()
        } catch (e: Exception) {
        }
        return if( exists ){
            val json = Gson()
            var text: String? = null
            var readable = false
            try {
                readable = File(path).exists()
            } catch (e: Exception) {
            }
            if (readable) {
                try {
                    FileInputStream(File(path)).use { stream ->
                        val bytes = ByteArray(stream.available())
                        stream.read(bytes)
                        text = String(bytes, Charsets.UTF_8)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            json.fromJson( text , QmouItem::class.java )
        }else{
            null
        }
    }

    override fun setSelected(sign: String?) {
        //保存之前的mou
        (editorPage.currentView as? QmEditorMouView )?.let {
            putItem(
                it.mouSign,
                it.getItem()
            )
        }
        sign?.let { selected ->
            App.runOnCurrentActivity {
                // The activity from runOnCurrentActivity is the view's context, and the view is
                // handed this store.
                val view = QmEditorMouView(it, selected, this)
                editorPage.mContentFrame.removeAllViews()
                editorPage.currentView = view
                editorPage.mContentFrame.addView( view )
                editorPage.mDrawer.openDrawer(Gravity.LEFT)
            }
        }?:run {
            // A null sign clears the content area and leaves nothing selected; ImportMouCallback
            // relies on this to detach the open view.
            editorPage.mContentFrame.removeAllViews()
            editorPage.currentView = null
        }
    }

    override fun putItem(sign: String, item: QmouItem?) {
        //删除旧的mou
        FileUtils.deleteFile( editorPage.tmpPath + "mou/${sign}.json"  )

        //没有MouItem、标识为空或标识与原标识不同时移除原mou
        if(item==null||StringUtils.isBlank(item?.sign)
            ||sign!=item?.sign){
            // Example: putItem("a", item with sign "b") deletes a.json and drops "a" from mou,
            // then writes b.json only if listMou holds "b".
            editorPage.mainItem.mou.remove(sign)
        }

        item?.let {
            if(StringUtils.isEmpty( item?.sign ) ){
                return
            }
            // Persisting happens only for a sign already listed in listMou; otherwise the item is
            // discarded, with no mou entry and no file.
            editorPage.listMou.list.forEach {
                if (it.name == item.sign) {
                    // mou records the module's type under its sign, and the return after the first
                    // match ends the scan.
                    editorPage.mainItem.mou[item.sign] = item.type

                    val file = File( editorPage.tmpPath + "mou/${item.sign}.json" )
                    val json = Gson().toJson(item)
                    try {
                        // 获取文件的父目录
                        val parentDir = file.parent
                        val directory = File(parentDir)
                        if (!directory.exists()) {
                            // 如果目录不存在，创建目录
                            directory.mkdirs()
                        }
                        // 如果文件不存在，创建文件
                        if ( file.exists() || file.createNewFile()) {
                            FileOutputStream(file).use { outputStream ->
                                outputStream.write(json.toByteArray())
                                outputStream.flush()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    return
                }
            }
        }
    }

    override fun findAttr(sign: String): String? {
        // Looks up constants stored by reload; returns null for a name that was never added.
        return editorPage.mainItem.`val`[sign]
    }
}
