/*
 * Edits an extension's start.json. The constructor loads the file into an ExtensionsConfigItem,
 * shows its four attributes as editable rows and its variables and events as lists, and wires up
 * the long-press menus and header buttons. Added variables and events go into nConfig's lists at
 * once. Attribute rows are copied back only when save() runs. save() then writes the whole config
 * as JSON to the same path and copies the name into the database row for this sign, so nothing
 * reaches the file until save() is called.
 */
package cn.wellalix.extensions.webextensions.editor

import android.content.ContentValues
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import app.ui.FileUtils
import app.ui.toInt
import butterknife.BindView
import butterknife.OnClick
import cn.wellalix.exten.webextensions.showEventEditor
import cn.wellalix.exten.webextensions.showVariableEditor
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.ExtensionsSql
import cn.wellalix.extensions.webextensions.item.ExtensionsConfigItem
import cn.wellalix.extensions.webextensions.item.ExtensionsVarItem
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.i.IListView
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import cn.wellalix.utils.DiaUtils
import cn.nr19.utils.android.UView
import com.google.gson.Gson
import plugin.app.feature.data.adapter.AttrAdapterHolder
import plugin.app.feature.data.adapter.TextAdapterHolder
import plugin.app.feature.data.adapter.VarAdapterHolder
import org.litepal.LitePal

class ExtensionStartJsonView : FrameLayout {

    @BindView(R.id.listVar)
    lateinit var listVar: IListView

    @BindView(R.id.listEvent)
    lateinit var listEvent: IListView

    @BindView(R.id.listAttr)
    lateinit var listAttr: EdListView

    fun getSIGN(): String? {
        return null
    }

    protected constructor() : super(null) {

    }

    /**
     * Folder name under the extensions path; save() also uses it as the key for the database
     * update.
     */
    private var nSign = ""
    /**
     * Parsed config; its vars and events lists are handed to the holders and filled by the add
     * callbacks.
     */
    private var nConfig = ExtensionsConfigItem()

    // 读取扩展的启动文件 start.json：属性可直接编辑，变量与事件列出
    constructor(ctx: Context, sign: String) : super(ctx) {
        // Views are assigned here with findViewById rather than through the annotations above.
        View.inflate(ctx, R.layout.extensions_start_json, this)
        listVar = findViewById(R.id.listVar)
        listEvent = findViewById(R.id.listEvent)
        listAttr = findViewById(R.id.listAttr)
        // Every header button goes to onClick, which picks the action by view id.
        for (id in intArrayOf(R.id.btnAttrHide, R.id.btnEventHide, R.id.btnEventAdd, R.id.btnVarAdd, R.id.btnVarHide))
            findViewById<View>(id).setOnClickListener { onClick(it) }
        nSign = sign
        // If Gson yields null, the default config from the field initializer is kept.
        nConfig = Gson().fromJson(FileUtils.read(AppInfo.extensionsPath + sign + "/start.json"), ExtensionsConfigItem::class.java) ?: nConfig
        listAttr.inin()
        // Row order is name, version, author, describe; save() reads rows 0 to 3 in that order, so
        // any added or reordered row must be matched there.
        listAttr.add(EdListItem(7, context.getString(R.string.name), nConfig.name))
        // Version is shown as text, e.g. 3 becomes "3", and save() turns it back into an Int.
        listAttr.add(EdListItem(7, context.getString(R.string.version), nConfig.version.toString()))
        listAttr.add(EdListItem(7, "作者", nConfig.author))
        listAttr.add(EdListItem(7, "介绍", nConfig.describe))
        listVar.inin(R.layout.extensions_start_json_item)
        nConfig.vars.forEach { listVar.add(IListItem(it.a, it.v, "")) }
        listEvent.inin(R.layout.extensions_start_json_item)
        nConfig.events.forEach { listEvent.add(IListItem(it.name, it.path, "")) }
        // 长按：属性可修改，变量与事件可修改或删除
        val attrHolder = AttrAdapterHolder(listAttr)
        // i is the pressed row; the menu handler keeps it for a later edit or delete.
        listAttr.nAdapter?.setOnItemLongClickListener { _, view, i ->
            DiaUtils.redio_mini(UView.getX(view), UView.getY(view), AttrPositionLambda(attrHolder, i), context.getString(R.string.edit)); true }
        // The holders get the same vars and events lists that save() serializes.
        val varHolder = VarAdapterHolder(listVar, nConfig.vars)
        listVar.nAdapter?.setOnItemLongClickListener { _, view, i ->
            DiaUtils.redio_mini(UView.getX(view), UView.getY(view), VarPositionLambda(varHolder, i), context.getString(R.string.edit), context.getString(R.string.delete)); true }
        val eventHolder = TextAdapterHolder(listEvent, nConfig.events)
        listEvent.nAdapter?.setOnItemLongClickListener { _, view, i ->
            DiaUtils.redio_mini(UView.getX(view), UView.getY(view), TextPositionLambda(eventHolder, i), context.getString(R.string.edit), context.getString(R.string.delete)); true }
    }

    // 把属性写回 start.json，扩展名称同步到数据库
    fun save() {
        // Only the attributes are read back from rows; vars and events already live in nConfig.
        nConfig.name = listAttr.getValueTd(0)
        nConfig.version = toInt(listAttr.getValueTd(1))
        nConfig.author = listAttr.getValueTd(2)
        nConfig.describe = listAttr.getValueTd(3)
        FileUtils.write(AppInfo.extensionsPath + nSign + "/start.json", Gson().toJson(nConfig))
        // Only the name column changes, for rows whose sign equals nSign.
        LitePal.updateAll(ExtensionsSql::class.java, ContentValues().apply { put("name", nConfig.name) }, "sign=?", nSign)
    }

    @OnClick(R.id.btnAttrHide, R.id.btnEventHide, R.id.btnEventAdd, R.id.btnVarAdd, R.id.btnVarHide)
    fun onClick(v: View) {
        val listView = when (v.id) {
            R.id.btnAttrHide -> listAttr
            R.id.btnEventAdd -> {
                // Add buttons return early, so no visibility toggle runs; the new event goes into
                // both nConfig and the visible list.
                return showEventEditor(null) { nConfig.events.add(it); listEvent.add(IListItem(it.name, it.path, "")) }
            }
            R.id.btnEventHide -> listEvent
            R.id.btnVarAdd -> {
                return showVariableEditor(null) {
                    // A fresh ExtensionsVarItem is filled from the editor's t, a and v before it
                    // is stored.
                    nConfig.vars.add(ExtensionsVarItem().apply { t = it.t; a = it.a; this.v = it.v })
                    listVar.add(IListItem(it.a, it.v, ""))
                }
            }
            R.id.btnVarHide -> listVar
            else -> return
        }
        // GONE becomes VISIBLE; any other state, INVISIBLE included, becomes GONE.
        if (listView.visibility == View.GONE) listView.visibility = View.VISIBLE else listView.visibility = View.GONE
    }

    companion object {
        const val DEFAULT_POSITION = 0
    }

}
