/*
 * Edits one script through six text fields that ButterKnife binds after the layout is inflated.
 * fillFields copies nItem into the fields, and save2 reads them back into a new ScriptItem that it
 * hands to ScriptUtils.saveScript, with the outcome shown as a toast. A script without a path
 * first gets one from its title, with a prompt before an existing file is replaced. save2 then
 * calls itself again so that the second pass does the saving. Button clicks lead to save, help or
 * back.
 */
package cn.wellalix.page.local

import android.content.Context
import android.view.View
import android.widget.EditText

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.item.ScriptItem
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.wellalix.utils.ScriptUtils
import cn.nr19.mbrowser.R

import app.pages.local.BaseFramePage
import app.ui.substringAfter
import app.ui.substringBefore

import java.io.File

import app.ui.AppUtils2

class ScriptErLpage(context: Context) : BaseFramePage(context) {
    @BindView(R.id.title)
    lateinit var mTitle: EditText

    @BindView(R.id.match)
    lateinit var mMatch: EditText

    @BindView(R.id.runat)
    lateinit var mRunat: EditText

    @BindView(R.id.code)
    lateinit var mCode: EditText

    @BindView(R.id.require)
    lateinit var mRequire: EditText

    @BindView(R.id.resource)
    lateinit var mResource: EditText

    /**
     * Script being edited; an empty path marks one that save2 must still assign a file to.
     */
    var nItem: ScriptItem

    init {
        inflate(context,R.layout.lpage_scripter,this)
        // Binding has to follow inflate, because the bound views exist only after the layout is
        // added.
        ButterKnife.bind(this,this)

        nItem = ScriptItem()
    }

    fun save2(){
        // A new script gets its file path from the title before it is saved
        if (nItem.path==""){
            if (mTitle.text.toString()==""){
                DiaUtils.showMessage(App.getStringRes(R.string.notNullName))
                return
            }
            // Example: title "demo" gives scriptPath + "demo.js". A "/" in the title becomes "%",
            // as in the file name saveScript writes.
            var path = AppInfo.scriptPath
            path += mTitle.text.toString().replace("/","%")+".js"
            var isExist : Boolean
            try {
                // If the existence check throws, it counts as no file, so the save goes ahead
                // without asking.
                isExist = File(path).exists()
            }catch (e : Exception){
                isExist = false
            }
            if (isExist){
                DiaUtils.text(App.getStringRes(R.string.tips_fileExists2Replace)) {
                    // 0: the confirm button
                    if (it == 0){
                        nItem.path = path
                        // The path is now set, so this second call skips the branch and saves.
                        save2()
                    }
                }
            }else{
                nItem.path = path
                save2()
            }
            // This pass never saves itself; if the replace prompt is declined, nothing is saved.
            return
        }
        // The saved item is built fresh from the fields, and only its path comes from nItem.
        val item = ScriptItem()
        item.path = nItem.path
        item.name = mTitle.text.toString()
        item.runat = mRunat.text.toString()

        item.match.clear()
        item.require.clear()
        item.resource.clear()

        val m = mMatch.text.toString()

        // Match lines are added untrimmed, unlike the require lines below.
        if (!AppUtils2.isEmpty(m)){
            for (i in m.split("\n")){
                if (!AppUtils2.isEmpty(i)){
                    item.match.add(i)
                }
            }
        }


        var r = mRequire.text.toString()
        for (i in r.split("\n")){
            if (!AppUtils2.isBlank(i)){
                item.require.add(i.trim())
            }
        }

        r = mResource.text.toString()
        for (i in r.split("\n")){
            if (!AppUtils2.isBlank(i)){
                // A line with no key or value, or with an empty one, is skipped; the value is
                // trimmed.
                val key = i.substringBefore(" ")?:continue
                val value = i.substringAfter(" ")?.trim()?:continue
                if (AppUtils2.isEmpty(key) || AppUtils2.isEmpty(value)){
                    continue
                }
                item.resource.put(key,value)
            }
        }

        item.code = mCode.text.toString()



        // The callback's flag picks the toast; nItem itself is left unchanged.
        ScriptUtils.saveScript(item){
            if (it){
                App.toast(App.getStringRes(R.string.saveComplete))
            }else{
                App.toast(App.getStringRes(R.string.tips_error))
            }
        }
    }

    @OnClick
    fun onClick(v: View){
        when(v.id){
            R.id.buttonSave -> save2()
            R.id.btnHelp -> {
                // After the help URL is loaded, the listener from the base page is notified if one
                // is set.
                Manager.loadUrl("https://www.help.example/41.html")
                onOpenPageListener?.invoke()
            }
            R.id.buttonBack -> Manager.back()
        }
    }

    /**
     * 将脚本item内容添加到展示器
     */
    fun fillFields(){
        mTitle.setText(nItem.name)

        var matchText = ""
        for (i in nItem.match){
            // Each line ends in a newline, so splitting in save2 gives a trailing empty line that
            // it drops.
            matchText = matchText + i + "\n"
        }
        mMatch.setText(matchText)

        mRunat.setText(nItem.runat)

        val require = StringBuilder()
        for (i in nItem.require){
            require.append(i).append("\n")
        }
        mRequire.setText(require)

        val resource = StringBuilder()
        for (i in nItem.resource.keys){
            // Key and value are joined by two spaces; save2 trims the value, so the extra space is
            // not kept.
            resource.append(i).append("  ").append(nItem.resource[i]).append("\n")
        }
        mResource.setText(resource)

        mCode.setText(nItem.code)

    }


}
