/*
 * Shows one page of cards in a vertical list, loading them from the local LitePal database or from
 * a JSON source on the network, depending on the page's catalog record. The constructor does all
 * the wiring in order. It installs the adapter and layout manager, adds an "add" header with
 * create, import and share actions, and records raw touch coordinates so popup menus can be
 * placed. It then attaches a per-card menu for editing, sharing, reordering and deleting, and
 * finally requests the data. nList is the shared state: every action changes it and then notifies
 * nAdapter, and reordering, deleting and converting also rewrite each card's stored position.
 */
package cn.wellalix.exten.card

import android.annotation.SuppressLint
import android.content.ClipboardManager
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.wellalix.activity.CardEditActivity
import cn.wellalix.config.App
import cn.wellalix.config.sql.CardCatalogSql
import cn.wellalix.config.sql.CardSql
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.ExtendUtils
import cn.wellalix.utils.KoulingUtils
import cn.wellalix.utils.net.NetUtils
import cn.wellalix.widget.listview.utils.ILinearLayoutManager
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.i.IListItem

import org.litepal.LitePal

import java.util.concurrent.CopyOnWriteArrayList

/**
 * pageId selects the CardCatalogSql record that decides how the page loads, and pageName is
 * matched against each card's catalogName when cards are queried or created.
 */
@SuppressLint("ViewConstructor")
class CardPageVue(
    context: Context,
    var pageId: Long,
    var pageName : String
) : RecyclerView(context) {

    /**
     * 回调
     */
    var onRefreshListener:((Boolean)->Unit)? = null
    var onOpenNewPageListener:(()->Unit)? = null
        set(value) {
            field = value
            // The setter forwards the new function to the adapter's onBeforeOpen, so assigning the
            // listener at any time after construction also reaches the adapter.
            nAdapter.onBeforeOpen = onOpenNewPageListener
        }

    /**
     * 记录触摸按下时的屏幕坐标
     */
    var nDownX = 0.0f
    /**
     * These are overwritten on every touch event the list intercepts and read by the item-click
     * menu for its horizontal position.
     */
    var nDownY = 0.0f

    /**
     * 当前页的数据
     */
    val nList = CopyOnWriteArrayList<CardSql>()

    /**
     * 当前页的adaper
     */
    val nAdapter = CardPageAdapter(nList)

    /**
     * 请求模式为网络时为true
     */
    var newCard = false

    init {

        adapter = nAdapter

        layoutManager = ILinearLayoutManager(context)

        // The header button opens a small menu at the button's own coordinates, with three choices
        // handled by index.
        val addAdd = View.inflate(context, R.layout.card_item_add,null)
        addAdd.findViewById<View>(R.id.btnAddMore).setOnClickListener { v ->

            val x = UView.getX(v)
            val y = UView.getY(v)
            DiaUtils.redio_mini(
                mutableListOf(
                    IListItem(App.getStringRes(R.string.create)),
                    IListItem(App.getStringRes(R.string.nameImport)),
                    IListItem(App.getStringRes(R.string.share))
                ), {
                    when( it ){
                        0->{
                            //新建卡片
                            App.runOnBrowserActivity {
                                // The result callback is set before the editor is launched so that
                                // its result is caught. Only resultCode 1001 with data counts, and
                                // the card is re-read by its "sqlId" extra and appended to the end
                                // of nList.
                                it.activityResultCallback = { requestCode, resultCode, data ->
                                    if ( resultCode == 1001
                                        && data != null
                                    ){
                                        val sql = LitePal.find(CardSql::class.java, data.getLongExtra("sqlId",0))
                                        if ( sql != null ){
                                            nList.add(sql)
                                            nAdapter.notifyDataSetChanged()
                                        }
                                    }
                                }
                                // Card id 0 is passed here, while the edit action passes the
                                // existing card's id.
                                CardEditActivity.launch(it,pageName,0)
                            }
                        }
                        1->{
                            //剪切板导入
                            val title = App.getStringRes(R.string.安装卡片扩展)
                            // The text dialog is prefilled with the first clipboard item's text,
                            // and stays empty when the clipboard is empty or cannot be read.
                            var defText = ""
                            try {
                                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                val clip = clipboard.primaryClip
                                if (clip != null && clip.itemCount > 0) {
                                    defText = clip.getItemAt(0)?.text?.toString() ?: ""
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            DiaUtils.showTextDialog(title,"",defText){ td0, _ ->
                                if ( td0.isEmpty() ) return@showTextDialog
                                // Input is parsed into a card belonging to this page. A null
                                // result means the input could not be used, so a toast is shown
                                // instead of saving.
                                val s = CardSql.parse(td0,pageName)
                                if ( s != null ){
                                    s.save()
                                    nList.add(s)
                                    nAdapter.notifyDataSetChanged()
                                }else{
                                    App.toast(App.getStringRes(R.string.无效))
                                }
                            }
                        }
                        2->{
                            //卡片页分享
                            try {
                                // The page's catalog record is serialised and shared. A missing
                                // record or a null JSON result does nothing, and exceptions are
                                // only printed.
                                LitePal.find(CardCatalogSql::class.java, pageId)?.let {
                                    CardPageItem.toJson(it)?.let { code->
                                        ExtendUtils.sharePage(code)
                                    }

                                }
                            }catch (e:Exception){
                                e.printStackTrace()
                            }
                        }
                    }
                },
                null,120,x,y
            )

        }
        val rLayout = nAdapter.headerLayout
        // When the adapter has no header layout or an empty one, the header is added. Otherwise
        // the first header child is replaced, so a second "add" view is never stacked.
        if ( rLayout == null || rLayout?.childCount == 0 )
            nAdapter.addHeaderView(addAdd,0, LinearLayout.VERTICAL)
        else{
            rLayout?.removeViewAt(0)
            rLayout?.addView(addAdd,0)
        }
        nAdapter.notifyDataSetChanged()

        // 记录触摸坐标，用于弹出菜单定位
        addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {

                nDownX = e.rawX// 获取相对屏幕的坐标
                nDownY = e.rawY

                // Returning false leaves scrolling and clicks to the normal handling, because this
                // listener only records the screen coordinates.
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

            }
        })

        overScrollMode = View.OVER_SCROLL_NEVER

        // The menu uses the last touch X and the clicked row's Y.
        nAdapter.setOnItemClickListener { adapter, view, position ->

            //弹出卡片菜单
            val x = nDownX
            val y = UView.getY(view)

            // Clicks on a position past the end of the list are ignored, since nList may have
            // shrunk after the row was bound.
            if ( nList.size <= position ) return@setOnItemClickListener

            val sql = nList[position]
            if ( sql == null ) return@setOnItemClickListener

            // On a network page, the card menu is replaced by a prompt to convert the page into a
            // local one. On confirmation the catalog gets type 0 and an empty url, and each loaded
            // card is renumbered from 1 in list order, tagged with pageName and saved. With three
            // cards they get positions 1, 2 and 3, so the next load takes the database branch.
            if ( newCard ){
                DiaUtils.text(App.getStringRes(R.string.网络卡片改自由卡片)) { sel ->
                    if ( sel == 0 ) {
                        newCard = false
                        val sql = LitePal.find(CardCatalogSql::class.java, pageId)
                        sql?.let {
                            sql.type = 0
                            sql?.url =""
                            sql.save()
                            var t = 0
                            nList.forEach {
                                it?.position = ++t
                                it?.catalogName = pageName
                                it?.save()
                            }
                        }
                    }
                }
                return@setOnItemClickListener
            }

            DiaUtils.redio_mini(
                mutableListOf(
                    IListItem(App.getStringRes(R.string.edit)),
                    IListItem(App.getStringRes(R.string.share)),
                    IListItem(App.getStringRes(R.string.上移)),
                    IListItem(App.getStringRes(R.string.下移)),
                    IListItem(App.getStringRes(R.string.delete))
                ), {
                    when( it ){
                        0->{
                            //编辑卡片
                            App.runOnBrowserActivity {
                                it.activityResultCallback = { requestCode, resultCode, data ->
                                    if ( resultCode == 1001
                                        && data != null
                                    ){
                                        val n = LitePal.find(CardSql::class.java, data.getLongExtra("sqlId",0))
                                        if ( n != null ){
                                            // The edited card replaces the row in place, and only
                                            // that row is refreshed.
                                            nList[position] = n
                                            nAdapter.refreshLater(position)
                                        }
                                    }
                                }
                                CardEditActivity.launch(it,pageName,sql.id)
                            }
                        }
                        1->{
                            //分享卡片
                            KoulingUtils.showCopyDialog(context, sql.toJson())
                        }
                        2->{
                            //上移
                            if ( position == 0 ){ App.toast("已经到顶了"); return@redio_mini }
                            // Moving up swaps two neighbours. The card above gains 1 in its stored
                            // position and this card loses 1, so cards at positions 3 and 4 become
                            // 4 and 3. This matches the swap as long as positions are consecutive,
                            // which the delete and convert renumbering keeps.
                            val u = nList[position-1]
                            u.position += 1
                            u.save()
                            sql.position -= 1
                            sql.save()
                            // remove takes out the first equal element before reinserting it one
                            // index earlier, and both affected rows are refreshed.
                            nList.remove(sql)
                            nList.add(position-1,sql)
                            nAdapter.refreshLater(position)
                            nAdapter.refreshLater(position-1)
                        }
                        3->{
                            //下移
                            if ( position >= nList.size - 1 ){ App.toast("已经最后了");return@redio_mini }
                            val u = nList[position+1]
                            u.position -= 1
                            u.save()
                            sql.position += 1
                            sql.save()
                            nList.remove(sql)
                            nList.add(position+1,sql)
                            nAdapter.refreshLater(position)
                            nAdapter.refreshLater(position+1)
                        }
                        4->{
                            //删除卡片
                            DiaUtils.text(App.getStringRes(R.string.tipsDelete)) { which ->
                                if (which == 0) {
                                    // The card is deleted from the database before being removed
                                    // from the list. The remaining cards are renumbered from 1 and
                                    // saved, so deleting the second of four leaves positions 1, 2
                                    // and 3.
                                    LitePal.delete(CardSql::class.java, sql.id)
                                    nList.removeAt(position)
                                    //更新其它
                                    var t = 0
                                    nList?.forEach {
                                        it!!.position = ++t
                                        it!!.save()
                                    }
                                    nAdapter.notifyDataSetChanged()
                                }
                            }
                        }
                    }
                },
                null,120,x,y
            )
        }

        // If no catalog record exists for pageId, nothing is loaded and the list shows only the
        // header.
        val page = LitePal.find(CardCatalogSql::class.java, pageId)

        // 请求数据
        page?.let {
            if ( page.type == 0 ){
                // Local pages query cards whose catalogName equals pageName, ordered by position,
                // on the list thread, then notify the adapter on the UI thread.
                App.runOnListThread {
                    nList.addAll(LitePal.where("catalogName=?",pageName).order("position asc").find<CardSql>(CardSql::class.java))
                    App.runOnCurrentActivity {
                        nAdapter.notifyDataSetChanged()
                    }
                }
            }else{
                // Network pages set newCard first, so item clicks offer conversion, and they
                // report a refresh start through a posted call.
                newCard = true
                post { onRefreshListener?.invoke(true) }
                try {
                    // The callback passes newest to the listener before looking at the result,
                    // whether or not the request succeeded.
                    NetUtils.get(it.url,60*60*12.toLong()){ err,js,newest->
                        onRefreshListener?.invoke(newest)
                        if ( err == 0 ) {
                            // On success, the list is cleared and refilled from the parsed page.
                            // If parsing returns null, the current list is kept.
                            CardPageItem.fromJson(js)?.let {
                                nList.clear()
                                nList.addAll(it.list)
                                App.runOnCurrentActivity {
                                    nAdapter.notifyDataSetChanged()
                                }
                            }
                        }else{
                            App.runOnCurrentActivity {
                                // On failure, an error view becomes the empty view, reading "null"
                                // when newest is true and "Loading" otherwise. Exceptions thrown
                                // by the request call are swallowed.
                                val ev = View.inflate(it,R.layout.page_error,null) as TextView
                                ev.setText(if(newest)"null" else "Loading")
                                nAdapter.setEmptyView(ev)
                            }
                        }
                    }
                }catch (e:Exception){
                }
            }
        }
    }


}
