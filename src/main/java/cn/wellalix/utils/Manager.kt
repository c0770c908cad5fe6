/*
 * Routes the URL and command strings the browser opens to the right handler. loadUrl expands
 * ':'-prefixed shorthands and passes the result to openUrl. openUrl dispatches on the prefix to
 * local pages, extension installers, dialogs, web pages or an external VIEW intent. search turns a
 * stored Engine into a filled-in request through replaceKeyword, and falls back to searchSogou
 * when the engine id has no row. Most work runs through App.runOnBrowserActivity or
 * App.runOnCurrentActivity with small action objects. The two fields hold the fullscreen state
 * that SetViewFullscreenAction writes and CloseFullscreenAction clears.
 */
package cn.wellalix.utils

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.view.View
import cn.wellalix.activity.SortActivity
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.item.ChildEng
import cn.wellalix.config.sql.Engine
import cn.wellalix.config.sql.UaSql
import cn.wellalix.dialog.DiaDownload
import cn.wellalix.dialog.DiaVueFragment
import cn.wellalix.dialog.WebSetupDialog
import cn.wellalix.page.local.LocalPage
import cn.wellalix.page.Page
import cn.wellalix.page.mso.MsoPage
import cn.wellalix.page.web.WebPage
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.i.IListItem
import com.blankj.utilcode.util.GsonUtils
import cn.wellalix.utils.AppUtils
import org.eclipse.jetty.util.UrlEncoded
import org.litepal.LitePal

/**
 * 页面管理器
 */
@SuppressLint("StaticFieldLeak")
object Manager {

    //用于暂时存储当前浏览器的全屏视图
    //如果不为空则表示正在全屏状态
    @JvmField
    var fullscreenView: View? = null

     //全屏状态改变监听
    // 参数为true表示已进入全屏，false表示已退出全屏
    @JvmField
    var fullscreenListener:((w:Boolean)->Unit)? = null

    /**
     * 打开Url
     */
    fun loadUrl(url:String){
        // A leading ':' marks a shorthand that is rewritten into a full internal URL before
        // dispatch.
        if(url.startsWith(":")){
            // While the firstQm flag is unset, ':qm' first goes through QmManager's agreement
            // check, and is retried only when that check reports true.
            if(url.endsWith(":qm") && !app.ui.AppUtils2.getBoolean("firstQm",false)){
                QmManager.checkAgreement {
                    if(it) loadUrl(url)
                }
                return
            }
            // The prefix is 'dia' when AppInfo.isFunctionWindowEnabled, else 'm', so ':bookmark'
            // becomes 'dia:bookmark' or 'm:bookmark'. The recursive call then reaches openUrl,
            // because the new string no longer starts with ':'.
            var newUrl = if(AppInfo.isFunctionWindowEnabled)
                "dia"
            else "m"
            newUrl += url
            loadUrl(newUrl)
        }else openUrl(url)
    }

    /**
     * 在本地页面打开一个url
     */
    fun openUrl(url:String,keyword:String = "",referer:String = "",newWindow:Boolean = false,后台:Boolean = false){
       // Prefixes are tested in order and the first match wins; a string that matches none falls
       // through to an external VIEW intent at the end.
       if(url.startsWith("m:")){
           App.runOnBrowserActivity {
               // This check must come before the 'm:so' test, because 'm:sort/extensions' also
               // starts with 'm:so'.
               if(url.startsWith("m:sort/extensions")){
                   // 扩展排序
                   it.startActivity(Intent(it, SortActivity::class.java).putExtra("type", 15)
                       .putExtra("rowSize", 2).putExtra("layout", R.layout.item_card_block))
               } else if(url.startsWith("m:search") || url.startsWith("m:so")){
                   // 'm:so?k=cat' searches the default engine for 'cat', the text after the first
                   // '='. Without '=' the search UI opens empty.
                   if(url.contains("=")){
                       search(AppInfo.defaultSearchEngine,url.substringAfter("="))
                   }else it.showSearch(0, "", false)
               } else{
                   // load local page
                   val newPage = LocalPage.createWithUrl(url)
                   // With newWindow false the page is added through addPage; with true it goes to
                   // showPage, which is passed 后台.
                   if(!newWindow){
                       it.addPage(newPage)
                   }else{
                       it.showPage(newPage,后台)
                   }
               }
           }
       }else if(url.startsWith("mapi:")){
           val mapi = url.substringAfter(":")
           val c = mapi.substringBefore("/")
           val m = mapi.substringAfter("/","")
           // A loading toast appears only when the argument starts with http.
           if(m.startsWith("http")) App.toast(App.getStringRes(R.string.loading))
           when(c){
               "so" -> {
                   ExtendUtils.installEngine(m){
                       // A result of -1 is reported as an empty value and any other id as its
                       // number.
                       ExtendUtils.showCallbackTips("\u03c5\u0444", if (it == -1L) "" else it.toString())
                   }
               }
               "qm" -> {
                   val callback: (String) -> Unit = {ExtendUtils.showCallbackTips("\u0444\u03a6", it)}
                   // An empty argument goes straight to the callback; otherwise QmTextInstaller
                   // runs on App's single-thread runner with that callback.
                   if(m.isEmpty()) callback.invoke("")
                   else App.runOnSingleThread(QmTextInstaller(m.replace("\u00a0", " "),listener = callback))
               }
               "js" -> ExtendUtils.installScriptCode(m)
               "ad" ->{
                   if(m.startsWith("http")){
                       val url_ = if(m.contains("?")) m.substringBefore("?")
                           else m
                       val name = url_.substringAfterLast("/","")
                       if(name.isEmpty()){
                           DiaUtils.showMessage(App.getStringRes(R.string.getNameError))
                       }else App.runOnSingleThread2 { app.ad.filter.AdFilterManager.subscribe(name, m, null) }
                  }
               }
               "del-qm" -> {
                   // An empty sign shows a message instead of deleting; otherwise deleteQmBySign
                   // runs and the completion message follows.
                   val tips = if(m.isEmpty()) App.getStringRes(R.string.idOrSignNotNull)
                   else {
                       ExtendUtils.deleteQmBySign(m)
                       App.getStringRes(R.string.delComplete)
                   }
                   DiaUtils.showMessage(tips)
               }
           }
       }else if(url.startsWith("qm:")){
           // substring(3) drops 'qm:', so 'qm:abc' opens the home for sign 'abc'.
           val signId = url.substring(3)
           QmManager.openHome(signId)
       } else if(url.startsWith("dia")){
           App.runOnBrowserActivity {
               if(url.startsWith("dia:setup/web")){
                   // 'dia:setup/web?host=h' opens settings for host 'h', '?id=12' opens them for
                   // id 12, and no query opens id 0. A non-numeric id or any other parameter shows
                   // no dialog.
                   val p = if(url.contains("?")){
                       url.substringAfter("?")
                   }else null
                   val d = if(p!=null){
                       if(p.startsWith("host=")){
                           WebSetupDialog.forHost(p.substring(5))
                       }else if(p.startsWith("id=")){
                           WebSetupDialog.forId(p.substring(3).toIntOrNull() ?: return@runOnBrowserActivity)
                       }else return@runOnBrowserActivity
                   }else{
                       WebSetupDialog.forId(0)
                   }
                   val manager = it.supportFragmentManager
                   d.showDialog(manager, null)
               }else if(url.startsWith("dia:setup")){
                   DiaVueFragment.create(url, null)
                       .show(it.supportFragmentManager, null)
               }else{
                 // Both fixed commands return from the lambda after showing their dialog, so the
                 // generic dialog code below is skipped.
                 when(url){
                         "dia:ua" ->{
                             // Index 0 is the default UA from AppInfo.webviewUa, the stored UaSql
                             // rows follow, and the final item with id -1 opens UA management.
                             val list = arrayListOf<IListItem>()
                             list += IListItem(0, App.getStringRes(R.string.name_default), AppInfo.webviewUa)
                             LitePal.findAll(UaSql::class.java).forEach {
                                 list += IListItem(it.id.toInt(), it.name, it.value)
                             }
                             list += IListItem(-1,App.getStringRes(R.string.manager))
                             // An item is coloured as selected when its msg equals
                             // AppInfo.selectedUa; every other item gets the normal text colour.
                             list.forEach {
                                 val valueStr = it.msg
                                 if(valueStr ==
                                     AppInfo.selectedUa){
                                         it.color = App.getColor(R.color.select)
                                 }else{
                                     it.color = App.getColor(R.color.text)
                                 }
                             }
                             App.runOnCurrentActivity(DiaUtilsListAction(list, 0) { i ->
                                 // 最后一项打开 UA 管理，其余切换为所选 UA 并重新加载
                                 if (i == list.size - 1) loadUrl("dia:setup/ua")
                                 else {
                                     // The chosen value is stored before onReload reloads the
                                     // current page.
                                     AppInfo.selectedUa = list[i].msg
                                     onReload()
                                 }
                             })
                             // The callback opens 'dia:setup/ua' through loadUrl, which leads back
                             // into the 'dia:setup' branch above.
                             return@runOnBrowserActivity
                         }
                         "dia:download" ->{
                             DiaDownload().show(it.supportFragmentManager,"download")
                             return@runOnBrowserActivity
                         }
                     }
                   val d =
                       if(url.startsWith("dia:bookmark")){
                           if(url.contains("/")){
                               // 'dia:bookmark/5' opens folder 5 and a non-numeric last segment
                               // falls back to 0; a URL without '/' passes null.
                               val dirId = url.substringAfterLast("/").toIntOrNull() ?: 0
                               DiaVueFragment.create("bookmark",dirId.toString())
                           }
                           else DiaVueFragment.create("bookmark", null)
                       }else DiaVueFragment.create(url, null)
                   d.showDialog(it.supportFragmentManager,url)
               }
           }
       } else if(url.startsWith("http") || url.startsWith("file")){
           // A URL accepted by tryInstallScript is installed instead of opened, and the call ends
           // there.
           if(url.startsWith("http")) if(tryInstallScript(url)) return

           App.runOnBrowserActivity { a ->
                val page = WebPage.newItem(url, referer, 0, keyword)
                // The same window rule applies as for local pages: addPage unless newWindow, then
                // showPage with 后台.
                if(!newWindow){
                    a.addPage(page)
                }else{
                    a.showPage(page,后台)
                }
            }
       } else App.runOnBrowserActivity {
           try {
               // Strings under five characters are ignored. Anything else goes to the system as an
               // ACTION_VIEW intent, and a failure such as no app handling it is only printed.
               if(url.length<5) return@runOnBrowserActivity
               val intent = Intent()
               intent.action = Intent.ACTION_VIEW
               intent.data = Uri.parse(url)
               it.startActivity(intent)
           } catch (e: Exception) {
               e.printStackTrace()
           }
       }
    }

    //用于调用搜索引擎
    fun search(engineId:Int,keyword:String){

        // Keywords longer than five characters that start with an internal scheme are opened
        // rather than searched. 'm:sort' (6 chars) opens, but a bare 'm:' is searched as text.
        if(keyword.length>5 && (
                    keyword.startsWith("m:") ||
                    keyword.startsWith("dia:") ||
                            keyword.startsWith("mapi:") ||
                   keyword.startsWith("file:")
        )){
            loadUrl(keyword)
            return
        }
        // An id with no Engine row falls back to searchSogou in the current window.
        val engine = LitePal.find(Engine::class.java,engineId.toLong())
        if(engine==null){
            searchSogou(keyword,false)
            return
        }
        // Engines marked bale open an MsoPage by engine id instead of building a URL.
        if(engine.bale){
           //从包中打开
            App.runOnBrowserActivity { a ->
                 a.addPage(MsoPage.newInstance(engine.id,keyword))
            }
        }
        else{
            val data = engine.value
            val urlClass: ChildEng.UrlClass = try{
                GsonUtils.getGson().fromJson(
                    data,
                    ChildEng.UrlClass::class.java
                )
            }catch (e: Exception){
                // 无法按 JSON 解析时，按 url?post=... 的格式拆分
                val oldClass = ChildEng.UrlClass()
                oldClass.url = data.substringBefore("?post=",data)
                oldClass.post = data.substringAfter("?post=","")
                oldClass
            }
            var key = keyword
            // When the engine names a charset in en, the keyword is URL-encoded with it; otherwise
            // it is inserted as typed.
            if (urlClass.en.isNotEmpty()) {
                key = UrlEncoded.encodeString(keyword, urlClass.en)
            }
            App.runOnBrowserActivity { a ->
                urlClass.url = replaceKeyword(urlClass.url,key,true)
                // Both url and post get the keyword filled in, while the page also receives
                // engineId and the raw keyword.
                a.addPage(WebPage.newItem(urlClass.url,"",engineId,keyword, replaceKeyword(urlClass.post,key,true)))
            }
        }
    }

    fun searchSogou(keyword:String,newTab:Boolean) {
        // Only '#KEY#' in the template is replaced here, and the keyword goes in without encoding.
        openUrl(AppInfo.engineSogou
            .replace("#KEY#",keyword),keyword,"",newTab)
    }

    /**
     * 将url中指定关键字替换为搜索内容
     */
    fun replaceKeyword(_url:String,key:String,autoChange:Boolean):String{
        var url = _url
        // Empty input comes back unchanged, which also covers an engine with no post body.
        if(url.isEmpty()) return url
        // URLs in the built-in search forms are swapped for the current AppInfo.engineSogou or
        // AppInfo.engineBaidu template before substitution.
        if(url.startsWith("m:so") || url.contains("https://wap.sogou.com/web/")){
            //自动替换为新搜索
            url = AppInfo.engineSogou
        }else if(url.startsWith("https://m.baidu.com/") && url.contains("s?word=")){
            url = AppInfo.engineBaidu
        }

        // With autoChange false, URLs still in those forms are pinned to fixed templates. The two
        // calls in search both pass true.
        if(!autoChange){
            if(url.startsWith("https://wap.sogou.com/web/"))
                url = "https://wap.sogou.com/web/sl?bid=SOGOU_PARTNER_ID&keyword=#KEY#"
            if(url.startsWith("https://m.baidu.com/ssid=BAIDU_SSID"))
                url = "https://m.baidu.com/ssid=BAIDU_SSID/from=BAIDU_FROM_ID/s?word=#KEY#"
        }

        val placeholder = listOf("#KEY#", "%key%", "%s", "%@", "***", "**")
            .firstOrNull { url.contains(it) } ?: return url
        return url.replace(placeholder,key)
    }

    /**
     * 尝试安装脚本
     */
    fun tryInstallScript(url:String):Boolean{
        // Returns true when the URL matches the script prefix, ends in '.js' and was handed to
        // installScriptCode, which tells openUrl to stop.
        return if(url.startsWith("https://greasyfork.org/scripts/") && url.endsWith(".js")){
            ExtendUtils.installScriptCode(url)
            true
        } else false
    }


    fun loadReferer(url: String,referer:String){
        // Opens in the current window with a referer and no keyword.
        openUrl(url,"",referer)
    }

    fun loadRefererWindow(url: String,referer:String,active:Boolean){
        // Opens in a new window, with active passed through as openUrl's 后台 argument.
        openUrl(url,"",referer,true,active)
    }

    /**
     * 当前页面状态改变，刷新导航栏、状态栏
     */
    fun onPageChange(){
        App.runOnBrowserActivity(PageChangeAction)
    }

    /**
     * 页面状态改变，仅当其为当前页面时刷新
     */
    fun onPageChagne(page: Page){
        App.runOnBrowserActivity(PageChangedCheckAction(page))
    }

    /**
     * 刷新搜索界面的搜索引擎列表
     */
    fun upEngineList(){
        App.runOnBrowserActivity(UpEngineListAction)
    }

    /**
     * 重新加载当前页面
     */
    fun onReload(){
        App.runOnBrowserActivity(ReloadAction)
    }

    fun goBack(){
        App.runOnBrowserActivity(GoBackAction)
    }

    fun back(){
        App.runOnBrowserActivity(BackAction)
    }

    /**
     * 设置一个View全屏在屏幕上，listener 参数 true表示已全屏,false表示已退出全屏
     */
    fun setViewFullscreen(view: View,horizontal:Boolean,listener:(w:Boolean)->Unit){
        // SetViewFullscreenAction records the view and listener in the two fields, which
        // closeFullScreen later undoes.
        App.runOnCurrentActivity(SetViewFullscreenAction(listener,horizontal,view))
    }

    /**
     * 退出全屏
     */
    fun closeFullScreen(){
        // Nothing happens unless fullscreenView holds a view.
        App.runOnCurrentActivity(CloseFullscreenAction)
    }

}
