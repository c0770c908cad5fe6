/*
 * Edits one card record: onCreate loads it by id (or starts a new one) and fills an attribute list
 * with its name, type, style and hide-title flag, then shows a lower panel chosen by type. For
 * type 0 the panel is a sortable list of title/URL/image entries, which saveCard writes back into
 * value as JSON before saving. Changing the type clears value and rebuilds the panel through
 * showViewByType. Type 1 shows a separate frame, and its value comes back from NrzActivity through
 * onActivityResult. The back button saves, then finish hands the record id back to the caller.
 */
package cn.wellalix.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnLongClick

import cn.wellalix.config.App
import cn.wellalix.config.item.OItem2
import cn.wellalix.config.sql.CardSql
import cn.wellalix.config.sql.QmSql
import cn.wellalix.exten.nrz.NrzItem
import cn.wellalix.utils.DiaUtils
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

import app.ui.StringUtils
import app.ui.UrlParser

import com.google.gson.Gson

import app.ui.AppUtils2

import androidx.appcompat.app.AppCompatActivity

import org.litepal.LitePal

import com.gyf.immersionbar.ImmersionBar

@SuppressLint("NonConstantResourceId")
class CardEditActivity : AppCompatActivity() {
    companion object {
        @JvmStatic
        fun launch(ctx: Activity, catalogName: String, itemId: Long) {
            val intent = Intent(ctx, CardEditActivity::class.java)
            intent.putExtra("catalogName", catalogName)
            intent.putExtra("itemId", itemId)
            ctx.startActivityForResult(intent, 1001)
        }
    }



    @BindView(R.id.frameBnr)
    lateinit var frameBnr: View
    @BindView(R.id.listAttr)
    lateinit var listAttr: EdListView

    @BindView(R.id.listValue)
    lateinit var listValue: ListView
    @BindView(R.id.frameValue)
    lateinit var frameValue: View

    /**
     * The position in this list is the stored cardSql.type, so the lookup typeNames[cardSql.type]
     * in onCreate needs a type in 0..2.
     */
    val typeNames = arrayListOf<String>(
        App.getStringRes(R.string.自定义),
        App.getStringRes(R.string.虫子),
        App.getStringRes(R.string.最近访问)
    )
    /**
     * The position in this list is the stored cardSql.style, so the lookup
     * styleNames[cardSql.style] needs a style in 0..3.
     */
    val styleNames = arrayListOf<String>(
        App.getStringRes(R.string.卡片),
        App.getStringRes(R.string.标签),
        App.getStringRes(R.string.幻灯片),
        App.getStringRes(R.string.单列标签)
    )


    /**
     * Replaced in onCreate when an existing id loads; otherwise this blank record gets its first
     * database row on the first saveCard.
     */
    var cardSql = CardSql()

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_edit)
        // Also set in onResume, so it points at this screen again after another activity returns.
        App.currentActivity = this

        // status bar and navigation bar follow the background colour
        val isLightMode = AppUtils2.isLightMode(App.getColor(R.color.back))
        val statusBar = ImmersionBar.with(this)
        // Dark status bar text and navigation icons are used only when the background colour
        // counts as light.
        statusBar.statusBarDarkFont(isLightMode, 0.2f)
        statusBar.navigationBarDarkIcon(isLightMode, 0.2f)
        statusBar.fitsSystemWindows(false)
        statusBar.statusBarColorInt(getColor(R.color.back))
        statusBar.init()



        ButterKnife.bind(this)


        // A missing extra reads as 0, which takes the new-card path.
        val itemId = intent.getLongExtra("itemId",0)
        if(itemId!=0L) {
            // An id with no matching row falls back to a blank record instead of null.
            cardSql = LitePal.find(CardSql::class.java, itemId)?:CardSql()
        }
        // Overwritten on every open, so opening an existing card with a different catalogName
        // moves it there once saved; a missing extra gives "".
        cardSql.catalogName = intent.getStringExtra("catalogName")?:""



        // The order of these four rows is fixed, because the click and switch handlers below pick
        // their action by position 0..3.
        listAttr.addItem(
            EdListItem(0,App.getStringRes(R.string.name),cardSql.name)
        )
        listAttr.addItem(
            EdListItem(0,App.getStringRes(R.string.type),typeNames[cardSql.type])
        )
        listAttr.addItem(
            EdListItem(0,App.getStringRes(R.string.style),styleNames[cardSql.style])
        )
        // Row kind 2 differs from the kind 0 text rows above; its value is the string "true" or
        // "false" built from hideName == 1.
        listAttr.addItem(
            EdListItem(2,App.getStringRes(R.string.隐藏标题),(cardSql.hideName==1).toString())
        )

        // row 3 is the "hide title" switch
        listAttr.nAdapter?.onSwitchChanged = { isCheck, position ->
            if( position == 3) {
                // Stored as 1 or 0; the row's value string is updated as well so the row matches
                // the record when it is redrawn.
                cardSql.hideName = if (isCheck) 1 else 0
                listAttr.items[position].value = isCheck.toString()
            }
        }

        // Positions 0..2 open editors here; position 3 has no case because the switch callback
        // above handles it.
        listAttr.nAdapter?.setOnItemClickListener { adapter, view, position ->
            val item = listAttr.items[position]
            when(position){
                0 -> {
                    // An empty name is refused with a message, and the record keeps its previous
                    // name.
                    DiaUtils.showTextDialog(
                        App.getStringRes(R.string.name),
                        App.getStringRes(R.string.name),
                        cardSql.name
                    ) { td0, td1 ->
                        if(td0.isEmpty()){
                            DiaUtils.showMessage(
                                App.getStringRes(R.string.tipsValueNotNull)
                            )
                        }else{
                            cardSql.name = td0
                            listAttr.updateValue(position,td0)
                            listAttr.notifyItem(position)
                        }
                    }
                }
                1 -> {
                    // The popup opens at the touch x and the tapped row's y.
                    val downX = listAttr.nDownPositionX
                    val downY = UView.getY(view)
                    val names = ArrayList<IListItem>()
                    for (type in typeNames) names.add(IListItem(type))
                    DiaUtils.redio_mini(
                        names,
                        { id: Int ->
                            if(id!=cardSql.type) {
                                listAttr.updateValue(position, typeNames[id])
                                cardSql.type = id
                                listAttr.notifyItem(position)

                                // The old value belongs to the previous type's format, so it is
                                // cleared and the panel rebuilt; switching to type 0 therefore
                                // starts with an empty entry list.
                                cardSql.value = ""
                                showViewByType(cardSql.type)
                            }
                        },
                        x = downX,
                        y = downY
                    )
                }
                2 -> {
                    val downX = listAttr.nDownPositionX
                    val downY = UView.getY(view)
                    val names = ArrayList<IListItem>()
                    for (type in styleNames) names.add(IListItem(type))
                    // Style is applied even when unchanged, and it does not reset value, since
                    // saveCard stores value by type only.
                    DiaUtils.redio_mini(
                        names,
                        { id: Int ->
                            listAttr.updateValue(position, styleNames[id])
                            cardSql.style = id
                            listAttr.notifyItem(position)
                        },
                        x = downX,
                        y = downY
                    )
                }
            }
        }

        // Entries can be dragged into a new order, and saveCard writes them in the order of
        // listValue.list.
        listValue.initList(R.layout.card_edit_value_item)
        listValue.enableTouchSort(null)
        listValue.nAdapter?.setOnItemClickListener{ adapter, view, position ->
            val downX = listValue.nDownX
            val downY = UView.getY(view)
            val names = arrayListOf(
                IListItem(App.getStringRes(R.string.edit)),
                IListItem(App.getStringRes(R.string.delete))
            )
            // The entry is fetched only when Edit or Delete is picked; if no item is returned for
            // that position, nothing happens.
            DiaUtils.redio_mini(names,{ id: Int ->
                val item = listValue.getItem(position)?: return@redio_mini
                when(id){
                    0 ->{
                        DiaUtils.input(
                            n1 = App.getStringRes(R.string.edit),
                            v2 = App.getStringRes(R.string.title),
                            v3 = App.getStringRes(R.string.url),
                            th1 = item.name,
                            th3 = item.url,
                            nameTh4 = "图片（仅幻灯样式设置）",
                            th4 = item.img,
                            ok = App.getStringRes(R.string.edit),
                            cancel = App.getStringRes(R.string.cancel),
                        ) { td0, td1, td2 ->
                            if (AppUtils2.isEmpty(td1)) {
                                DiaUtils.showMessage(
                                    App.getStringRes(R.string.tipsValueNotNull)
                                )
                            } else {
                                item.name = td0
                                // Input without ":" is treated as having no scheme and goes
                                // through UrlParser.resolveUrl with no base; input such as
                                // "qm:abc" is kept as typed.
                                item.url =
                                    if(!td1.contains(":"))  UrlParser.resolveUrl(td1, null)
                                    else             td1
                                // msg copies the final url, or "" when resolution gives null.
                                item.msg = item.url ?: ""
                                item.img = td2
                                listValue.refreshItem(position)
                            }
                        }
                    }
                    1 ->{
                        // Only choice 0 of the confirm dialog deletes the entry.
                        DiaUtils.text(App.getStringRes(R.string.tipsDelete)) { i ->
                            if(i == 0){
                                listValue.removeItem(position)
                            }
                        }
                    }
                }
            },x = downX,y = downY)
        }

        // Fills the lower panel for the type the record was loaded with.
        showViewByType(cardSql.type)
    }

    override fun onResume() {
        super.onResume()
        App.currentActivity = this
    }

    @OnClick(R.id.btnBack,R.id.btnEditNrz,R.id.btnSave,R.id.btnAddValue,R.id.btnMore)
    fun onClick(v: View) {
        when(v.id){
            // Saving before finish means leaving through this button keeps all edits.
            R.id.btnBack -> { saveCard(); finish() }
            R.id.btnEditNrz -> {
                // Type codes 0 and 7 go into an ArrayList<Int> because the extra needs an integer
                // list; the current value is sent as itemJson so the editor starts from it.
                val types = intArrayOf(0, 7)
                val typeList = ArrayList<Int>()
                for (type in types) typeList.add(type)
                val intent = Intent(this, NrzActivity::class.java)
                intent.putExtra("itemJson", cardSql.value)
                intent.putIntegerArrayListExtra("types", typeList)
                // The reply is matched in onActivityResult by result code 13, not by this request
                // code.
                startActivityForResult(intent, 13)
            }
            R.id.btnSave -> {
                saveCard()
            }
            R.id.btnMore -> {
                DiaUtils.redio_mini(
                    arrayListOf(
                        IListItem(App.getStringRes(R.string.share)),
                        IListItem(App.getStringRes(R.string.name_help))
                    ),
                    { id: Int ->
                        if (id == 1) {
                            DiaUtils.showMessage(App.getStringRes(R.string.卡片帮助))
                        }
                    },
                    x = UView.getX(v), y = UView.getY(v)
                )
            }
            R.id.btnAddValue -> {
                DiaUtils.redio_mini(
                    arrayListOf(
                        IListItem(App.getStringRes(R.string.网址)),
                        IListItem(App.getStringRes(R.string.qm))
                    ),
                    { i: Int ->
                        when (i) {
                            // Same rules as editing: the URL is required, and input without ":" is
                            // resolved.
                            0 ->
                                DiaUtils.input(
                                    n1 = App.getStringRes(R.string.添加项目),
                                    v2 = App.getStringRes(R.string.title),
                                    v3 = App.getStringRes(R.string.url),
                                    nameTh4 = "图片（仅幻灯样式设置）",
                                    ok = App.getStringRes(R.string.添加),
                                    cancel = App.getStringRes(R.string.cancel),
                                ) { td0, td1,td2 ->
                                    if (AppUtils2.isEmpty(td1)) {
                                        DiaUtils.showMessage(
                                            App.getStringRes(R.string.tipsValueNotNull)
                                        )
                                    } else {

                                        val item = ListItem()
                                        item.name = td0
                                        item.url =
                                            if(!td1.contains(":"))   UrlParser.resolveUrl(td1, null)
                                            else             td1
                                        item.img =  td2
                                        item.msg = item.url ?: ""
                                        listValue.addItem(item)
                                    }
                                }
                            // Reads only the name and sign columns of QmSql; each sign becomes the
                            // url of an IListItem, so choosing sign "abc" adds the url "qm:abc".
                            1 -> {
                                val names = ArrayList<IListItem>()
                                for (value in LitePal.select("name","sign")
                                    .find(QmSql::class.java)) {
                                    names.add(
                                        IListItem(
                                            value.name,
                                            value.sign
                                        )
                                    )
                                }
                                DiaUtils.redio_mini(
                                    names,
                                    { poss: Int ->
                                        val nameItem = names[poss]
                                        val item = ListItem()
                                        // A choice with a null name is dropped before anything is
                                        // added.
                                        item.name = nameItem.name ?: return@redio_mini
                                        item.url = "qm:" + nameItem.url
                                        item.msg = item.url ?: ""
                                        listValue.addItem(item)
                                    },
                                    x = UView.getX(v),
                                    y = UView.getY(v)
                                )
                            }
                        }
                    },
                    x = UView.getX(v), y = UView.getY(v)
                )
            }
        }
    }

    /**
     * Clears the list and hides both panels first, so only the panel for this type stays visible;
     * a type other than 0 or 1 shows neither. For type 0 the JSON value is read into OItem2
     * objects with a→name, v→url and t→img. If parsing fails, the error is printed and the list
     * stays empty.
     */
    private fun showViewByType(type:Int) {
        listValue.clearList()
        frameValue.visibility = View.GONE
        frameBnr.visibility = View.GONE
        when(type) {
            0 -> {
                frameValue.visibility = View.VISIBLE
                // type 0 keeps its entries as a JSON list
                if(cardSql.value != ""){
                    try {
                        val items = Gson().fromJson<ArrayList<OItem2>>(cardSql.value, OItemListToken().type)
                        for (item in items) {
                            val it = ListItem()
                            it.name = item.a
                            it.url = item.v
                            it.img = item.t
                            listValue.addItem(it)
                        }
                    }catch (e:Exception) {
                        e.printStackTrace()
                    }
                }
            }
            1 -> {
                frameBnr.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Only type 0 rebuilds value, from the entries in list order, with a null url stored as "".
     * Other types keep whatever value already holds, such as an NrzItem JSON from
     * onActivityResult. The function returns true in every case.
     */
    private fun saveCard():Boolean {

        when(cardSql.type) {
            0 -> {
                val items = ArrayList<OItem2>()
                for (listItem in listValue.list) {
                    val it = OItem2()
                    it.a = listItem.name
                    it.v = listItem.url ?: ""
                    it.t = listItem.img
                    items.add(it)
                }
                cardSql.value = Gson().toJson(items)
            }
        }

        // LitePal save inserts a new record or updates the existing one, which gives a new card
        // the id that finish returns.
        cardSql.save()

        App.toast(App.getStringRes(R.string.saveComplete))
        return true
    }

    /**
     * Runs on every finish, not only after btnBack, so the caller gets the id even when saveCard
     * was not called. The result code equals the launch request code 1001.
     */
    override fun finish() {
        val data = Intent()
        data.putExtra("sqlId",cardSql.id)
        setResult(1001,data)
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(null != data){
            // The check is on the result code, not the request code, and only an NrzItem result is
            // stored. It stays in memory until saveCard, and a type 0 save would replace it with
            // the entry list.
            if(resultCode == 13){
                val item = data.getSerializableExtra("result")
                if(item is NrzItem){
                    cardSql.value = Gson().toJson(item)
                }
            }
        }
    }

    @OnLongClick(R.id.btnAddValue)
    fun onLongClick(v: View) {
        // Bulk import: each line of the input becomes one entry, with the text before "=" as title
        // and the text after it as URL.
        if(v.id == R.id.btnAddValue) {
            DiaUtils.showSimpleInput(App.getStringRes(R.string.批量导入),"标题=内容 (一行一条)",
                cb = { td0,td1 ->
                    if(td0.isNotEmpty()){
                        for(line in td0.split("\n")){
                            val item = ListItem()
                            // A line where either part comes back null is skipped. Unlike single
                            // adds, imported URLs are not resolved.
                            item.name = StringUtils.textBefore(line, "=")
                                ?: continue
                            item.url = StringUtils.textAfter(line, "=")
                                ?: continue
                            item.msg = item.url ?: ""
                            listValue.addItem(item)
                        }
                    }
                })
        }

    }

}
