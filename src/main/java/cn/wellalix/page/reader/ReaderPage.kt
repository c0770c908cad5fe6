/*
 * Hosts a WebView that loads the asset template reader/index.html, fills it with reading content,
 * and exposes a JavaScript bridge named "reader" to the page script. Arguments hold either a
 * pageSign or a path to a serialized ReadItem. onCreateView builds the layout and loads the
 * template. Web progress and finish events then call loadData, which runs once until onReload
 * clears isLoadData. Both load paths store text under the VarHelper key "content" and call the
 * page's upContent(), and the bridge's getContent returns that text.
 */
package cn.wellalix.page.reader

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.RelativeLayout

import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.ErrorListener
import app.net.util.StateRecorder
import cn.wellalix.config.item.OItemUtils
import cn.wellalix.config.type.State
import cn.wellalix.page.Page
import cn.wellalix.page.StateBarView
import cn.wellalix.utils.Manager
import cn.wellalix.utils.PageContentManager
import cn.wellalix.utils.e2paresr.E2ParserUtils
import cn.wellalix.utils.e2paresr.VarHelper
import cn.wellalix.utils.net.NetUtils
import cn.wellalix.utils.net.nex.NexResultItem
import cn.wellalix.utils.net.nex.helper.NexCallback
import cn.wellalix.utils.net.nex.helper.NexHelper
import cn.wellalix.utils.net.nex.jx.NexParserItem
import app.web.listener.WebEventListener as WebEvent
import cn.wellalix.page.web.MWebKt
import cn.nr19.u.utils.Fun
import cn.nr19.u.utils.J
import cn.nr19.u.utils.UFile
import cn.nr19.u.utils.UUrl

import com.google.gson.Gson
import com.zhy.http.okhttp.OkHttpUtils

import java.util.HashMap

import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Entities

/**
 * 阅读界面
 */
class ReaderPage: Page() {
    lateinit var mWeb: MWebKt
    var e2Nex: NexHelper? = null
    //e2nx 变量缓存
    var e2VarHelper: VarHelper? = null
    /**
     * Guards loadData so the load runs once; later calls only repeat onLoadComplete. onReload
     * resets it to false.
     */
    var isLoadData = false
    /**
     * Set only when arguments carry itemPath. Its presence makes loadData choose loadHtml instead
     * of the pageSign path.
     */
    private var nReadItem: ReadItem? = null

    lateinit var mStateBarView: StateBarView

    private val errorListener: ErrorListener = object : ErrorListener() {}

    // VarHelper 与 NexHelper 用 StateRecorder 记录状态，记下的失败照样交给 errorListener
    private val stateRecorder: StateRecorder = object : StateRecorder() {
        override fun addRecord(name: String, msg: String, targetCode: String) {
            super.addRecord(name, msg, targetCode)
            errorListener.onFial(name, msg, targetCode)
        }
    }

    companion object{
        /**
         * Only the sign travels in the Bundle. The base URL and page code are looked up later
         * through PageContentManager under the keys "url" and "code".
         */
        fun newItem(pageSign: String):ReaderPage{
            val page =
                ReaderPage()
            page.arguments = Bundle()
            page.arguments!!.putString("pageSign",pageSign)
            return page
        }

        /**
         * The ReadItem is written to a file under AppInfo.pendingTmpPath, and only that file path
         * goes into the Bundle.
         */
        fun newItem(readItem: ReadItem): ReaderPage{
            val o =
                ReaderPage()
            o.arguments = Bundle()
            // Hashing "s" plus System.nanoTime gives each call its own file name.
            val filePath = AppInfo.pendingTmpPath+Fun.getMD5("s"+System.nanoTime())
            UFile.saveSerializableObj(filePath,readItem)
            o.arguments!!.putString("itemPath",filePath)
            return o
        }
    }


    /**
     * The try block builds and returns the views. The finally block runs after that return value
     * is computed, so mWeb is already assigned when the template is loaded into it.
     */
    @JavascriptInterface
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var url: String
        try {
            val rel = RelativeLayout(inflater.context)
            rel.setBackgroundColor(App.getColor(R.color.back))


            mWeb = MWebKt(inflater.context,object:WebEvent(){
                override fun onNewUrl(webView: View?, url: String, referer: String): Boolean {
                    Manager.loadReferer(url,referer)
                    return true
                }
                override fun onStart() {
                    super.onStart()
                }

                // Both this callback and onProgressChanged can call loadData. For example,
                // progress 100 calls loadData, then onFinished sees PAGE_PROGRESS 100 and calls it
                // again, and isLoadData makes that second call only repeat onLoadComplete.
                override fun onFinished(webView: View?, url: String?) {
                    if(PAGE_PROGRESS > 50)
                        loadData()
                }
                override fun onProgressChanged(webView: View?, newProgress: Int) {
                    if( newProgress== 100){
                        loadData()
                    }
                    // The progress is stored after the check above, so onFinished reads the last
                    // reported value.
                    PAGE_PROGRESS = newProgress
                    onRefreshPage()
                }
            })
            // Page scripts reach the WebMx2 methods through the global name "reader".
            mWeb.addJavascriptInterface(WebMx2(),"reader")
            mWeb.setBackgroundResource(R.color.back)
            mWeb.nRequestDisallowInterceptTouchEventListener = touchSlideStateListener
            //开启JS
            mWeb.config.enableJavascript = true
            //插件支持
            mWeb.config.enableScript = false
            mWeb.config.enableAdblock = false
            mWeb.config.enableThirdAppOpen = false

            // Applies the flags set just above, so it must come after them.
            mWeb.ininConfig(mWeb.config)
            mStateBarView = StateBarView(ctx)
            mStateBarView.id = R.id.statebar
            mStateBarView.setBackgroundColor(App.getColor(R.color.back))
            rel.addView(mStateBarView)
            rel.addView(mWeb)
            (mWeb.layoutParams as RelativeLayout.LayoutParams)
                .addRule(RelativeLayout.BELOW, R.id.statebar)
            return rel
        }finally {
            val pageSign = arguments?.getString("pageSign")
            // The template's ##head## and ##body## markers are replaced below; a missing asset
            // becomes an empty string.
            val html = UFile.getAssets2String(App.getCtx(),"reader/index.html")?:""
            if(!J.empty(pageSign))
            {
                val host = (PageContentManager.getContent(pageSign!!,"url")?: "http://www.home.example") as String
                // In the pageSign path both markers are blanked, because the content arrives later
                // through upContent.
                val html2 = html.replace("##head##","").replace("##body##","")
                mWeb.loadDataWithBaseURL(host,html2,"text/html","UTF-8",null)
            }else {
                val itemStr = arguments?.getString("itemPath")
                if (itemStr != null) {
                    nReadItem = UFile.readSerializableObj(itemStr) as ReadItem
                    PAGE_NAME = nReadItem!!.name
                    // When the item has a net entry its url is used as is; otherwise PAGE_URL
                    // comes from UUrl.newUrl(item.url).
                    if (nReadItem?.net != null) {
                        url = nReadItem?.net?.url ?: ""
                        PAGE_URL = url
                    } else
                        PAGE_URL = UUrl.newUrl(nReadItem!!.url)

                    url = PAGE_URL
                    // An empty URL falls back to the fixed home address as the base URL.
                    if (url.isEmpty()) url = "http://www.home.example"
                    // Both helpers share stateRecorder, so their recorded failures reach
                    // errorListener. They are created only in this path, which is why loadHtml can
                    // assert e2Nex is non-null.
                    val vHelper =VarHelper(stateRecorder)
                    e2VarHelper = vHelper
                    val nHelper = NexHelper(stateRecorder)
                    e2Nex = nHelper
                    // The prevUrl and nextUrl names are passed to exGet together with inVars;
                    // loadHtml hands those same two entries to NexHelper as page rules.
                    e2VarHelper!!.putUns(OItemUtils.exGet(nReadItem!!.inVars,"prevUrl","nextUrl"))
                    e2VarHelper!!.putEns(nReadItem!!.hostVars)
                    // The item's head and body are expanded through the VarHelper before being put
                    // into the template; a null result throws here.
                    val nowHead = e2VarHelper!!.parserContent(nReadItem!!.head)!!
                    val html2 = html.replace("##head##",nowHead)
                        .replace("##body##",e2VarHelper!!.parserContent(nReadItem!!.body)!!)
                    mWeb.loadDataWithBaseURL(url,html2,"text/html","UTF-8",null)
                }
            }
            onRefreshPage()
        }
    }

    fun loadData(){
        if(isLoadData){
            onLoadComplete()
            return
        }
        isLoadData = true
        //因为网页加载完成之后不止被调用一次，所以添加会加载一次
        val sign = nReadItem
        if(sign != null){
            loadHtml(sign)
        }else{
            // The pageSign path makes a fresh VarHelper on each full load, so a reload starts with
            // empty variables.
            e2VarHelper = VarHelper(stateRecorder)
            val pageSign = arguments!!.getString("pageSign")
            if(pageSign != null)
            PageContentManager.getContent(pageSign,"code"){
                val body = Jsoup.parse(it).body()
                if(body != null) {
                    // The selectors are tried in order and the first match wins; if none match,
                    // the whole body is used. For example, a page with no #content or div.content
                    // but an article element uses the article.
                    val eles = arrayListOf("#content","div.content","article", ".main-read-container", "div.wrap")
                    var contentEle: Element? = null
                    for(i in 0 until eles.size){
                        if(contentEle != null)break
                        if(!J.empty(eles[i]))
                        contentEle = body.selectFirst(eles[i])
                    }
                    if(contentEle == null)
                        contentEle = body
                    // Only paragraph text is kept, and it is escaped, so inner markup is dropped.
                    // For example, <p>a<b>b</b></p> becomes <p>ab</p>.
                    val pall = contentEle!!.select("p")
                    var content = ""
                    for(p in pall){
                        content += "<p>${Entities.escape(p.text())}</p>"
                    }
                    e2VarHelper!!.putEn("content",content)
                    // When the parsed document has no body, nothing is stored and onLoadComplete
                    // is never called.
                    App.un {
                        onLoadComplete()
                    }
                }
            }
        }

    }

    fun onLoadComplete(){
        // Tells the page to refresh; the page can then read the stored text through
        // reader.getContent.
        mWeb.evaluateJavascript("upContent()")
    }

    override fun sendSign(sign: String) {
        super.sendSign(sign)
    }

    /**
     * Clearing the flag lets loadData run the full load again instead of only calling
     * onLoadComplete.
     */
    override fun onReload() {
        super.onReload()
        isLoadData = false
        loadData()
    }

    fun loadHtml(item: ReadItem){
        val nEl = object:NexCallback{
            override fun getVarHelper(): VarHelper = e2VarHelper!!
            // Every state change calls onLoadComplete. On complete, the prev and next controls are
            // updated: hidePrev(0) when a previous page exists and hidePrev(1) when it does not,
            // and the same for next. On fail, the message replaces "content".
            override fun stateChange(state: State, msg: String) {
                if(state == State.complete){
                    App.un{
                        if(e2Nex!!.hasPrevPage())
                            mWeb.evaluateJavascript("hidePrev(0)")
                        else
                            mWeb.evaluateJavascript("hidePrev(1)")

                        if(e2Nex!!.hasNextPage())
                            mWeb.evaluateJavascript("hideNext(0)")
                        else
                            mWeb.evaluateJavascript("hideNext(1)")
                    }

                }
                if(state == State.fail)
                    e2VarHelper?.putEn("content",msg)
                onLoadComplete()
            }
            override fun onComplete(item: NexParserItem, cacheTime: Long, result: NexResultItem?) {

            }
            override fun onFail(item: NexParserItem, msg: String) {
            }

        }
        // Only reached when nReadItem is set, and onCreateView creates e2Nex in that same branch.
        val nHelper = e2Nex!!
        nHelper.inin(nEl)
        nHelper.setPrevRule(OItemUtils.getValue(item.inVars,"prevUrl"))
        nHelper.setNextRule(OItemUtils.getValue(item.inVars,"nextUrl"))
        val sitem = item.net
        val net = sitem
        val host = item.host
        // A net entry takes priority over host. With neither, a fixed message becomes the content
        // and the page is refreshed right away.
        if(net != null)
            nHelper.start(net)
        else if(host != null)
            nHelper.start(host)
        else {
            e2VarHelper?.putEn("content", "没有数据")
            onLoadComplete()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // mWeb may never have been assigned if view creation failed early, so it is only killed
        // when it exists.
        if(::mWeb.isInitialized)
            mWeb.onKill()
    }


    inner class WebMx2{
        @JavascriptInterface
        fun goNext(){
            // A no-op in the pageSign path, where e2Nex stays null.
            e2Nex?.loadNextPage()
        }

        @JavascriptInterface
        fun goPrev(){
            e2Nex?.loadPrevPage()
        }


        @JavascriptInterface
        fun getContent():String{
            // Returns an empty string rather than null, so the page always gets text.
            return e2VarHelper?.getVar("content")?:""
        }

        @JavascriptInterface
        fun getVar(varSign: String): String?{
            return e2VarHelper?.getVar(varSign)
        }
        @JavascriptInterface
        fun e2Rex(code: String,rule: String):String{
            // Applies rule to code with the current variables; parse failures go to errorListener.
            return E2ParserUtils.text(code, rule, e2VarHelper, errorListener)
        }

        /**
         * The JSON shape getHttp expects: a url, optional headers, and optional POST form fields.
         */
        inner class HttpClass{
            var  url: String? = null
            var  head: MutableMap<String,String>? = null
            var post: MutableMap<String,String>? = null
        }

        @JavascriptInterface
        fun getHttp(obj: String?):String{
            return if(J.empty2(obj)) "" else if(obj!!.startsWith("http")) NetUtils.getCode(obj) ?: run {
                errorListener.onFial("执行js函数失败","访问http失败",obj)
                "" }
            else{
                try {
                    val item : HttpClass = Gson().fromJson<HttpClass>(obj,HttpClass::class.java)
                    // A User-Agent is added only when no headers are supplied; caller-supplied
                    // headers are sent unchanged.
                    if(item.head == null) {
                        item.head = HashMap<String,String>()
                        item.head!!["User-Agent"] = AppInfo.webviewUa
                    }
                    val str =
                    if(item.post != null)
                        OkHttpUtils.post().url(item.url).headers(item.head).params(item.post).build().execute().body()!!
                            .string()
                    else
                        OkHttpUtils.get().url(item.url).headers(item.head).build().execute().body()!!.string()
                    str
                }catch (e: Exception){
                    e.printStackTrace()
                    errorListener.onFial("执行 JS getHttp 错误",e.toString(),obj)
                    ""
                }
            }
        }
        @JavascriptInterface
        fun get1(url: String?): String?{
            // A null URL returns null without making a request.
            return NetUtils.getCode(url ?: return null)
        }
        @JavascriptInterface
        fun get0(url: String?): String?{
            // Same null rule as get1, but the page is fetched through NetUtils.getCodeJsoup.
            return if(url != null)  NetUtils.getCodeJsoup(url) else null
        }
    }
}
