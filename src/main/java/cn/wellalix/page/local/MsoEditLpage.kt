/*
 * Edits one stored Engine record through two lists: an attribute list with name, version and
 * update URL rows, and an ordered child list whose rows are tagged "u", "n" or "q" and carry their
 * payload in t. Init loads the Engine by id, or a new Engine(""), into nItem and rebuilds the
 * child rows from the ChildEng JSON in nItem.value. The add menu, the row menus and the dialogs
 * add, rewrite, share or remove child rows in place. save() copies both lists back into nItem,
 * serializes the children in their displayed order into value and persists it; the run button
 * calls save() before it searches.
 */
package cn.wellalix.page.local

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import app.pages.local.BaseFramePage
import app.pages.local.MsoHelpClickListener
import app.pages.local.SortSelectedFirstListener
import app.ui.ids.ViewIds
import app.ui.AppUtils2
import app.ui.StringUtils as StrUtils
import cn.wellalix.activity.NrzActivity
import cn.wellalix.config.App
import cn.wellalix.config.item.ChildEng
import cn.wellalix.config.item.OItem
import cn.wellalix.config.sql.Engine
import cn.wellalix.config.sql.QmSql
import cn.wellalix.exten.nrz.NrzItem
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.KoulingUtils
import cn.wellalix.utils.Manager
import cn.wellalix.utils.QmManager
import cn.wellalix.utils.net.netbug.NetItem
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.litepal.LitePal
import java.util.regex.Pattern

/**
 * A page bound to one Engine row: defaultValue is the id passed to LitePal.find, and when no row
 * has that id a fresh Engine("") is edited instead and stored by the first save().
 */
@SuppressLint("ViewConstructor")
class MsoEditLpage(
    defaultValue: Int,
    context: Context
) : BaseFramePage(context) {

    /**
     * The Engine being edited; it is assigned inside the listAttr block further down in init, and
     * the button handlers registered before that only read it when clicked, after init has
     * finished.
     */
    lateinit var nItem: Engine

    init {
        // The layout is inflated into this page first, so every findViewById call in init and
        // save() resolves against its views.
        inflate(context, R.layout.lpage_engine_multi_edit, this)

        findViewById<ImageView>(ViewIds.btnSave).setOnClickListener { save() }
        // save() runs before the keyword dialog, so a new Engine already has a stored id when
        // nItem.id is narrowed with toInt() and handed to Manager.search.
        findViewById<ImageView>(ViewIds.btnRun).setOnClickListener {
            save()
            DiaUtils.showTextDialog(
                App.getStringRes(R.string.name_input_keyword),
                App.getStringRes(R.string.keyword),
                "我的"
            ) { td0, _ ->
                Manager.search(nItem.id.toInt(), td0)
            }
        }
        findViewById<ImageView>(ViewIds.btnMore).setOnClickListener {
            val x = UView.getX(it)
            val y = UView.getY(it)
            // The menu has a single entry, so the listener ignores the chosen index and always
            // opens the engine help URL.
            val listener: (Int) -> Unit = {
                Manager.loadUrl(App.getStringRes(R.string.urlHelpEngine))
            }
            DiaUtils.redio_mini(
                listener, x, y,
                App.getStringRes(R.string.name_help)
            )
        }
        // Add menu; its six indices map to the labels passed to redio_mini at the end of this
        // handler.
        findViewById<ImageView>(ViewIds.btnAddEngine).setOnClickListener { view ->
            val x = UView.getX(view)
            val y = UView.getY(view)
            // The menu@ label lets case 2 return from the whole listener when no QmSql row
            // qualifies.
            val listener: (Int) -> Unit = menu@{ `item_` ->
                when (`item_`) {
                    0 -> {
                        val name = App.getStringRes(R.string.创建网页引擎)
                        // The callback delivers name, url, en and postContent; an empty name or
                        // url only shows a message and adds nothing.
                        DiaUtils.input_engineurl(name, "", "", "", "") { name, url, en, postContent ->
                            if (AppUtils2.isEmpty(name) || AppUtils2.isEmpty(url)) {
                                DiaUtils.showMessage(App.getStringRes(R.string.tipsValueNotNull))
                            } else {
                                val ob = ListItem()
                                ob.name = name
                                ob.type = "u"
                                if (en.isEmpty() && postContent.isEmpty()) {
                                    ob.t = url
                                } else {
                                    val uc = ChildEng.UrlClass()
                                    uc.url = url
                                    uc.en = en
                                    uc.post = postContent
                                    ob.t = GsonUtils.toJson(uc)
                                }
                                ob.msg = url
                                findViewById<ListView>(ViewIds.listEngine).addItem(ob)
                            }
                        }
                    }
                    1 -> {
                        // Adds an "n" child built in NrzActivity; nothing is added unless the
                        // activity returns a result.
                        App.runOnBrowserActivity { bba ->
                            val i = Intent(bba, NrzActivity::class.java)
                            // NrzActivity answers with result code 13 and the item under "result"
                            bba.activityResultCallback = { requestCode, resultCode, data ->
                                if (data != null && resultCode == 13) {
                                    // Only a serialized NrzItem is accepted; the whole object is
                                    // stored as JSON in t and its name becomes the row name.
                                    val o = data.getSerializableExtra("result")
                                    if (o is NrzItem) {
                                        val ob = ListItem()
                                        ob.name = o.name
                                        ob.type = "n"
                                        ob.t = Gson().toJson(o)
                                        ob.msg = getString2(R.string.nrz_name)
                                        findViewById<ListView>(ViewIds.listEngine).addItem(ob)
                                    }
                                }
                            }
                            // The result callback is set before the activity starts; request code
                            // 13 is passed, but the callback only checks resultCode and non-null
                            // data.
                            bba.startActivityForResult(i, 13)
                        }
                    }
                    2 -> {
                        // Case 2 shows a checkable, sortable list of QmSql rows; confirming syncs
                        // the "q" children with the checked rows.
                        val dv = View.inflate(context, R.layout.lpage_engine_multi_add_qm, null)
                        val listView = dv.findViewById<ListView>(R.id.listView)
                        listView.initList(R.layout.item_check_block, 2)
                        listView.enableTouchSort()
                        // Toggling a checkbox writes isSelected back onto the row, because the
                        // Complete handler reads only isSelected.
                        listView.nAdapter?.onNCSListener = { isSelete, position ->
                            val ni = listView.getItem(position)
                            ni?.run { ni.isSelected = isSelete }
                        }
                        // Only QmSql rows with a non-empty searchMou are offered; when there are
                        // none, a message is shown and the dialog never opens.
                        val qmList = LitePal.where("searchMou != ''").find(QmSql::class.java)
                        if (qmList.size == 0) {
                            DiaUtils.showMessage("找不到可引用的轻站，请添加含有搜索模块的轻站后继续此操作。")
                            return@menu
                        }

                        for (index in qmList) {
                            val ni = ListItem(index.name)
                            ni.id = index.id.toInt()
                            // A row's sign is its key: it is stored in t and matched against the t
                            // of "q" children here, on Complete, and when a child is edited.
                            ni.t = index.sign
                            ni.name = index.name
                            // Rows whose sign already appears in a "q" child start checked, so
                            // confirming without changes leaves the child list as it is.
                            ni.isSelected = findViewById<ListView>(ViewIds.listEngine).getList()
                                .any { it.type == "q" && it.t == index.sign }
                            listView.addItem(ni)
                        }
                        dv.findViewById<View>(R.id.btnHelp)
                            .setOnClickListener(MsoHelpClickListener.instance)
                        dv.findViewById<View>(R.id.btnTouchSort)
                            .setOnClickListener(SortSelectedFirstListener(listView))

                        DiaUtils.newView(dv) { dia: Dialog, ctx: Activity ->
                            dv.findViewById<View>(R.id.btnCancel)
                                .setOnClickListener { dia.dismiss() }
                            // Complete first appends a "q" child for each checked sign not yet
                            // present, then removes the "q" children whose row was unchecked.
                            dv.findViewById<View>(R.id.btnComplete).setOnClickListener {
                                dia.dismiss()
                                for (ni in listView.getList()) {
                                    if (!ni.isSelected) continue
                                    // add is true when a "q" child with this sign already exists,
                                    // so each sign is added at most once.
                                    var add = false
                                    for (ni2 in findViewById<ListView>(ViewIds.listEngine).getList()) {
                                        if (ni2.type == "q" && ni2.t == ni.t) {
                                            add = true
                                            break
                                        }
                                    }
                                    if (!add) {
                                        val ob = ListItem()
                                        ob.type = "q"
                                        ob.t = ni.t
                                        ob.name = ni.name
                                        ob.msg = getString2(R.string.qm)
                                        findViewById<ListView>(ViewIds.listEngine).addItem(ob)
                                    }
                                }
                                // drop engines of light sites that were deselected in the dialog
                                var listId = 0
                                // A while loop with a manual index is used because removeItem
                                // shifts later rows down. For example, with children [q:A, u, q:B]
                                // and A unchecked, A is removed at index 0, listId stays 0, and
                                // the "u" row that moved to index 0 is checked next.
                                while (findViewById<ListView>(ViewIds.listEngine).getList().size > listId) {

                                    val ni = findViewById<ListView>(ViewIds.listEngine).getList()[listId]
                                    if (ni.type == "q") {
                                        var isExits = false
                                        for (dni in listView.getList()) {
                                            if (dni.t == ni.t) {
                                                // A child is removed only when a dialog row with its
                                                // sign is unchecked; a "q" child whose sign is not
                                                // among the dialog rows is kept.
                                                if (!dni.isSelected) {
                                                    isExits = true
                                                    break
                                                }
                                            }
                                        }
                                        if (isExits) {
                                            findViewById<ListView>(ViewIds.listEngine).removeItem(listId)
                                            continue
                                        }
                                    }

                                    listId++
                                }
                            }
                        }
                    }
                    3 -> {
                        // Case 3 takes one "name##url" entry per line and adds each one as a plain
                        // "u" child, with t and msg both set to the URL.
                        val listener: (String, String) -> Unit = multi@{ td0, td1 ->
                            if (td0.isEmpty()) return@multi
                            // Input with no "##" anywhere is ignored as a whole, without any
                            // message.
                            if (!td0.contains("##")) return@multi
                            // The text is split into lines; a line where StrUtils.before or after
                            // returns null is skipped with continue, and the other lines are still
                            // processed.
                            val lists: MutableList<String> = (td0 + "\n").split("\n") as MutableList<String>
                            for (item in lists) {
                                val name = StrUtils.before(item, "##") ?: continue
                                val url = StrUtils.after(item, "##") ?: continue
                                val li = ListItem()
                                li.name = name
                                li.type = "u"
                                li.t = url
                                li.msg = url
                                findViewById<ListView>(ViewIds.listEngine).addItem(li)
                            }
                        }
                        DiaUtils.showSimpleInput(
                            App.getStringRes(R.string.engine_add_url_multi), "name##url 多条换行", listener
                        )
                    }
                    4 -> {
                        // Case 4 tries four formats in turn and stops at the first that adds a
                        // row: key=value text, a ChildEng JSON object, an NrzItem JSON object, and
                        // a JSON array of NrzItem. Only the last attempt shows an error when it
                        // fails.
                        val listener: (String, String) -> Unit = listener_@{ td0, _ ->

                            try {
                                // The pattern is found when some line consists of optional spaces
                                // and then a key of word characters, optionally prefixed by #,
                                // followed by = and a value. For example, "#name=Foo" matches,
                                // while a JSON object with no such line does not.
                                val rType = "(^|\\n)+ *(#?\\w+= *.+)+"
                                val matched = if (td0 == rType) {
                                    true
                                } else {
                                    try {
                                        Pattern.compile(rType, Pattern.CASE_INSENSITIVE).matcher(td0).find()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        false
                                    }
                                }
                                if (matched) {

                                    // key=value lines: #name, #type, #net and #netPost set fields, other keys become variables
                                    val ni = NrzItem()
                                    // net is created up front, so the #net and #netPost lines have
                                    // an object to write into.
                                    ni.net = NetItem()
                                    for (index in td0.split("\n")) {
                                        val item = index.trim()
                                        // Lines without "=" are skipped; keys and values are
                                        // trimmed before use.
                                        val k = StrUtils.before(item, "=") ?: continue
                                        val v = StrUtils.after(item, "=") ?: continue
                                        val eq = k.trim()
                                        val eqv = v.trim()
                                        // For #type, "list" sets type 0 and "video" sets type 2;
                                        // any other value leaves type unchanged. Unknown # keys
                                        // are ignored.
                                        if (eq.startsWith("#")) {
                                            when (eq.substring(1)) {
                                                "name" -> ni.name = eqv
                                                "type" -> {
                                                    when (eqv) {
                                                        "list" -> ni.type = 0
                                                        "video" -> ni.type = 2
                                                    }
                                                }
                                                "net" -> ni.net?.url = eqv
                                                "netPost" -> ni.net?.post = eqv
                                            }
                                        } else {
                                            ni.vars.add(OItem(eq, eqv))
                                        }
                                    }
                                    // Only text with more than two variables becomes a child. For
                                    // example, "#name=A\nk1=1\nk2=2" yields two variables, adds
                                    // nothing, and falls through to the JSON attempts.
                                    if (ni.vars.size > 2) {
                                        val ob = ListItem()
                                        ob.name = ni.name
                                        ob.type = "n"
                                        ob.t = Gson().toJson(ni)
                                        ob.msg = getString2(R.string.nrz_name)
                                        findViewById<ListView>(ViewIds.listEngine).addItem(ob)
                                        return@listener_
                                    }
                                }
                            } catch (e: Exception) {}
                            try {
                                val x = Gson().fromJson(td0, ChildEng::class.java)
                                // A ChildEng is accepted only with type "u", "n" or "q"; its data
                                // goes into t unchanged, and msg follows the same rule the loader
                                // uses.
                                if (x != null && (x.type == "u" || x.type == "n" || x.type == "q")) {
                                    val ob = ListItem()
                                    ob.name = x.name
                                    ob.type = x.type
                                    ob.t = x.data
                                    ob.msg = when (x.type) {
                                        "u" -> x.data
                                        "n" -> getString2(R.string.nrz_name)
                                        "q" -> getString2(R.string.qm)
                                        else -> ""
                                    }
                                    findViewById<ListView>(ViewIds.listEngine).addItem(ob)
                                    return@listener_
                                }
                            } catch (e: Exception) {}

                            try {
                                // For an NrzItem the pasted text itself is stored in t, not a
                                // re-serialized copy.
                                val x = Gson().fromJson(td0, NrzItem::class.java)
                                if (x != null) {
                                    val ob = ListItem()
                                    ob.name = x.name
                                    ob.type = "n"
                                    ob.t = td0
                                    ob.msg = getString2(R.string.nrz_name)
                                    findViewById<ListView>(ViewIds.listEngine).addItem(ob)
                                    return@listener_
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            try {
                                // This last attempt reads a JSON array of NrzItem and adds one "n"
                                // child per element; a parse failure shows the generic error
                                // message.
                                val x: List<NrzItem> = Gson().fromJson(td0, object : TypeToken<List<NrzItem>>() {}.type)
                                for (index in x) {
                                    val ob = ListItem()
                                    ob.name = index.name
                                    ob.type = "n"
                                    ob.t = Gson().toJson(index)
                                    ob.msg = getString2(R.string.nrz_name)
                                    findViewById<ListView>(ViewIds.listEngine).addItem(ob)
                                }
                            } catch (e: Exception) {
                                DiaUtils.showMessage(App.getStringRes(R.string.err))
                            }
                        }
                        DiaUtils.showSimpleInput(
                            App.getStringRes(R.string.engine_add_nrz_multi), getString2(R.string.value), listener
                        )
                    }
                    5 -> {
                        // Same help URL as the btnMore menu.
                        Manager.loadUrl(App.getStringRes(R.string.urlHelpEngine))
                    }
                }
            }
            // Indices 0 to 5 in the when above follow these labels in order.
            DiaUtils.redio_mini(
                listener, x, y,
                App.getStringRes(R.string.engine_add_url),
                App.getStringRes(R.string.engine_add_nrz),
                App.getStringRes(R.string.engine_add_qm),
                App.getStringRes(R.string.engine_add_url_multi),
                App.getStringRes(R.string.engine_add_nrz_multi),
                App.getStringRes(R.string.engine_help)
            )
        }
        findViewById<EdListView>(ViewIds.listAttr).run {
            // The three rows are added in a fixed order (0 name, 1 version, 2 update URL); save()
            // reads getValue(0..2) and the click handler switches on position, all in that same
            // order.
            nItem = (LitePal.find(Engine::class.java, defaultValue.toLong()) ?: Engine(""))
            addItem(EdListItem(0, App.getStringRes(R.string.name), nItem.name))
            addItem(EdListItem(0, App.getStringRes(R.string.version), nItem.version.toString()))
            addItem(EdListItem(0, App.getStringRes(R.string.updateUrl), nItem.update))
            nAdapter?.run {
                // Each row opens its own editor; the new value only goes into the row through
                // setValue, and nItem changes only when save() runs.
                setOnItemClickListener { _, view, position ->
                    val ob = itemList[position]
                    if (ob != null)
                    when (position) {
                        0 -> {
                            DiaUtils.showTextDialog(
                                App.getStringRes(R.string.name),
                                App.getStringRes(R.string.name),
                                ob.value
                            ) { td0, td1 ->
                                // An empty name, or a changed name any stored Engine already has, is
                                // rejected with a message and the row keeps its old value.
                                if (AppUtils2.isEmpty(td0) || td0 != ob.value && LitePal.where("name=?", td0).count(Engine::class.java) != 0) {
                                    DiaUtils.showMessage(App.getStringRes(R.string.不可重名))
                                    return@showTextDialog
                                }
                                setValue(position, td0)
                            }
                        }

                        1 -> {
                            // The version arrives as text from a number input and is converted
                            // with StrUtils.toInt only in save().
                            DiaUtils.showNumberInput(App.getStringRes(R.string.version),
                                App.getStringRes(R.string.version)
                            ) { td0, td1 ->
                                setValue(position, td0)
                            }
                        }

                        2 -> {
                            DiaUtils.showTextDialog(
                                App.getStringRes(R.string.updateUrl), App.getStringRes(R.string.url),
                                ob.value
                            ) { td0, td1 ->
                                setValue(position, td0)
                            }
                        }
                    }
                }
            }
        }
        findViewById<ListView>(ViewIds.listEngine).run {
            // The child list keeps rows in the order shown, and touch sorting changes that order;
            // save() writes the children in this order.
            initList(R.layout.item_engine_child)
            enableTouchSort {}
            nAdapter?.run {
                setOnItemClickListener { _, view, i ->
                    val ob = findViewById<ListView>(ViewIds.listEngine).getItem(i)
                    if (ob == null) return@setOnItemClickListener
                    // The popup is placed at the list's last touch-down x and the tapped row's y.
                    val x = findViewById<ListView>(ViewIds.listEngine).nDownX
                    val y = UView.getY(view)
                    // Indices 0, 1 and 2 follow the labels edit, share and delete passed to
                    // redio_mini below.
                    val listener: (Int) -> Unit = {
                        when (it) {
                            0 -> {

                                // A "u" child's t is read as UrlClass JSON; if parsing throws, t
                                // is treated as a plain URL and split on "?post=" into url and
                                // post, with the whole text kept as the url when the marker is
                                // missing.
                                if (ob.type == "u") {
                                    val url = ob.t ?: ""

                                    var uc: ChildEng.UrlClass
                                    try {
                                        uc = GsonUtils.fromJson(url, ChildEng.UrlClass::class.java)
                                    } catch (e: Exception) {
                                        uc = ChildEng.UrlClass()
                                        uc.url = StrUtils.before(url, "?post=") ?: url
                                        uc.post = StrUtils.after(url, "?post=") ?: ""
                                    }
                                    // dl rewrites this row in place with the same storage rule as
                                    // adding a URL, then refreshes only row i.
                                    val dl =
                                        { name: String, url: String, en: String, postContent: String ->
                                            if (AppUtils2.isEmpty(name) || AppUtils2.isEmpty(url)) {
                                                DiaUtils.showMessage(App.getStringRes(R.string.tipsValueNotNull))
                                            } else {
                                                ob.name = name
                                                ob.type = "u"
                                                if (en.isEmpty() && postContent.isEmpty()) {
                                                    ob.t = url
                                                } else {
                                                    val uc = ChildEng.UrlClass()
                                                    uc.url = url
                                                    uc.en = en
                                                    uc.post = postContent
                                                    ob.t = GsonUtils.toJson(uc)
                                                }
                                                ob.msg = url
                                                findViewById<ListView>(ViewIds.listEngine).refreshItem(i)
                                            }
                                        }

                                    DiaUtils.input_engineurl(
                                        App.getStringRes(R.string.创建网页引擎),
                                        ob.name,
                                        uc.url,
                                        uc.en,
                                        uc.post,
                                        dl
                                    )
                                } else
                                    if (ob.type == "q") {
                                    // A "q" child is resolved by its sign; if no QmSql row has
                                    // that sign, only a message is shown.
                                    val qm = LitePal.where("sign=?", ob.t).findFirst(QmSql::class.java)
                                    if (qm == null) {
                                        DiaUtils.showMessage(App.getStringRes(R.string.qm_buzaile))
                                    } else {
                                        QmManager.loadEditor(qm.id, qm.sign)
                                    }
                                } else {
                                    // Every type other than "u" and "q" is opened in NrzActivity,
                                    // with the current t passed as itemJson; a valid result
                                    // replaces the row's name and t.
                                    App.runOnBrowserActivity { bba ->
                                        val intent = Intent(bba, NrzActivity::class.java)
                                        intent.putExtra("itemJson", ob.t)
                                        bba.activityResultCallback = { requestCode, resultCode, data ->
                                            if (data != null && resultCode == 13) {
                                                val o = data.getSerializableExtra("result")
                                                if (o is NrzItem) {
                                                    ob.name = o.name
                                                    ob.type = "n"
                                                    ob.t = Gson().toJson(o)
                                                    findViewById<ListView>(ViewIds.listEngine).refreshItem(i)
                                                }
                                            }
                                        }
                                        bba.startActivityForResult(intent, 13)
                                    }
                                }
                            }

                            // The row is removed only when the confirm dialog reports index 0.
                            2 -> {
                                val name = App.getStringRes(R.string.tipsDelete)
                                DiaUtils.text(name) { which ->
                                    if (which == 0) findViewById<ListView>(ViewIds.listEngine).removeItem(i)
                                }
                            }
                            1 -> {
                                // Sharing builds the same ChildEng shape that save() writes, and
                                // case 4 of the add menu accepts that shape back as a child.
                                val uc = ChildEng()
                                uc.name = ob.name
                                uc.type = ob.type ?: ""
                                uc.data = ob.t ?: ""
                                val txt = Gson().toJson(uc)
                                KoulingUtils.showCopyDialog(context, txt)
                            }
                        }
                    }
                    DiaUtils.redio_mini(
                        listener, x, y,
                        App.getStringRes(R.string.edit),
                        App.getStringRes(R.string.share),
                        App.getStringRes(R.string.delete)
                    )
                }
            }
            // Rebuilds the child rows from the stored JSON; a blank value leaves the list empty.
            if (nItem.value != "") {
                try {
                    val j = Gson()
                    val list: List<ChildEng> = j.fromJson(nItem.value, object : TypeToken<List<ChildEng>>() {}.type)
                    for (index in list) {
                        val ob = ListItem()
                        ob.name = index.name
                        ob.t = index.data
                        ob.type = index.type
                        // msg is derived per type and never stored: a "u" row shows its decoded
                        // URL. A row of any other type is skipped by continue, so it is not shown
                        // and the next save() drops it.
                        ob.msg = when (ob.type) {
                            "u" -> {
                                val url = ob.t ?: ""
                                var uc: ChildEng.UrlClass
                                try {
                                    uc = GsonUtils.fromJson(url, ChildEng.UrlClass::class.java)
                                } catch (e: Exception) {
                                    uc = ChildEng.UrlClass()
                                    uc.url = StrUtils.before(url, "?post=") ?: url
                                    uc.post = StrUtils.after(url, "?post=") ?: ""
                                }
                                // Shows only the URL part, so a UrlClass entry and a legacy
                                // "?post=" string both display their bare URL.
                                uc.url ?: ""
                            }
                            "n" -> getString2(R.string.nrz_name)
                            "q" -> getString2(R.string.qm)
                            else -> continue
                        }
                        findViewById<ListView>(ViewIds.listEngine).addItem(ob)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    DiaUtils.showMessage(e.toString())
                }
            }
        }
    }

    /**
     * Copies both lists back into nItem and persists it, then shows a toast and calls
     * Manager.upEngineList.
     */
    fun save() {
        nItem.name = findViewById<EdListView>(ViewIds.listAttr).getValue(0) ?: ""
        // StrUtils.toInt converts the version row text, so the stored version is whatever that
        // method returns for the row's text.
        nItem.version = StrUtils.toInt(findViewById<EdListView>(ViewIds.listAttr).getValue(1))
        nItem.update = findViewById<EdListView>(ViewIds.listAttr).getValue(2) ?: ""
        nItem.bale = true
        // Each child keeps only type, t (saved as data) and name; msg is rebuilt from the type and
        // data when the page is next loaded.
        val list: MutableList<ChildEng> = mutableListOf()
        for (index in findViewById<ListView>(ViewIds.listEngine).getList()) {
            val eng = ChildEng()
            eng.type = index.type ?: ""
            eng.data = index.t ?: ""
            eng.name = index.name
            list.add(eng)
        }
        nItem.value = Gson().toJson(list)
        nItem.save()
        App.toast(App.getStringRes(R.string.saveComplete))
        Manager.upEngineList()
    }
}
