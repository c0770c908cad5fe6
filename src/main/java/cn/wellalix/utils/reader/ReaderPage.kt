/*
 * Shows reader content in a web view built from the asset template reader/index.html, whose
 * ##head## and ##body## markers are filled in. A page works in one of two modes, chosen by its
 * arguments: "itemPath" points to a ReadItem saved as JSON (see create), and "pageSign" names
 * another open page whose HTML is mined for paragraphs. onCreateView builds the layout and calls
 * loadSource, which loads the template and sets item, varHelper and nexHelper. Load progress then
 * calls loadContent, which fills the "content" variable and calls refreshContent. Script in the
 * page uses JsBridge, exposed as "reader", to read variables, change page and make HTTP requests.
 * Failures are logged to the shared env.
 */
package cn.wellalix.utils.reader

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.RelativeLayout
import android.widget.TextView
import app.web.view.nex.NexListener
import app.rule.RuleEngine
import app.net.util.StateRecorder
import app.ui.FileUtils
import app.ui.AppUtils2 as Md5Utils
import app.ui.UrlParser
import app.web.listener.WebEventListener
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.type.State
import cn.wellalix.page.Page
import cn.wellalix.page.StateBarView
import cn.wellalix.page.web.MWebKt
import cn.wellalix.utils.Manager
import cn.wellalix.utils.e2paresr.VarHelper
import cn.wellalix.utils.net.nex.NexResultItem
import cn.wellalix.utils.net.nex.helper.NexHelper
import cn.wellalix.utils.net.nex.jx.NexParserItem
import cn.nr19.mbrowser.R
import app.ui.AppUtils2
import org.jsoup.Connection
import org.jsoup.Jsoup
import org.jsoup.nodes.Element

class ReaderPage : Page() {

    lateinit var mWeb: MWebKt
    lateinit var mStateBarView: StateBarView
    /**
     * Set by loadSource from the itemPath JSON; it stays null in pageSign mode, which is how
     * loadContent tells the two modes apart.
     */
    var item: ReadItem? = null
    /**
     * Lets only the first loadContent call start a load; later calls just re-render until onReload
     * clears the flag.
     */
    var loaded = false
    var varHelper: VarHelper? = null
    /**
     * Created only in item mode, so in pageSign mode every nexHelper?. call, including goPrev and
     * goNext, does nothing.
     */
    var nexHelper:NexHelper?=null
    /**
     * Shared by VarHelper, NexHelper and RuleEngine calls, and receives the bridge's error
     * records.
     */
    val env: StateRecorder = ReaderEnv()

    //加载内容
    fun loadContent(){

        // Both onProgressChanged at 100 and onFinished can call this, so a repeat call only
        // redraws.
        if(loaded){
            refreshContent()
            return
        }
        loaded=true

        if(item!=null){
            // Needs loadSource to have run first, because nexHelper is dereferenced with !! here.
            nexHelper!!.setResultListener(object :NexListener{
                override fun getVarHelper(): VarHelper? = this@ReaderPage.varHelper

                //错误返回
                override fun onError(item: NexParserItem, msg: String) {

                }

                //成功返回
                override fun onResult(item: NexParserItem, timeMillis: Long, result: NexResultItem) {

                }

                //状态更新
                override fun onStateChange(state: State, msg: String) {
                    // On failure the message replaces the content, so the reader shows the error
                    // text.
                    if(state==State.fail){
                        varHelper?.putEn("content",msg)
                    }

                    // Passes 0 to hidePrev and hideNext when that page exists and 1 when it does
                    // not. For example, on the first page hidePrev(1) and hideNext(0) are called.
                    if(state== State.complete){
                        App.runOnCurrentActivity {
                            if(nexHelper!!.hasPrevPage()){ mWeb.evaluateJavascript("hidePrev(0)")
                            }else{mWeb.evaluateJavascript("hidePrev(1)") }
                            if(nexHelper!!.hasNextPage()){ mWeb.evaluateJavascript("hideNext(0)")
                            }else{mWeb.evaluateJavascript("hideNext(1)") }
                        }
                    }

                    // Runs on every state change, not only on completion.
                    refreshContent()


                }

            })

            // The prevUrl and nextUrl entries become paging rules. loadSource leaves these two
            // names out of the variables it passes to varHelper.
            val prevRule = item!!.inVars?.find { it.a == "prevUrl" }?.v
            val nextRule = item!!.inVars?.find { it.a == "nextUrl" }?.v
            nexHelper?.setPrevRule(prevRule)
            nexHelper?.setNextRule(nextRule)


            // net is used before host; if neither is set, no request is made and a no-data message
            // is shown instead.
            if(item!!.net!=null){
                nexHelper?.start(item!!.net!!)
            }else if(item!!.host!=null){

                nexHelper?.start(item!!.host!!)
            }else{
                varHelper?.putEn("content","没有数据")
                refreshContent()

                return
            }

        }else{
            // pageSign mode gets a fresh VarHelper backed by the same env.
            varHelper= VarHelper(env)

            val pageSign = arguments!!.getString("pageSign")?:return

            // Asks the referenced page in the current window for its "code" content; the callback
            // receives that HTML.
            App.browserActivity!!.getCurrentWindow()?.findPage(pageSign)?.getPageContent("code"){
                val body= Jsoup.parse(it)?.body()?:return@getPageContent

                // Selectors are tried in order and the first match wins. For example, a page with
                // no #content or div.content but with an article element uses the article.
                val tests = arrayOf("#content","div.content","article",".main-read-container","div.wrap")

                var parser:Element?= null

                for(i in tests.indices){
                    if(parser!=null) break
                    if(AppUtils2.isNullOrEmpty(tests[i])) continue
                    parser = body?.selectFirst(tests[i])
                }


                // If no selector matches, the whole body is used.
                if(parser==null){
                    parser = body
                }

                // Only the text of p elements is kept, each rewrapped as a bare <p>, so inner
                // markup is lost. A source with no p elements yields empty content.
                var content = ""
                parser.select("p")?.forEach {
                    content += "<p>"+it.text()+"</p>"
                }

                varHelper!!.putEn("content",content)
                // Redraws through App.runOnCurrentActivity, because the callback context is not
                // known to be the UI thread.
                App.runOnCurrentActivity {
                    refreshContent()
                }

            }
        }

    }

    //加载网页源码
    private fun loadSource(){
        // A non-empty pageSign takes precedence over itemPath.
        val pageSignStr = arguments?.getString("pageSign")



        // A missing asset gives an empty template.
        val head = FileUtils.readAssetText(App.getContext(),"reader/index.html")?:""

        if(pageSignStr!=null&&!AppUtils2.isNullOrEmpty(pageSignStr)){
            // Uses the source page's URL as the base. A thrown lookup or a null result falls back
            // to the fixed default host.
            val url= try { App.browserActivity!!.getCurrentWindow()?.findPage(pageSignStr)?.getPageContent("url") }catch (e:Exception){e.printStackTrace(); null }?:"http://www.home.example"

            // In pageSign mode both markers are blanked, and content is supplied later through
            // getContent.
            val h =head?.replace("##head##","")?.replace("##body##","")?:""
            mWeb.loadDataWithBaseURL(url,h,"text/html","UTF-8",null)

        }else{
            val itemSign = arguments?.getString("itemPath")

            if(itemSign!=null){
                val json = com.blankj.utilcode.util.FileIOUtils.readFile2String(itemSign)?:""

                //读取项
                item = com.blankj.utilcode.util.GsonUtils.getGson().fromJson(json, ReadItem::class.java)
                // PAGE_NAME and PAGE_URL come from the item; the URL is net.url if net is present,
                // otherwise item.url resolved.
                PAGE_NAME = item!!.name

                if(item?.net!=null){
                    PAGE_URL = item?.net?.url?:""
                }else{
                    PAGE_URL = UrlParser.resolveUrl(item!!.url,null)
                }

                // An empty PAGE_URL falls back to the default host as base URL.
                val url = PAGE_URL.ifEmpty { "http://www.home.example" }
                varHelper= VarHelper(env)
                nexHelper= NexHelper(env)
                // prevUrl and nextUrl are left out because loadContent hands them to nexHelper as
                // rules.
                varHelper!!.putUns(item!!.inVars.filter {it.a !="prevUrl"&&it.a !="nextUrl" })
                varHelper!!.putEns(item!!.hostVars)
                // The item's head and body templates are expanded against the item's variables
                // before they are inserted into the template.
                val headCode = varHelper!!.parserContent(item!!.head)!!
                val withHead = head.replace("##head##",headCode)
                val bodyCode = varHelper!!.parserContent(item!!.body)!!
                val h = withHead.replace("##body##",bodyCode)
                mWeb.loadDataWithBaseURL(url,h,"text/html","UTF-8",null)
            }
        }



    }

    @JavascriptInterface
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        try {
            val player = inflater.context
            val view = RelativeLayout(player)
            view.setBackgroundColor(App.getColor(R.color.back))

            // A load counts as done at 100% progress, or on finish if progress has passed 50; the
            // loaded flag absorbs the second call.
            mWeb = MWebKt(inflater.context,object : WebEventListener() {
                override fun onProgressChanged(view: View?, newProgress: Int) {
                    if(newProgress == 100) loadContent()
                    PAGE_PROGRESS = newProgress
                    onRefreshPage()
                }

                override fun onNewUrl(browserView: View?, url: String, referer: String): Boolean {
                    // Navigation requests from the reader go to Manager.loadReferer along with
                    // their referer.
                    Manager.loadReferer(url,referer)
                    return true
                }


                override fun onStart() {
                    super.onStart()
                }

                override fun onFinished(view: View?, url: String?) {
                    if (PAGE_PROGRESS>50) loadContent()
                }

            })

            mWeb.addJavascriptInterface(JsBridge(),"reader")

            mWeb.setBackgroundResource(R.color.back)
            mWeb.nRequestDisallowInterceptTouchEventListener = touchSlideStateListener

            mWeb.config.setEnableJavascript(true)
            mWeb.config.setEnableScript(false)
            mWeb.config.setEnableAdblock(false)
            mWeb.config.setEnableThirdAppOpen(false)
            mWeb.ininConfig(mWeb.config)

            mStateBarView = StateBarView(ctx)
            mStateBarView.id = R.id.statebar
            mStateBarView.setBackgroundColor(App.getColor(R.color.back))
            view.addView(mStateBarView)

            view.addView(mWeb)

            (mWeb.layoutParams as RelativeLayout.LayoutParams?)!!.addRule(RelativeLayout.BELOW,R.id.statebar)

            return view
        }catch (e:Exception){
            // If any setup step throws, an error layout is returned instead.
            return View.inflate(inflater.context, R.layout.page_error,null) as TextView
        }finally {
            // The page content is loaded whenever the web view was created
            if(::mWeb.isInitialized) loadSource()
            onRefreshPage()
        }

    }

    /**
     * Android calls these methods from script on a background thread, so the blocking network
     * calls below do not run on the UI thread.
     */
    inner class JsBridge{
        @JavascriptInterface
        fun getContent():String{
            // Returns the text stored by loadContent or by the listener, or an empty string if
            // there is none.
            return varHelper?.getVar("content")?:""
        }

        @JavascriptInterface
        fun goPrev(){
            nexHelper?.loadPrevPage()
        }
        @JavascriptInterface
        fun goNext(){
            nexHelper?.loadNextPage()
        }

        @JavascriptInterface
        fun getHttp(urlOrConfig: String?):String{
            if(AppUtils2.isEmptyText(urlOrConfig)){ return "" }
            var str:String?=null
            // Input starting with "http" is fetched as a URL; anything else is parsed as JSON
            // shaped like RequestConfig.
            if(urlOrConfig!!.startsWith("http")) {
                try {
                    val headers = LinkedHashMap<String, String>()
                    headers["Accept"] = "text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8"
                    headers["User-Agent"] = AppInfo.webviewUa
                    val call = com.zhy.http.okhttp.request.RequestCall(com.zhy.http.okhttp.request.GetRequest(urlOrConfig, null, null, headers, 0))
                    // Sets a 15-second connect timeout. A failure leaves str null, which is
                    // recorded and returned as an empty string.
                    call.connTimeOut(15000L)
                    str = call.execute().body()!!.string()

                }catch (e:Exception){ }

                if(str==null){
                     env.addRecord("执行js函数失败","访问http失败", urlOrConfig)
                }

                return str?:""

            }else{
                return try {
                    val config = com.google.gson.Gson().fromJson(urlOrConfig, RequestConfig::class.java)
                    // The default User-Agent is added only when no headers are given; supplied
                    // headers are sent exactly as they are.
                    if(config.headers==null){
                        config.headers = HashMap()
                        config.headers!!["User-Agent"] = AppInfo.webviewUa
                    }
                    com.zhy.http.okhttp.request.RequestCall(com.zhy.http.okhttp.request.GetRequest(config.url, null, null, config.headers, 0)).execute().body()!!.string()
                }catch (e:java.lang.Exception){ e.printStackTrace()
                    // JSON or request errors are logged to env with the input, and an empty string
                    // is returned.
                    env.addRecord("执行 JS getHttp 错误",e.toString(),urlOrConfig)
                    ""
                }
            }
        }

        @JavascriptInterface
        fun getVar(varName:String):String?{
            return varHelper?.getVar(varName)
        }

        @JavascriptInterface
        fun e2Rex(code:String,rule:String):String{

            // Applies a rule to code through RuleEngine, using this page's variables and env.
            return  RuleEngine.applyRuleText(code,rule,varHelper,env);
        }

        @JavascriptInterface
        fun get1(url:String?):String?{
           return  try {
                val headers = LinkedHashMap<String, String>()
                headers["Accept"] = "text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8"
                headers["User-Agent"] = AppInfo.webviewUa
                val call = com.zhy.http.okhttp.request.RequestCall(com.zhy.http.okhttp.request.GetRequest(url, null, null, headers, 0))
                call.connTimeOut(15000L)
                call.execute().body()!!.string()
            }catch (e:Exception){
                null
            }

        }
        @JavascriptInterface
        fun get0(url:String?):String?{
            // Fetches with Jsoup using a 10-second timeout, AppUtils2's SSL socket factory and any
            // content type, then returns the parsed document re-serialized. A null url or any
            // failure gives null.
            var html:String? = null
            if (url!=null){
                val connection: Connection = try {
                    Jsoup.connect(url).timeout(10*1000) ?: return null
                }catch (e:Exception){
                    return null
                }
                try {
                    connection.sslSocketFactory(AppUtils2.getSslSocketFactory())
                    connection.ignoreContentType(true)
                    html = connection.get().html()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return html

        }

        /**
         * Target type for the JSON request configs that getHttp parses with Gson.
         */
        inner class RequestConfig{
           var url: String? = null
           var headers: MutableMap<String, String>? = null
        }


    }

    override fun onDestroyView() {
        super.onDestroyView()
        // mWeb may be uninitialized if onCreateView threw before creating it.
        if(::mWeb.isInitialized) mWeb.onKill()
    }

    fun refreshContent(){
        // Calls the page's upContent() script; mWeb must already be initialized.
        mWeb.evaluateJavascript("upContent()")
    }

    override fun onReload() {
        super.onReload()
        // Clearing loaded makes loadContent set up a new listener and restart the request.
        loaded = false
        loadContent()
    }

    override fun sendSign(sign: String) {
        super.sendSign(sign)
    }

    companion object{
        /**
         * The item is written as JSON to a temp file named with md5 of "s" plus nanoTime, and only
         * that path goes into the arguments; loadSource reads it back.
         */
        fun create(item: ReadItem): ReaderPage {
            val page = ReaderPage();
            page.arguments = Bundle()
            val path = AppInfo.pendingTmpPath+Md5Utils.md5("s"+System.nanoTime())
            com.blankj.utilcode.util.FileIOUtils.writeFileFromString(path, com.blankj.utilcode.util.GsonUtils.toJson(item))
            page.arguments!!.putString("itemPath",path)
            return page
        }
    }
}
