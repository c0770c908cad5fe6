/*
 * Drives rule-based parsing of source text, either given directly or fetched page by page over the
 * network, and reports each parsed item and each state change to a NexListener. start() chooses
 * the source: a NetItem goes through onStartNet, which sends a request, while a String goes
 * straight to onStart, which applies every parser item and then extracts next, previous and
 * max-page values. The state field gates the flow: onStateChange sets it on the calling thread and
 * notifies the listener on the UI thread, and paging calls refuse to run while it is State.start.
 * pageNumber, nextUrl, prevUrl and endReached carry paging state between calls, so nCallback must
 * be set before start or setNextRule.
 */
package cn.wellalix.utils.net.nex.helper

import app.ui.UrlParser
import app.ui.AppUtils2.deepCopy
import app.ui.parseInt
import app.ui.textLeft
import app.rule.RuleEngine
import app.web.view.nex.NexListener
import app.web.view.nex.ScriptListener
import app.net.util.StateRecorder
import cn.wellalix.config.App
import cn.wellalix.config.type.State
import cn.wellalix.utils.net.E2NetUtils
import cn.wellalix.utils.e2paresr.VarHelper
import cn.wellalix.utils.net.netbug.NetItem
import cn.wellalix.utils.net.nex.NexResultItem
import cn.wellalix.utils.net.nex.jx.NexParserItem
import app.util.text.isEmpty

class NexHelper internal constructor(@JvmField val errorListener: StateRecorder) {
    /**
     * Must be assigned through setResultListener or inin before any other call, since every path
     * reads it.
     */
    lateinit var nCallback: NexListener       // 结果返回
    @JvmField var timeout: Long = 0

    private var nextRule: String? = null                // 下一页解析
    private var prevRule: String? = null                // 上一页解析
    private var pnMaxRule: String? = null               // 总页面
    var baseUrl: String? = null                 // 基链接

    @JvmField var netItem: NetItem? = null                // 网络请求
    private var lastCode: String? = null          // 最后一个源文本

    /**
     * Stays -1 when paging by page number is disabled, and moves in steps of pn_raise.
     */
    private var pageNumber = 0
    @JvmField var variables: Map<String, String>? = null
    @JvmField var retryCount = 0
    private var nextUrl: String? = null
    private var prevUrl: String? = null
    private var pnMaxText: String? = null
    private var lastRequestTime = 0L
    private var endReached = false
    /**
     * Written by loadNextPage and loadPrevPage and read only by markLastPage.
     */
    private var direction = 0
    var state = State.ing
    private var parserItems: MutableList<NexParserItem> = mutableListOf()
    val directionNext = 1
    val directionPrev = 2

    ////////////////////////////
    private fun onStartNet(url: String?) {
        if (state == State.start) return
        onStateChange(State.start, "")
        // PN is set here, on the calling thread, before parserContent runs on the worker thread
        // below.
        nCallback.varHelper?.putEn("PN", "" + pageNumber)
        App.runOnThread {
            // Requests closer than 300 ms sleep a full 300 ms: a last request at 1000 and a new
            // one at 1100 waits until about 1400, and the timestamp is taken after the sleep.
            if (System.currentTimeMillis() - lastRequestTime < 300) Thread.sleep(300)
            lastRequestTime = System.currentTimeMillis()
            val item = deepCopy(netItem) as NetItem
            // A null or empty url keeps the url copied from netItem, which is what start() relies
            // on.
            if (!isEmpty(url)) item.url = url
            if (baseUrl != null) {
                // 取链接协议头
                val itemUrl = item.url ?: ""
                var protocol = ""
                if (!isEmpty(itemUrl)) {
                    val left = textLeft(itemUrl, ":")
                    // The text before ':' counts as a scheme only if it contains none of '/', '?',
                    // '=' or '.'.
                    if (left != null && !left.contains("/") && !left.contains("?") && !left.contains("=") && !left.contains(".")) protocol = left
                }
                // Only these four schemes replace baseUrl with the request url; any other value
                // keeps the previous baseUrl.
                when (protocol) {
                    "file" -> baseUrl = item.url
                    "http" -> baseUrl = item.url
                    "ftp" -> baseUrl = item.url
                    "https" -> baseUrl = item.url
                }
            }

            nCallback.varHelper?.let {
                item.url = it.parserContent(item.url)
                item.post = it.parserContent(item.post)
                item.head = it.parserContent(item.head)
                item.ua = it.parserContent(item.ua)
                item.cookie = it.parserContent(item.cookie)
            }
            // Completion and failure come back through ScriptListener, and retryRequest resends
            // along the same path.
            E2NetUtils.seng(item, ScriptListener(this, item), errorListener, timeout)
        }
    }

    /**
     * Returns null only when applyRule yields null for an item that has leaf children; onStart
     * then reports onError for that item.
     */
    private fun parseItem(item: NexParserItem, pos: Int, text: String): NexResultItem? {
        val result = NexResultItem()
        result.sign = item.sign
        result.rule = item.rule
        // 无规则[leaf]有属性[value]，同比子集
        if (isEmpty(item.rule) && item.leaf != null) {
            result.node = mutableListOf() // 准备子集容器
            for (i in 0 until item.leaf!!.size) {
                val parsed = parseItem(item.leaf!![i], i, text) ?: continue
                result.node!!.add(parsed)
            }
            return result
        }
        // The rule splits text into groups; each group becomes one node with position i, and every
        // child is parsed against that group's text with pos i.
        if (item.leaf != null) { // 有子集[leaf]有属性[value]，先解析结果、后同比子集
            result.node = mutableListOf()
            // 子集高阶，分组模式
            val ls = RuleEngine.applyRule(text, item.rule ?: "", nCallback.varHelper, errorListener) ?: return null
            for (i in ls.indices) {
                val c = NexResultItem()
                c.word = ls[i]
                c.position = i
                c.node = mutableListOf() // 准备子集容器
                for (child in item.leaf!!) {
                    val parsed = parseItem(child, i, ls[i]) ?: continue
                    c.node!!.add(parsed)
                }
                result.node!!.add(c)
            }
            // 普通解析
            result.word = text
        } else { // 无子集[leaf]有属性[value]，属性同比子集
            // POS is one-based: pos 0 is exposed as "1".
            nCallback.varHelper?.putEn("POS", "" + (pos + 1))
            result.word = RuleEngine.applyRuleText(text, item.rule ?: "", nCallback.varHelper, errorListener)

            if (baseUrl != null) {
                // 协议
                if (netItem != null && (baseUrl!!.isEmpty() || baseUrl!!.startsWith("q:"))) baseUrl = netItem!!.url

                // 文本 Url 有协议、网路图片
                if (!isEmpty(baseUrl) && item.sign!!.contains("url") || item.sign!!.contains("img") || item.sign == "next")
                    // Resolution happens only when netItem has a non-empty url, so direct-text
                    // parsing keeps the words as they are.
                    if (netItem != null && !isEmpty(netItem!!.url)) result.word = UrlParser.resolveUrl(result.word ?: "", baseUrl)
            }
        }
        return result
    }

    fun start(source: Any?) {
        // Clears the previous source so a text start never pairs with an old NetItem.
        netItem = null
        lastCode = null
        if (source is NetItem) { // 网路请求
            // 设置最初的请求结构
            netItem = source
            // Starts at pn_start but becomes -1 below when neither url nor post contains #PN#;
            // only a found next link can re-enable paging.
            pageNumber = netItem?.pn_start ?: 0
            // 不根据PN则禁用它
            if (!((netItem?.url?.contains("#PN#") == true) || netItem?.post?.contains("#PN#") == true)) pageNumber = -1
            // 开始请求
            onStartNet(null)
        } else if (source is String) { // 文本直接解析
            lastCode = source
            val code = source

            // 执行解析
            onStateChange(State.start, "")
            // State is set to start first because onStart's worker returns at once otherwise.
            onStart(code)
        } else onStateChange(State.fail, "未设定数据源或数据源为空")
    }

    /** 在线程中解析源文本 code：提取变量、规则、上下页与总页码 */
    fun onStart(code: String) {
            // Runs on a worker thread, so results and state reach the listener out of the caller's
            // order.
            App.runOnThread {
                // 状态已经改变，不处理
                if (state !== State.start) return@runOnThread

                // 开始提取变量
                if (code.isEmpty() && code != lastCode) {
                    onStateChange(State.complete, "没有数据")
                    return@runOnThread
                } else nCallback.varHelper?.parserCode(code)

                // 规则解析
                for (i in 0 until parserItems.size) {
                    val item = parserItems[i]
                    val result = parseItem(item, i, code)
                    // Items are reported in list order, and one item failing does not stop the
                    // others.
                    if (result != null) nCallback.onResult(item, timeout, result) else nCallback.onError(item, "欲解析源文本为空")
                }
                // 提取下一页
                if (!isEmpty(nextRule)) {
                    // A next link that is empty or equal to the current url sets endReached, which
                    // stops hasNextPage.
                    nextUrl = RuleEngine.applyRuleText(code, nextRule!!, nCallback.varHelper, errorListener)

                    // 没有链接或 下一页链接等于当前链接
                    if (isEmpty(nextUrl) || nextUrl == netItem?.url) endReached = true
                    else { // 有下一页链接
                        nextUrl = UrlParser.resolveUrl(nextUrl!!, netItem?.url)
                        // A page found by link turns disabled paging (-1) into page 1.
                        if (pageNumber == -1) pageNumber = 1
                    }
                }
                // 提取上一页
                if (!isEmpty(prevRule)) {
                    prevUrl = RuleEngine.applyRuleText(code, prevRule!!, nCallback.varHelper, errorListener)
                    if (!isEmpty(prevUrl)) prevUrl = UrlParser.resolveUrl(prevUrl!!, netItem?.url)
                }
                // 提取总页码
                if (!isEmpty(pnMaxRule)) {
                    pnMaxText = RuleEngine.applyRuleText(code, pnMaxRule!!, nCallback.varHelper, errorListener)
                    // A value such as "12" sets pn_max to 12, and a value that parses to 0 leaves
                    // pn_max unchanged.
                    if (!isEmpty(pnMaxText) && parseInt(pnMaxText) != 0) {
                        netItem?.pn_max = parseInt(pnMaxText)
                        pnMaxText = UrlParser.resolveUrl(pnMaxText!!, netItem?.url)
                    }
                }
                // Leaving State.start is what lets hasNextPage and loadPrevPage accept calls
                // again.
                onStateChange(State.complete, "")
            }
    }

    //////////////////////////////////////////////////////////
    fun hasNextPage(): Boolean {
        // With pn_max 10, pn_raise 1 and pageNumber 9, 1 + 9 >= 10 gives false; a pn_max of 0
        // skips this limit.
        if ((netItem?.pn_max ?: 0) != 0 && (netItem!!.pn_raise + pageNumber) >= (netItem?.pn_max ?: 0)) return false
        return pageNumber > -1 && !endReached && state !== State.start
    }

    fun hasPrevPage(): Boolean {
        return netItem != null && pageNumber > netItem!!.pn_start
    }

    fun getPageIndex(): Int {
        if (netItem == null) return pageNumber
        // A pn_raise of 0 is written back as 1 to avoid division by zero; pageNumber 40 with
        // pn_raise 20 gives index 2.
        if (netItem!!.pn_raise == 0) netItem!!.pn_raise = 1
        return pageNumber / netItem!!.pn_raise
    }

    fun loadNextPage(): Boolean {
        if (hasNextPage() && netItem != null) {
            direction = directionPrev // 下一页
            // The page number advances before the request so PN carries the new value.
            pageNumber += netItem!!.pn_raise
            onStartNet(nextUrl)
            // A next link is used once; later pages rely on onStart to extract a new one.
            nextUrl = null
            return true
        }
        return false
    }

    fun markLastPage() {
        // Acts only after loadNextPage, which stores directionPrev, and caps pn_max at the current
        // page.
        if (direction == directionPrev) {
            endReached = true
            netItem?.pn_max = pageNumber
        }
    }

    fun loadPrevPage(): Boolean {
        if (hasPrevPage() && state !== State.start) {
            // Going back reopens forward paging that an earlier end had closed.
            endReached = false
            direction = directionNext
            val raise = netItem!!.pn_raise
            pageNumber -= raise
            onStartNet(prevUrl)
            prevUrl = null
            return true
        }
        return false
    }

    ///////////////////
    fun setResultListener(callback: NexListener) {
        nCallback = callback
    }

    /**
     * 结果回调的另一种接口 (NexCallback)：转成 NexListener 交给 setResultListener
     */
    fun inin(callback: NexCallback) {
        // Adapts NexCallback to NexListener with each call forwarded one-to-one.
        setResultListener(object : NexListener {
            override fun onStateChange(state: State, msg: String) = callback.stateChange(state, msg)
            override fun onResult(item: NexParserItem, startTime: Long, result: NexResultItem) =
                callback.onComplete(item, startTime, result)
            override fun getVarHelper(): VarHelper? = callback.getVarHelper()
            override fun onError(item: NexParserItem, msg: String) = callback.onFail(item, msg)
        })
    }

    fun setPrevRule(rule: String?) {
        prevRule = rule
    }

    fun setNextRule(rule: String?) {
        nextRule = rule
        // Reads nCallback, so setResultListener or inin must come first, or Kotlin throws
        // UninitializedPropertyAccessException.
        nCallback.varHelper?.set保留解析规则(!isEmpty(rule))
    }

    fun addParser(item: NexParserItem) {
        parserItems.add(item)
    }

    fun setParserItems(vararg ls: NexParserItem) {
        // Replaces every earlier item, including those added through addParser.
        parserItems.clear()
        for (i in ls) parserItems.add(i)
    }

    fun onStateChange(state: State, MSG: String) {
        // The field changes at once on the caller's thread, while the listener hears of it later
        // on the UI thread.
        this.state = state
        App.runOnUi { nCallback.onStateChange(state, MSG) }
    }

    companion object {
        @JvmStatic
        fun retryRequest(helper: NexHelper, item: NetItem, msg: String) {
            // retryCount starts at 0, so the first call resends and the second fails; nothing in
            // this class resets it.
            if (++helper.retryCount >= 2)
                helper.onStateChange(State.fail, msg)
            else E2NetUtils.seng(item, ScriptListener(helper, item), helper.errorListener, helper.timeout)
        }
    }
}
