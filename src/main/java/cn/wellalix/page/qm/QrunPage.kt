/*
 * Runs one module of a locally installed light app inside a page. After the layout is inflated, a
 * single background thread reads the app's main JSON, the module item and optional host data from
 * a pending temp file, then builds the module view on the browser activity. Host data sets
 * PAGE_NAME and PAGE_URL, which key a type 5 Bookmark row. The bookmark button toggles that row
 * and copies or deletes the matching host file under the app's host folder. Lifecycle callbacks
 * forward attach, detach and kill to mVue only once it is built, and error views replace the
 * content whenever the app, module, keyword or created view is missing.
 */
package cn.wellalix.page.qm

import android.animation.ObjectAnimator
import android.animation.StateListAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.item.OItem
import cn.wellalix.config.sql.Bookmark
import cn.wellalix.config.sql.QmSql
import cn.wellalix.dialog.ErrorLogDialog
import cn.wellalix.exten.qm.item.QrunHostItem
import cn.wellalix.page.Page
import cn.wellalix.utils.Manager
import cn.wellalix.utils.QmManager
import cn.nr19.mbrowser.R
import app.net.util.StateRecorder
import app.qm.view.QmBaseView
import app.qm.view.listener.VisibilityListener
import app.touch.JsonSignProvider
import app.ui.AppUtils2
import app.ui.AppUtils2 as DisplayUtils
import com.google.android.material.appbar.AppBarLayout
import org.litepal.LitePal
import com.blankj.utilcode.util.FileIOUtils
import java.io.File

/**
 * 轻应用运行页面
 */
class QrunPage :Page(){

    /**
     * Assigned only on the browser activity after createMou returns non-null, so it may never be
     * set; every use checks isInitialized first.
     */
    private lateinit var mVue: QmBaseView
    private lateinit var frameContent: FrameLayout
    private lateinit var mAppbar: AppBarLayout
    private lateinit var btnBookmark:ImageView
    /**
     * Set on the background thread from the "hostSign" argument; the bookmark removal path uses it
     * to delete the copied host file, and an empty value skips that delete.
     */
    private lateinit var nHostSign:String


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // If the main layout fails to inflate, a page_error TextView is returned instead, and no
        // fields, listeners or background loading are set up for this page.
        val view = try {
            inflater.inflate(R.layout.page_qmrun, null)
        } catch (e: Exception){
            return  (View.inflate(inflater.context,R.layout.page_error,null) as TextView).apply {
                text = App.getStringRes(R.string.createPageError)
            }
        }
        frameContent = view.findViewById(R.id.frameContent)
        mAppbar = view.findViewById(R.id.appbarLayout)
        btnBookmark = view.findViewById(R.id.btnBookmark)

        // Toggles the bookmark: an existing type 5 row matching PAGE_URL and PAGE_NAME is deleted,
        // otherwise a new one is built from the fragment arguments. Clicks do nothing until the
        // module view exists.
        btnBookmark.setOnClickListener {
            if (this::mVue.isInitialized) {
                var bookmark: Bookmark? =
                    LitePal.where("type=? and url=? and name=?", "5", PAGE_URL, PAGE_NAME)
                        .findFirst(Bookmark::class.java)
                if (bookmark != null) {
                    bookmark.delete()
                    AppUtils2.setImageTint(btnBookmark, App.getColor(R.color.text))
                    val sign  = nHostSign
                    try {
                        // The host file copied into the qmPath host folder when bookmarking is
                        // removed along with the row; a failed delete is only logged, and the
                        // toast still shows.
                        if (sign.isNotEmpty()) com.blankj.utilcode.util.FileUtils.delete(AppInfo.qmPath+"host/$sign")
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                    App.toast("已移除收藏")
                } else {
                    val args = arguments
                    if (args == null){
                        App.toast(App.getStringRes(R.string.err))
                    }else {
                        // "sign" and "mou" are forced non-null here, outside the try below, so
                        // arguments lacking them throw on click.
                        val sign = args.getString("sign")!!
                        val mou = args.getString("mou")!!
                        val hostSign = args.getString("hostSign") ?: ""
                        try {
                            bookmark = Bookmark()
                            bookmark.apply {
                                type = 5
                                name = PAGE_NAME
                                url = PAGE_URL
                                // The value stores the app sign, module sign and host sign as JSON
                                // in a QmBookmarkDataClass.
                                value = com.blankj.utilcode.util.GsonUtils.toJson(QmManager.QmBookmarkDataClass().apply {
                                    qm = sign
                                    target = mou
                                    host = hostSign
                                })
                            }

                            // With a host sign, the bookmark is kept only if its host data is
                            // copied from the pending temp folder into the persistent host folder.
                            // A missing source file or a failed copy sets bookmark to null, so
                            // nothing is saved.
                            if (hostSign.isNotEmpty()) {
                                val dir = File(AppInfo.qmPath+"host")
                                if (!dir.exists()){
                                    dir.mkdirs()
                                }
                                var exist = false
                                try {
                                    // An exception while checking the file is swallowed, and the
                                    // file is treated as missing.
                                    exist = File("${AppInfo.pendingTmpPath}host/$hostSign").exists()
                                }catch (e:Exception){}
                                //若host存在
                                if (exist){
                                    //复制到缓存文件夹
                                    val success = com.blankj.utilcode.util.FileUtils.copy("${AppInfo.pendingTmpPath}host/$hostSign","${AppInfo.qmPath}host/$hostSign")
                                    if (!success) bookmark = null
                                }else bookmark = null
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            bookmark = null
                        }
                    }
                    // save runs only when building succeeded; a null bookmark or a false save both
                    // end in the error toast, and the icon tint stays as it was.
                    if (bookmark != null && bookmark!!.save()) {
                        AppUtils2.setImageTint(btnBookmark, App.getColor(R.color.select))
                        App.toastRes(R.string.已收藏)
                    } else {
                        App.toastRes(R.string.err)
                    }
                }
            }
        }
        view.findViewById<View>(R.id.btMlog).setOnClickListener {
            App.runOnBrowserActivity {
                // Shows the log dialog over the states recorded by pageContext, the same recorder
                // that is handed to createMou.
                ErrorLogDialog(pageContext.states).showDialog(
                    it.getSupportFragmentManager(), null
                )
            }
        }


        view.findViewById<View>(R.id.btnBack).setOnClickListener(BackClickListener.backListener)

        // All loading runs off the main thread, and each view change is posted back through
        // runOnBrowserActivity or runOnCurrentActivity. Every early return leaves an error view as
        // the content.
        App.runOnSingleThread {
            //模块所属轻应用签名
            val sign = arguments!!.getString("sign") ?: ""
            //模块签名
            val mouSign = arguments!!.getString("mou") ?: ""
            //查询宿主签名
            nHostSign = arguments!!.getString("hostSign") ?: ""
            //获取页面参数
            val pageSign = arguments!!.getString("hostSign") ?: ""
            // Host data is the JSON file named by the host sign in the pending temp folder. A
            // missing file reads as an empty string, and any parse failure yields null.
            val hostData: QrunHostItem? = try {
                com.blankj.utilcode.util.GsonUtils.getGson().fromJson(FileIOUtils.readFile2String(AppInfo.pendingTmpPath+"host/$pageSign") ?: "", QrunHostItem::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            val qmMainJson = QmManager.readMainJson(sign)
            if (qmMainJson == null) {
                setContent((View.inflate(
                    ctx,
                    R.layout.page_error,
                    null
                ) as TextView).apply {
                    text = "找不到轻站 $sign"
                })
                return@runOnSingleThread
            }

            val mouItem = QmManager.readMouItem(qmMainJson.sign, mouSign)
            if (mouItem == null) {
                setContent(
                    (View.inflate(ctx, R.layout.page_error, null) as TextView).apply {
                        text = "找不到模块 $mouSign"
                    }
                )
                return@runOnSingleThread
            }

            hostData?.let {
                // If host vars have no "name" entry, PAGE_NAME falls back to qmMainJson.name, and
                // PAGE_URL likewise falls back to the app sign; these two values key both bookmark
                // lookups.
                PAGE_NAME = it.vars?.find { it.a == "name" }?.v ?: qmMainJson.name
                PAGE_URL = it.vars?.find { it.a == "url" }?.v ?: qmMainJson.sign
            }
            App.runOnBrowserActivity {
                //设定标题
                val ttTitle = view.findViewById<TextView>(R.id.ttTitle)
                // Shows PAGE_KEYWORD if it is non-empty when this runs on the activity, otherwise
                // PAGE_NAME.
                ttTitle.text = if (!AppUtils2.isEmpty(PAGE_KEYWORD)) PAGE_KEYWORD else PAGE_NAME
            }

            //若其为搜索模块，验证搜索关键词
            if (mouItem.sign == qmMainJson.search) {
                // Only the app's search module needs a "KEY" host entry; an empty or absent one
                // stops loading with an error view.
                PAGE_KEYWORD = hostData?.vars?.find { it.a == "KEY" }?.v ?: ""
                if (PAGE_KEYWORD == "") {
                    setContent(
                        (View.inflate(ctx, R.layout.page_error, null) as TextView).apply {
                            text = "未输入关键词 $mouSign"
                        }
                    )
                    return@runOnSingleThread
                }
            }

            App.runOnCurrentActivity {
                //设置搜索按钮
                if (qmMainJson.search != "") {
                    // The search button is shown only when a QmSql row with this app's sign
                    // exists, and that row's id becomes PAGE_ENGINE for showSearch. If the app
                    // declares search but has no row, the button keeps its layout visibility.
                    val engin = LitePal.where("id,sign").where("sign=?", qmMainJson.sign ?: "")
                        .findFirst(QmSql::class.java)
                    if (engin != null) {
                        view.findViewById<View>(R.id.btnSearch).visibility = View.VISIBLE
                        PAGE_ENGINE = engin.id.toInt()
                        view.findViewById<View>(R.id.btnSearch).setOnClickListener {
                            App.runOnBrowserActivity {
                                it.showSearch(PAGE_ENGINE, PAGE_KEYWORD, true)
                            }
                        }
                    }
                } else {
                    view.findViewById<View>(R.id.btnSearch).visibility = View.GONE
                }
            }

            App.runOnBrowserActivity {
                //构建界面
                val visibilityListener = object : VisibilityListener {
                    // While the module reports visible, a state animator pins the app bar
                    // elevation at 0; when it is hidden, elevation is set back to 3dp.
                    override fun onVisibleChanged(visible: Boolean) {
                        if (visible) {
                            val stateListAnimator = StateListAnimator()
                            stateListAnimator.addState(
                                IntArray(0),
                                ObjectAnimator.ofFloat(mAppbar, "elevation", 0f)
                            )
                            mAppbar.stateListAnimator = stateListAnimator
                        } else {
                            //还原默认
                            mAppbar.elevation = DisplayUtils.dp2px(ctx, 3).toFloat()
                        }
                    }

                }
                // Missing host data still yields an empty QrunHostItem, so the module always
                // receives a vars list.
                val item = hostData ?: QrunHostItem()
                val allVars = item.vars ?: mutableListOf()
                //手动添加qm信息
                val qmItem = OItem("QMINFO", "".let {v ->
                    LitePal.where("sign=?",qmMainJson.sign).findFirst(QmSql::class.java)?.let { qm ->
                        AppUtils2.parseHtml(v).apply {
                            appendElement("qm").apply {
                                appendElement("name").appendText(qm.name)
                                appendElement("sign").appendText(qm.sign)
                                appendElement("version").appendText("${qm.version}")
                            }
                        }.toString()
                    } ?: v
                })
                // QMINFO holds a qm element with name, sign and version children taken from the
                // app's QmSql row, or an empty string if there is no row. An existing entry
                // matched by textEquals has its value replaced; otherwise the entry is appended.
                allVars.firstOrNull { AppUtils2.textEquals(it.a, qmItem.a) }?.let {
                    //若存在替换value，不存在则添加
                    it.v = qmItem.v
                } ?: allVars.add(qmItem)
                item.vars = allVars
                // createMou receives the merged vars, a sign provider over the main JSON,
                // pageContext and the visibility listener. A null result shows an error view and
                // leaves mVue unset.
                val m = QmManager.createMou(
                    inflater.context,
                    false,
                    mouItem,
                    item,
                    JsonSignProvider(qmMainJson),
                    pageContext, visibilityListener
                )
                if (m == null) {
                    setContent(
                        (View.inflate(ctx, R.layout.page_error, null) as TextView).apply {
                            text = "未输入关键词 $mouSign"
                        }
                    )
                } else {
                    mVue = m
                    setContent(m)
                    //设置收藏图标
                    if (hostData != null) {
                        // The initial tint is set only when host data was read, since only then
                        // were PAGE_URL and PAGE_NAME assigned above.
                        val marked = LitePal.where("type=? and url=? and name=?", "5", PAGE_URL, PAGE_NAME)
                            .findFirst(Bookmark::class.java) != null
                        App.runOnBrowserActivity {
                            AppUtils2.setImageTint(btnBookmark, App.getColor(if (marked) R.color.select else R.color.text))
                        }
                    }
                }
            }
        }
        return view
    }

    /**
     * Releases the module view when the fragment's view is destroyed; there is nothing to release
     * if loading failed or never finished.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        //销毁view
        if (this::mVue.isInitialized) mVue.kill()
    }

    //设置显示内容
    private fun setContent(view: View) {
        // Swaps content on the browser activity so background-thread callers can use it; the
        // previous child, such as an error view, is removed first.
        App.runOnBrowserActivity {
            frameContent.removeAllViews()
            frameContent.addView(view)
        }
    }

    /**
     * Pause and resume forward detach and attach to the module view, so it follows the page's
     * visibility.
     */
    override fun onPause() {
        super.onPause()
        if (this::mVue.isInitialized) mVue.onDetach()
    }

    override fun onResume() {
        super.onResume()
        if (this::mVue.isInitialized) mVue.onAttach()
    }

    /**
     * A reload detaches the module view, as a pause does.
     */
    override fun onReload() {
        super.onReload()
        if (this::mVue.isInitialized) mVue.onDetach()
    }

    //回退事件
    class BackClickListener : View.OnClickListener {
        companion object {
            /**
             * One shared listener instance serves every back button, and each click calls
             * Manager.back.
             */
            val backListener: View.OnClickListener = BackClickListener()
        }

        override fun onClick(view: View?) {
            Manager.back()
        }
    }

    /**
     * 页面环境
     */
    class PageContext :StateRecorder()

    companion object {
        /**
         * Packs the app sign, module sign and host sign into the arguments. hostSign is put as a
         * Serializable and read back with getString, which returns it because the value is a
         * String.
         */
        fun create(sign: String, targetMou: String,hostSign:String) = QrunPage().apply {
            arguments = Bundle().apply {
                putString("sign", sign)
                putString("mou", targetMou)
                putSerializable("hostSign", hostSign)
            }
        }
    }
    /**
     * Created with the page and shared by the log dialog and the module, so both see the same
     * recorded states.
     */
    private var pageContext:PageContext = PageContext()
}
