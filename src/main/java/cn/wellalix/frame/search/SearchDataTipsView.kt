/*
 * Shows search input tips in a scrollable panel. An empty keyword lists up to 16 recent
 * search-history tags, plus a clear-all tag whose id is -1. A non-empty keyword first shows local
 * matches from search history, and optionally from browsing history and bookmarks. A background
 * request may then replace that list with remote suggestions followed by the same local matches.
 * lastKeyword is shared between setKeyword and the background callback, so results for an outdated
 * keyword are dropped.
 */
package cn.wellalix.frame.search

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.widget.NestedScrollView
import app.ui.AppUtils2 as DisplayUtils
import app.net.icon.FileIconMapper
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.Bookmark
import cn.wellalix.config.sql.HistorySql
import cn.wellalix.config.sql.SearchHistorySql
import cn.wellalix.utils.DiaUtils
import cn.wellalix.widget.TagListView
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.nr19.mbrowser.R
import app.ui.AppUtils2
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.litepal.LitePal
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zhy.http.okhttp.request.GetRequest
import com.zhy.http.okhttp.request.RequestCall
import java.net.URLEncoder

class SearchDataTipsView: NestedScrollView {

    constructor(c:Context,s: AttributeSet?):super(c,s){
        // With this view passed as root, the layout is attached inside the scroll view;
        // inflatedView's height is later used as the scroll target.
        inflatedView = View.inflate(c, R.layout.browser_search_input_tips,this)
        tagListView = findViewById(R.id.listTag)
        listView = findViewById(R.id.listView)
        tagListView.applyStyle(R.layout.item_search_history_tag)
        listView.setup(R.layout.item_search_data)
        listView.setBackgroundColor(App.getColor(R.color.back))
        // The tag with id -1 is the clear-record tag built in setKeyword. Deletion runs only when
        // the dialog callback reports 0.
        tagListView.setOnItemLongClickListener { _, position, item ->
            if (item.id==-1){
                DiaUtils.text(App.getStringRes(R.string.tips_clear_all_record)) {
                    if (it==0){
                        LitePal.deleteAll(SearchHistorySql::class.java)
                        tagListView.removeAllViews()
                    }
                }
            }else{
                DiaUtils.text(App.getStringRes(R.string.tipsDelete)) {
                    if (it==0){
                        LitePal.delete(SearchHistorySql::class.java,item.id.toLong())
                        // The bounds check skips view removal if the position no longer fits
                        // mList, for example after the list was rebuilt while the dialog was open;
                        // the database row is still deleted.
                        if (position > -1 && position < tagListView.mList.size) {
                            tagListView.removeView(tagListView.mList[position].view)
                            tagListView.mList.removeAt(position)
                        }
                    }
                }
            }

        }
    }


    private lateinit var inflatedView: View
    lateinit var tagListView: TagListView
    lateinit var listView:ListView
    private var lastKeyword = ""

    /**
     * Every assignment re-registers the tag and list click handlers. List clicks are wired only if
     * listView's adapter already exists at that moment.
     */
    var onItemClickListener: ((item: ListItem, position: Int) -> Unit)? = null
        set(v) {
            field = v
            tagListView.setOnItemClickListener { _, position, item ->
                if (item.id==-1){
                    DiaUtils.text(App.getStringRes(R.string.tips_clear_all_record)) {
                        if (it==0){
                            LitePal.deleteAll(SearchHistorySql::class.java)
                            tagListView.clear()
                        }
                    }
                }else v?.invoke(item, position)
            }
            listView.nAdapter?.apply {
                onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
                    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                        // If getItem returns null for the position, the click is ignored.
                        v?.invoke(listView.getItem(position)?:return,position)
                    }
                }

            }
        }

    fun setKeyword(keyword:String){
        // A repeated non-empty keyword is skipped, while an empty keyword always rebuilds, so the
        // history tags stay current.
        if (!AppUtils2.isEmptyText(keyword) && lastKeyword == keyword) return
        tagListView.clear()
        tagListView.hideNullView = true
        if (AppUtils2.isEmptyText(keyword)){
            val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
            DisplayUtils.dp2px(context, 5).also {
                lp.leftMargin = it
                lp.rightMargin = it
                lp.bottomMargin = it
                lp.topMargin = it
            }
            val l = ArrayList<ListItem>()
            // Records come newest first and each is inserted at index 0, which reverses them:
            // times 3,2,1 become 1,2,3, so the newest ends up last.
            LitePal.order("time desc").limit(16).find(SearchHistorySql::class.java).forEach {
                l.add(0, ListItem(it.id,it.value))
            }
            // The clear-record tag is added only when at least one record exists, and it goes in
            // front of all of them.
            if (l.size>=1){
                val i = ListItem()
                i.imgId = R.mipmap.ic_clear
                i.name = App.getStringRes(R.string.clearRecord)
                i.nameColor = App.getColor(R.color.delete)
                i.imgColor = App.getColor(R.color.delete)
                i.id = -1
                l.add(0,i)
            }
            tagListView.addItems(l)
        }else{
            val l = ArrayList<ListItem>()
            // Remote suggestions are fetched only when the closeSearchTips setting is off and the
            // keyword is 1 to 9 characters long; a 10-character keyword skips the request.
            if (!AppUtils2.getBooleanSetting("closeSearchTips",false) && keyword.length >=1 && keyword.length<10){
                App.runOnSingleThread2 {
                    val s = ArrayList<ListItem>()
                    val url = "http://suggestion.baidu.com/su?wd=${URLEncoder.encode(keyword, "UTF-8")}&p=3&cb="
                    var responseBody:String? = null
                    try {
                        val hp = LinkedHashMap<String,String>()
                        hp["Accept"] = "text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8"
                        hp["User-Agent"] = AppInfo.webviewUa

                        val request = GetRequest(url, null, null, hp, 0)
                        val t = RequestCall(request)
                        t.connTimeOut(15000L)
                        responseBody = t.execute().body()!!.string()
                    }catch (e:Exception){}
                    if (responseBody != null){
                        try {
                            // This drops the first character and the last two before JSON parsing.
                            // A body shorter than three characters throws here and is caught by
                            // the outer catch.
                            responseBody = responseBody.substring(1,responseBody.length-2)
                            try {
                                val jsonObj = JSONObject(responseBody)
                                // If an entry in s is not a String, the cast throws a non-JSON
                                // exception. It reaches the outer catch, and the UI update is
                                // skipped.
                                val array: JSONArray = jsonObj.getJSONArray("s")
                                for (i in 0 until array.length()) {
                                    val obj = array[i] as String

                                    val item = ListItem(0, obj)
                                    item.imgId = R.mipmap.sousuo
                                    // Inserting at index 0 reverses the suggestion order. The local
                                    // matches gathered in l below are appended after the
                                    // suggestions when the list is shown.
                                    s.add(0, item)

                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }

                            App.runOnCurrentActivity {
                                // the keyword may have changed while the suggestions were loading
                                if (lastKeyword != keyword) return@runOnCurrentActivity
                                this.tagListView.clear()
                                // Local matches collected in l by the calling thread are appended
                                // after the suggestions.
                                s.addAll(l)
                                this.tagListView.addItems(s)
                                scrollTo(0,inflatedView.height)
                            }

                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                    }
                }
            }

            // LIKE with %keyword% matches substrings. Since the keyword is passed unescaped, any %
            // or _ inside it act as wildcards. Browsing-history items are tagged with t2 = 4.
            if (AppUtils2.getBooleanSetting("search2History",false)){
                LitePal.where("name like ? or url like ? ","%$keyword%","%$keyword%").limit(10).find(
                    HistorySql::class.java
                ).onEach {
                    val item = ListItem(it.id,it.name, it.url)
                    item.t2 = 4
                    item.imgId = FileIconMapper.iconForType(it.type)
                    l.add(item)
                }
            }

            if (AppUtils2.getBooleanSetting("searchBookmarkRecord",false)){
                LitePal.where("name like ? or url like ? ","%$keyword%","%$keyword%").limit(10).find(Bookmark::class.java).onEach {
                    // Bookmark ids are narrowed to Int for ListItem, and bookmark items are tagged
                    // with t2 = 3.
                    val item = ListItem(it.id.toInt(),it.name, it.url)
                    item.t2 = 3
                    item.imgId = FileIconMapper.iconForType(it.type)
                    l.add(item)
                }
            }
            // Search-history matches always run regardless of settings, with at most 10 rows, and
            // get no t2 value.
            LitePal.where("value like ?","%$keyword%").limit(10).find(SearchHistorySql::class.java).onEach {
                val item = ListItem(it.id,it.value)
                item.imgId = R.mipmap.sousuo
                l.add(item)
            }

            // Local matches are shown right away; a later suggestion callback clears and re-adds
            // them after the suggestions.
            App.runOnCurrentActivity {
                tagListView.addItems(l)
                scrollTo(0,inflatedView.height)
            }
        }

        // This is set only after the request is queued. Because the callback reads it later, a
        // newer setKeyword call makes an older response fail the keyword check and be dropped.
        lastKeyword = keyword

    }
}
