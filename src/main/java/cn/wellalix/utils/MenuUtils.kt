/*
 * Builds the browser menu as labelled entries with icons. getConfig supplies the ordered labels,
 * either a saved JSON string array under "menuList" or a fixed default list. getItemList then
 * matches each label against the label-to-icon table from getItemData. Matching compares the
 * displayed text, so saved labels only get their icons while they equal what App.getString
 * currently returns.
 */
package cn.wellalix.utils

import cn.wellalix.R
import cn.wellalix.config.App
import cn.nr19.u.view.list.i.IListItem

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object MenuUtils {
    @JvmStatic
    fun getConfig(): Array<String> {
        // A failure in Configs.get or in Gson parsing is swallowed here, and the code falls
        // through to the default list.
        try {
            val json = Configs.get("menuList", "")
            // An empty string means no order was saved, so the default list is used.
            if( json != "" ){
                return Gson().fromJson<Array<String>>(json, object : TypeToken<Array<String>>(){}.type)
            }
        }catch (e: java.lang.Exception){}
        // Default order, resolved through App.getString on each call. Every label here also
        // appears in the getItemData table, so each default entry gets its own icon.
        return arrayOf(
            App.getString( R.string.悬浮视频 ),
            App.getString( R.string.拦截广告 ),
            App.getString( R.string.隐私模式 ),
            App.getString( R.string.电脑模式 ),
            App.getString( R.string.refresh ),
            App.getString( R.string.添加书签 ),
            App.getString( R.string.bookmark ),
            App.getString( R.string.history ),
            App.getString( R.string.下载 ),
            App.getString( R.string.script ),
            App.getString( R.string.审查元素 ),
            App.getString( R.string.share ),
            App.getString( R.string.qm ),
            App.getString( R.string.exit ),
            App.getString( R.string.setup ),
            App.getString( R.string.websiteSetup ),
            App.getString( R.string.loadLogcat ),
            App.getString( R.string.无图模式 ),
            App.getString( R.string.阅读模式 ),
            App.getString( R.string.全屏模式 ),
            App.getString( R.string.页内查询 ),
            App.getString(R.string.e2debug),
            App.getString( R.string.uasetup ),
            App.getString( R.string.code ),
            App.getString( R.string.fanyi ),
            App.getString( R.string.dlna )
        )
    }

    fun getString(id: Int): String {
        return App.ctx.getString( id )
    }

    /**
     * Builds one IListItem per configured label, in the configured order, with the icon looked up
     * by label.
     */
    @JvmStatic
    fun getItemList(): MutableList<IListItem> {
        val data = mutableListOf<IListItem>()
        // The lookup table is built once per call and reused for every label, not rebuilt inside
        // the loop.
        val itemData = getItemData()
        for (s in getConfig()) {
            val item = IListItem( s )
            // A saved label with no matching table entry, for example text stored under another
            // language, gets R.mipmap.ic_browser.
            item.imgId = getItemImgid(itemData, s)
            data.add( item )
        }
        return data
    }

    /**
     * Serves only as a label-to-icon table, so its order has no effect on menu order. The
     * extensions entry is not in the default list, so it shows only when the saved config names
     * it.
     */
    @JvmStatic
    fun getItemData(): MutableList<IListItem> {
        val data = mutableListOf<IListItem>()
        data.add( IListItem(App.getString(R.string.悬浮视频), R.mipmap.xuanfushiping) )
        data.add( IListItem(App.getString(R.string.拦截广告), R.mipmap.lanjieguanggao) )
        data.add( IListItem(App.getString(R.string.extensions), R.mipmap.ic_menu_bug) )
        data.add( IListItem(App.getString(R.string.script), R.mipmap.ic_script) )
        data.add( IListItem(App.getString(R.string.下载), R.mipmap.ic_download) )
        data.add( IListItem(App.getString(R.string.refresh), R.mipmap.shuaxin) )
        data.add( IListItem(App.getString(R.string.添加书签), R.mipmap.ic_addbookmark) )
        data.add( IListItem(App.getString(R.string.bookmark), R.mipmap.ic_bookmark) )
        data.add( IListItem(App.getString(R.string.history), R.mipmap.lishi) )
        data.add( IListItem(App.getString(R.string.code), R.mipmap.ic_code) )
        data.add( IListItem(App.getString(R.string.审查元素), R.mipmap.ic_code2) )
        data.add( IListItem(App.getString(R.string.qm), R.mipmap.qm) )
        data.add( IListItem(App.getString(R.string.share), R.mipmap.ic_share) )
        data.add( IListItem(App.getString(R.string.隐私模式), R.mipmap.yinsimoshi) )
        data.add( IListItem(App.getString(R.string.exit), R.mipmap.ic_signout) )
        data.add( IListItem(App.getString(R.string.setup), R.mipmap.ic_setup) )
        data.add( IListItem(App.getString(R.string.websiteSetup), R.mipmap.ic_website) )
        data.add( IListItem(App.getString(R.string.loadLogcat), R.mipmap.ic_logcat) )
        data.add( IListItem(App.getString(R.string.无图模式), R.mipmap.ic_nopic) )
        data.add( IListItem(App.getString(R.string.电脑模式), R.mipmap.diannaomoshi) )
        data.add( IListItem(App.getString(R.string.阅读模式), R.mipmap.ic_readmode) )
        data.add( IListItem(App.getString(R.string.全屏模式), R.mipmap.ic_fullscreen) )
        data.add( IListItem(App.getString(R.string.页内查询), R.mipmap.ic_page_content_search) )
        data.add( IListItem(App.getString(R.string.uasetup), R.mipmap.ic_setua) )
        data.add( IListItem(App.getString(R.string.fanyi), R.mipmap.ic_fanyi) )
        data.add( IListItem(App.getString(R.string.dlna), R.mipmap.ic_dlna) )
        data.add( IListItem(App.getString(R.string.e2debug), R.mipmap.ic_e2) )
        return data
    }

    /**
     * Linear scan that returns the icon of the first item whose name equals t exactly. If two
     * resource strings resolve to the same text, the earlier entry's icon wins.
     */
    @JvmStatic
    fun getItemImgid(ls: MutableList<IListItem>,t: String): Int {
        ls.forEach {
            if( it.name == t ) return it.imgId
        }
        return R.mipmap.ic_browser
    }
}
