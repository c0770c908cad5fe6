/*
 * A page that lists the saved engines from the LitePal Engine table, lets the user drag rows to
 * reorder them, and offers menus to create, import, edit, share and delete engines. The
 * constructor inflates the layout and wires two menus: the top-right More menu and a per-row menu.
 * Each write either rebuilds the whole list through loadEngines or patches one row and then calls
 * saveEngineOrder. The on-screen row order is what fills the position column, and loadEngines
 * reads rows back sorted by that column, so the two must stay in step.
 */
package cn.wellalix.page.local

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.view.View
import android.widget.ImageView
import app.pages.local.BaseFramePage
import app.ui.StringUtils as StrUtils
import app.ui.UrlParser
import cn.wellalix.config.App
import cn.wellalix.config.item.ChildEng
import cn.wellalix.config.sql.Engine
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.ExtendUtils
import cn.wellalix.utils.KoulingUtils
import cn.wellalix.utils.Manager
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.ui.AppUtils2 as TextCheck
import org.litepal.LitePal

class EngineManagerLpage(context: Context) : BaseFramePage(context) {
    init {
        View.inflate(context, R.layout.lpage_engine_manager, this)
        findViewById<ImageView>(R.id.btnBack).setOnClickListener(
            BackClickListener
        )
        // The More button opens a small menu at the button's screen position, and the chosen index
        // selects a branch below in the same order as the string list: create, create multi,
        // import, get extensions, help.
        findViewById<ImageView>(R.id.btnMore).setOnClickListener{ v ->
            val x = UView.getX(v)
            val y = UView.getY(v)
            DiaUtils.redio_mini(arrayListOf<String>(
                App.getStringRes(R.string.创建网页引擎),
                App.getStringRes(R.string.engine_create_multi),
                App.getStringRes(R.string.importEngine),
                App.getStringRes(R.string.获取扩展),
                App.getStringRes(R.string.name_help)
            ), { type ->
                when(type){
                    0 -> {
                        // The dialog hands back name, url, en and post, and no engine is saved
                        // while the name or url is empty.
                        DiaUtils.input_engineurl(
                            App.getStringRes(R.string.创建网页引擎),
                            "",
                            "",
                            "",
                            ""
                        ) {
                                n, u, en, post ->
                            if (TextCheck.isEmptyText(n) || TextCheck.isEmptyText(u)) {
                                DiaUtils.showMessage(App.getStringRes(R.string.tipsValueNotNull))
                            } else {
                                //创建一个引擎
                                val e = Engine(n)
                                // The value has two stored shapes: if en and post are both empty
                                // it is the plain resolved URL, otherwise it is a JSON UrlClass.
                                // For example, post "q=%s" with empty en gives JSON, while empty
                                // en and post give a bare URL string; the edit branch later parses
                                // both shapes.
                                e.value = if (en.isEmpty() && post.isEmpty()) {
                                    //直接保存地址
                                    UrlParser.resolveUrl(u, null)
                                } else {
                                    val cb = ChildEng.UrlClass()
                                    cb.url = UrlParser.resolveUrl(u, null)
                                    cb.en = en
                                    cb.post = post
                                    GsonUtils.toJson(cb)
                                }
                                // Saving and then reloading puts the new row on screen, because
                                // loadEngines clears and rebuilds every row from the database.
                                e.save()
                                loadEngines()
                            }
                        }
                    }
                    1 -> {
                        // The same internal m:mso address also opens with ?sign=<id> when an
                        // aggregate engine is edited further below.
                        Manager.loadUrl("m:mso")
                    }
                    2 -> {
                        //导入引擎
                        val msg = App.getStringRes(R.string.engine_import)
                        val hit = App.getStringRes(R.string.import_input)


                        //取出剪切板文本
                        var copy = ""
                        // Only the text of the first clipboard item prefills the import box, and
                        // any failure while reading it leaves the box empty without stopping the
                        // dialog.
                        try {
                            val clipboardManager: ClipboardManager =
                                context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            val clipData: ClipData? = clipboardManager.primaryClip
                            if (clipData != null && clipData.itemCount > 0) {
                                val item: ClipData.Item = clipData.getItemAt(0)
                                if (item != null && item.text != null) {
                                    copy = item.text.toString()
                                }
                            }
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                        DiaUtils.showTextDialog(msg, hit, copy
                        ) { td0, _ ->
                            if (!TextCheck.isEmptyText(td0)) {
                                // installEngine reports -1 on failure, which gives an error toast;
                                // any other value counts as success and reloads the list.
                                ExtendUtils
                                    .installEngine(td0) { l ->
                                        if (l == -1L) {
                                            App.toast(App.getStringRes(R.string.err))
                                        } else {
                                            App.toast(App.getStringRes(R.string.complete))
                                            loadEngines()
                                        }
                                    }
                            }
                        }
                    }
                    3 -> {
                        Manager.loadUrl(App.getStringRes(R.string.getExt))
                    }
                    4 -> {
                        Manager.loadUrl(App.getStringRes(R.string.urlHelpEngine))
                    }
                }
            },null,120, x, y)
        }

        val listV: ListView = findViewById(R.id.listData)
        listV.initList(R.layout.item_engine_manager)
        //开启排序，排序后保存次序
        findViewById<ListView>(R.id.listData).enableTouchSort{
            saveEngineOrder()
        }
        //点击弹出操作菜单
        findViewById<ListView>(R.id.listData).nAdapter
            ?.setOnItemClickListener{ _, itemView, p ->
                val le = findViewById<ListView>(R.id.listData).getItem(p)
                if(le == null)return@setOnItemClickListener
                val e = LitePal.find<Engine>(Engine::class.java, le.id.toLong())
                if(e != null){
                    val x = findViewById<ListView>(R.id.listData).nDownX
                    val y = UView.getY(itemView)
                    DiaUtils.redio_mini(
                        arrayListOf<String>(
                            App.getStringRes(R.string.edit),
                            App.getStringRes(R.string.createSign),
                            App.getStringRes(R.string.createJson),
                            App.getStringRes(R.string.delete)
                        ), {
                                m->
                            when(m) {
                                //编辑引擎信息
                                0 -> {
                                    // bale separates the two kinds: a web engine (false) is edited
                                    // in place here, while an aggregate engine (true) is opened by
                                    // id at m:mso?sign=<id>.
                                    if (!e.bale) {
                                        var value = e.value
                                        var uc: ChildEng.UrlClass
                                        try {
                                            uc = GsonUtils.fromJson<ChildEng.UrlClass>(value, ChildEng.UrlClass::class.java)
                                        } catch (er: Exception) {
                                            uc = ChildEng.UrlClass()
                                            uc.url =
                                                StrUtils.substringBefore(value, "?post=") ?: value
                                            uc.post =
                                                StrUtils.substringAfter(value, "?post=") ?: ""
                                        }
                                        DiaUtils.input_engineurl(
                                            App.getStringRes(R.string.edit),
                                            e.name, uc.url, uc.en, uc.post
                                        ) { nn, uu, eenn, ppoosstt ->
                                            if (TextCheck.isEmptyText(nn) || TextCheck.isEmptyText(uu)) {
                                                DiaUtils.showMessage(
                                                    App.getStringRes(R.string.tipsValueNotNull)
                                                )
                                            } else {
                                                //直接更新即可
                                                le.name = nn
                                                // The list row and the database record are updated
                                                // together, so the screen matches without a reload;
                                                // le.t takes the same stored string as e.value.
                                                e.name = nn
                                                le.type = "u"
                                                if (eenn.isEmpty() && ppoosstt.isEmpty()) {
                                                    //直接保存地址
                                                    e.value = uu
                                                    le.t = uu
                                                } else {
                                                    val cb = ChildEng.UrlClass()
                                                    cb.url = uu
                                                    cb.en = eenn
                                                    cb.post = ppoosstt
                                                    le.t = GsonUtils.toJson(cb)
                                                    e.value = le.t!!
                                                }
                                                // refreshItem redraws only row p, and
                                                // saveEngineOrder then rewrites every position and
                                                // notifies Manager.
                                                e.save()
                                                findViewById<ListView>(R.id.listData)
                                                    .refreshItem(p)
                                                //保存一下引擎次序
                                                saveEngineOrder()
                                            }
                                        }
                                    } else {
                                        //是聚合引擎
                                        val mso = "m:mso?sign=" + le.id
                                        Manager.loadUrl(mso)
                                    }

                                }
                                //生成签名
                                1 -> {
                                    // true shares the engine wrapped as sign text built by
                                    // buildShareText, while false at the next branch shares its
                                    // raw JSON.
                                    confirmAndShare(e, true)
                                }
                                //生成JSON
                                2 -> {
                                    confirmAndShare(e, false)
                                }
                                //删除引擎
                                3 -> {
                                    val msg = App.getStringRes(R.string.tipsDelete)
                                    // Only the confirm button (index 0) deletes. It removes the
                                    // record by id, drops the row, and renumbers the remaining
                                    // rows so no gap is left in position.
                                    DiaUtils.text(null,
                                        msg,
                                        App.getStringRes(R.string.confirm),
                                        { index ->
                                            if (index == 0) {
                                                LitePal.delete(Engine::class.java, le.id.toLong())
                                                findViewById<ListView>(R.id.listData).removeItem(p)
                                                saveEngineOrder()
                                            }
                                        },
                                        App.getStringRes(R.string.cancel)
                                    )
                                }
                            }

                        },
                        null,
                        120, x,
                        y,
                    )
                }
            }
    }

    /**
     * A stateless singleton listener, so every back button it is attached to calls Manager.goBack.
     */
    object BackClickListener: View.OnClickListener{
        override fun onClick(view: View) {
            Manager.goBack()
        }
    }

    /**
     * Both hiding and recycling rebuild the list, so the rows match the database the next time the
     * page shows.
     */
    override fun onPageHide() {
        loadEngines()
    }

    override fun onPageRecycle() {
        loadEngines()
    }
    /*
        清理与再载入
     */
    fun loadEngines() {
        // The list is cleared first, because without this each reload would append a second copy
        // of every row.
        findViewById<ListView>(R.id.listData).clearList()

        // Only id, name, icon and bale are selected here, so these Engine objects carry no value;
        // callers that need it look the record up again by id.
        val es: List<Engine> = LitePal
            .order("position asc")
            .select("id", "name", "icon", "bale")
            .find(Engine::class.java)

        es.forEach{
            val le = ListItem()
            le.name = it.name
            le.id = it.id.toInt()
            // The subtitle labels each row from bale: aggregate engine when it is true, web engine
            // when it is false.
            le.msg = if(it.bale) "聚合引擎" else "网页引擎"
            findViewById<ListView>(R.id.listData).addItem(le)
        }

        Manager.upEngineList()
    }

    /*
        检测引擎是否支持分享，然后做出相应的提示
     */
    fun confirmAndShare(item: Engine, r: Boolean){
        // A web engine is shared at once. An aggregate engine has its value parsed as a ChildEng
        // list, and if any child has type "q" the user must confirm before sharing. If parsing
        // throws, an error message with the exception text is shown and nothing is shared.
        if(!item.bale){
            //是网页引擎时
            shareEngine(item, r)
        }else{

            //聚合引擎时，检测子引擎中是否引用了轻站引擎
            try {
                val children: ArrayList<ChildEng> = Gson()
                    .fromJson(item.value, object: TypeToken<List<ChildEng>>() {

                    }.type)

                for (it in children.iterator()) {
                    if (it.type == "q") {
                        DiaUtils.text(
                            null,
                            "该引擎中引用了轻站引擎，需要用户连同对应的轻站一起安装才可使用，是否继续。",
                            App.getStringRes(R.string.confirm),
                            { td1 ->
                                if (td1 == 0) {
                                    //准备生成
                                    shareEngine(item, r)
                                }
                            },
                            App.getStringRes(R.string.cancel)
                        )
                        // Returning here shows the warning at most once, even when several
                        // children have type "q", and skips the direct share below. That share
                        // runs only from the dialog, when the user picks index 0.
                        return
                    }
                }
                //是正常的网页引擎直接生成
                shareEngine(item, r)
            }catch (er: Exception){
                er.printStackTrace()
                DiaUtils.showMessage(
                    App.getStringRes(R.string.err) + "\n\n" + er.toString()
                )
            }
        }
    }

    /*
        本类中，没有管分享引擎是否合法的问题
        这里只管如何分享
     */
    fun shareEngine(item: Engine, r: Boolean) {
        // The work runs with the browser activity's context because the copy dialog needs it. When
        // r is true, the engine's name, a fixed two-character tag and its JSON are combined by
        // buildShareText.
        App.runOnBrowserActivity { context ->
            if(r){
                KoulingUtils.showCopyDialog(
                    context, KoulingUtils.buildShareText(
                        item.name,
                        "\u03C5\u0444",
                        item.toJson() ?: ""
                    )
                )
            }else{
                // A null toJson result is shown as an empty string instead of failing.
                KoulingUtils.showCopyDialog(context, item.toJson() ?: "")
            }
        }
    }

    /**
     * Positions are 1-based and follow display order, because pi is incremented before it is
     * stored. For example, rows A, B, C get positions 1, 2, 3. The method issues one update per
     * row.
     */
    fun saveEngineOrder() {
        //自动保存一下位置
        var pi = 0
        findViewById<ListView>(R.id.listData).list.forEach {
            pi++
            val v = ContentValues()
            v.put("position", pi)
            LitePal.update(Engine::class.java, v, it.id.toLong())
        }
        //更新引擎列表
        App.runOnBrowserActivity{
            Manager.upEngineList()
        }
    }
}
