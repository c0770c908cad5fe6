/*
 * Builds and refreshes the bottom navigation bar: it inflates frame_nav and holds four NavButton
 * children, a title text, a separator line, a search-box frame and an ad-count label. onChangePage
 * is the main entry point. It works out each button's mode and event item on a single background
 * thread, then applies them on the browser activity. The title, background colour, separator and
 * ad label are set straight away on the calling thread. backColor caches the last colour applied,
 * so setBackColor skips work when nothing changed. The title and ad-label click handlers and the
 * title long-press handler are shared static instances from the nested listener classes.
 */
package cn.wellalix.frame.nav

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.touch.NavEdgeTouchListener
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.item.NavEventItem
import cn.wellalix.dialog.diaAdblockRecord
import cn.wellalix.frame.nav2.Nav2View
import cn.wellalix.page.Page
import cn.wellalix.page.qm.QrunPage
import cn.wellalix.page.web.WebPage
import cn.wellalix.utils.AppUtils
import cn.wellalix.utils.NavUtils
import cn.nr19.mbrowser.R
import app.ui.AppUtils2

/**
 * 底部导航栏视图
 */
class NavView : FrameLayout {

    /**
     * Filled in bt1..bt4 order, so index i lines up with navConfig u(i+1)/f(i+1) and with
     * NavEventItem.btn in onChangePage; the order must stay in step with those.
     */
    val mButtonList: MutableList<NavButton> = ArrayList()
    // 分割线
    lateinit var mXian : View
    // 整块背景frame
    lateinit var mButtonFrame : View
    // 地址框
    lateinit var mSearchFrame : LinearLayout
    // 网页标题
    lateinit var mName : TextView
    // 广告去除标签
    lateinit var mAdSign : TextView
    // 以前的背景色
    private var backColor = 0

    /**
     * All three constructors do the same setup: inflate, look up the views, hide the ad label,
     * register the four buttons and attach the shared listeners.
     */
    constructor(context: Context):super(context){
        val root = FrameLayout.inflate(context, R.layout.frame_nav, this)
        mXian = root.findViewById(R.id.navXian)
        mButtonFrame = root.findViewById(R.id.buttonFrame)
        mSearchFrame = root.findViewById(R.id.navSearchBox)
        mName = root.findViewById(R.id.navName)
        mAdSign = root.findViewById(R.id.navAdSign)
        mAdSign.visibility = View.GONE
        mButtonList.add(root.findViewById(R.id.bt1))
        mButtonList.add(root.findViewById(R.id.bt2))
        mButtonList.add(root.findViewById(R.id.bt3))
        mButtonList.add(root.findViewById(R.id.bt4))

        //设置监听器
        mName.setOnClickListener(NavClickListener.pageClick)
        mName.setOnLongClickListener(NavLongClickListener.longClick)
        mAdSign.setOnClickListener(NavClickListener.adBlockClick)
        // The -999 start value means the first setBackColor call is not skipped by the cache
        // check, unless the colour passed is itself -999.
        backColor = -999
    }
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        val root = FrameLayout.inflate(context, R.layout.frame_nav, this)
        mXian = root.findViewById(R.id.navXian)
        mButtonFrame = root.findViewById(R.id.buttonFrame)
        mSearchFrame = root.findViewById(R.id.navSearchBox)
        mName = root.findViewById(R.id.navName)
        mAdSign = root.findViewById(R.id.navAdSign)
        mAdSign.visibility = View.GONE
        mButtonList.add(root.findViewById(R.id.bt1))
        mButtonList.add(root.findViewById(R.id.bt2))
        mButtonList.add(root.findViewById(R.id.bt3))
        mButtonList.add(root.findViewById(R.id.bt4))

        //设置监听器
        mName.setOnClickListener(NavClickListener.pageClick)
        mName.setOnLongClickListener(NavLongClickListener.longClick)
        mAdSign.setOnClickListener(NavClickListener.adBlockClick)
        backColor = -999
    }
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet,defStyleAttr){
        val root = FrameLayout.inflate(context, R.layout.frame_nav, this)
        mXian = root.findViewById(R.id.navXian)
        mButtonFrame = root.findViewById(R.id.buttonFrame)
        mSearchFrame = root.findViewById(R.id.navSearchBox)
        mName = root.findViewById(R.id.navName)
        mAdSign = root.findViewById(R.id.navAdSign)
        mAdSign.visibility = View.GONE
        mButtonList.add(root.findViewById(R.id.bt1))
        mButtonList.add(root.findViewById(R.id.bt2))
        mButtonList.add(root.findViewById(R.id.bt3))
        mButtonList.add(root.findViewById(R.id.bt4))

        //设置监听器
        mName.setOnClickListener(NavClickListener.pageClick)
        mName.setOnLongClickListener(NavLongClickListener.longClick)
        mAdSign.setOnClickListener(NavClickListener.adBlockClick)
        backColor = -999
    }

    /**
     * 设置底部导航栏颜色
     */
    private fun setBackColor(g: Int){
        // This skip relies on backColor matching what is really shown, which is why onChangePage
        // also writes backColor when it makes the frame transparent.
        if (backColor == g)
            return

        try {
            val textColorInt : Int
            // There are three cases. A transparent bar always uses the day text colour and the
            // translucent search frame, whatever g is. A light g uses the day text colour; -1
            // (opaque white as an ARGB int) picks the frame by theme, and other light colours get
            // the day frame. Anything else gets the night colour and frame.
            if(AppInfo.navbarTransparent){
                textColorInt = App.getColor(R.color.navBtnColorDay)
                mSearchFrame.background = App.context.getDrawable(R.drawable.nav_search_frame_touming)
            } else if(AppUtils2.isLightColor(g)){
                if (g == -1){
                    if (AppInfo.isDarkTheme){
                        mSearchFrame.background =  App.context.getDrawable(R.drawable.nav_search_frame)
                    }else{
                        mSearchFrame.background =  App.context.getDrawable(R.drawable.nav_search_frame2)
                    }

                }else{
                    mSearchFrame.background =  App.context.getDrawable(R.drawable.nav_search_frame_day)
                }
                textColorInt = App.getColor(R.color.navBtnColorDay)

            } else {
                textColorInt = App.getColor(R.color.navBtnColorNight)
                mSearchFrame.background =  App.context.getDrawable(R.drawable.nav_search_frame_night)

            }

            for (bt in mButtonList){
                bt.setTint(textColorInt)
            }

            mName.setTextColor(textColorInt)

            // The cache is updated only after every tint has succeeded; if anything above throws,
            // backColor keeps its old value and the next call tries again.
            backColor = g
            mButtonFrame.setBackgroundColor(g)
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    /**
     * 设置标题
     */
    fun setTitleFromPage(page: Page){
        // Precedence is keyword, then page name, then URL, then "m" when the URL is null; for
        // example, a page with keyword "cats" and a name shows "cats".
        val t = when{
            !AppUtils2.isEmpty(page.PAGE_KEYWORD) -> page.PAGE_KEYWORD
            !AppUtils2.isEmpty(page.PAGE_NAME) -> page.PAGE_NAME
            else -> page.PAGE_URL ?: "m"
        }
        mName.text = t
    }
    /**
     * 设置layout监听
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setNameTouchListener(nav2: Nav2View){
        // A touchNavMode of 2 removes the title's touch listener. Any other value attaches a
        // NavEdgeTouchListener, passing the screen width and 13dp converted to pixels.
        if(AppInfo.touchNavMode != 2){
            val context = context
            val themeMode = AppInfo.screenWidth.toFloat()
            val dp = app.ui.AppUtils2.dp2px(context, 13).toFloat()
            mName.setOnTouchListener(NavEdgeTouchListener(context, nav2,themeMode,dp))
        }else{
            mName.setOnTouchListener(null)
        }

    }

    /**
     * 根据page更新导航栏
     */
    fun onChangePage(page : Page){
        //设置按钮颜色/长点模式/eventItem
        App.runOnSingleThread {
            // One state per button, starting from the configured defaults u1..u4; indices 0..3
            // match mButtonList.
            val list = ArrayList<NavButtonState>(4)
            list.add(NavButtonState(AppInfo.navConfig.u1))
            list.add(NavButtonState(AppInfo.navConfig.u2))
            list.add(NavButtonState(AppInfo.navConfig.u3))
            list.add(NavButtonState(AppInfo.navConfig.u4))
            // Each event's btn is used as an index, so it picks the button it overrides: the mode
            // becomes 0 and the item is attached. A later event for the same index replaces an
            // earlier one.
            for (item in page.getEventList()){
                list[item.btn].mode = 0
                list[item.btn].eventItem = item
            }

            //执行
            App.runOnBrowserActivity {
                for (i in list.indices) {
                    val btn = mButtonList[i]
                    // The long-press action comes from f1..f4 by index; index 3 falls through to
                    // f4.
                    val longType = when (i) {
                        0 -> AppInfo.navConfig.f1
                        1 -> AppInfo.navConfig.f2
                        2 -> AppInfo.navConfig.f3
                        else -> AppInfo.navConfig.f4
                    }
                    val mode = list[i].mode
                    val eventItem = list[i].eventItem
                    btn.longType = longType

                    // 窗口按钮
                    if (mode == 1){

                        btn.type = mode
                        btn.eventItem = eventItem

                        //初始化icon可自定义布局
                        if (btn.btnView !is FrameLayout){
                            btn.removeAllViews()
                            btn.btnView = FrameLayout.inflate(it,R.layout.nav_btn_window,null)
                            btn.addView(btn.btnView)
                        }
                        val icon = btn.btnView!!.findViewById<ImageView>(R.id.icon)
                        val name = btn.btnView!!.findViewById<TextView>(R.id.name)
                        //设置窗口数量
                        if (name.text.toString() == it.tabCount.toString())
                            continue
                        name.text = it.tabCount.toString()
                        // The icon depends on the count: with 12 tabs the text is "12" and
                        // chuangkou2 is used; with 9 it is chuangkou.
                        val iconRes = if (it.tabCount > 9)R.mipmap.chuangkou2 else R.mipmap.chuangkou
                        icon.setImageResource(iconRes)
                    }
                    else{
                        //属性是否改变
                        if(mode == btn.type && eventItem == btn.eventItem)
                            continue

                        btn.type = mode
                        btn.eventItem = eventItem

                        //初始化icon
                        if (btn.btnView !is ImageView){
                            // Replaces whatever child was there, such as the window layout, with a
                            // plain ImageView sized 19dp square and centred.
                            btn.removeAllViews()
                            btn.btnView = ImageView(btn.context)
                            btn.addView(btn.btnView)
                            val param =  btn.btnView!!.layoutParams as FrameLayout.LayoutParams
                            param.width = app.ui.AppUtils2.dp2px(btn.context,19)
                            param.height = app.ui.AppUtils2.dp2px(btn.context,19)
                            param.gravity = Gravity.CENTER
                            btn.btnView!!.layoutParams = param
                        }
                        // A non-empty icon on the event item is loaded as a custom image;
                        // otherwise NavUtils supplies the default image for the mode.
                        if (!AppUtils2.isEmpty(eventItem?.icon)){
                            AppUtils.loadImage(btn.context,btn.btnView as ImageView,eventItem!!.icon)
                        }else{
                            (btn.btnView as ImageView).setImageResource(NavUtils.getImgId(mode))
                        }

                    }
                    // Reapplies the button's stored tint to its new view; a value of 0 means no
                    // tint has been stored yet, so nothing is applied.
                    val textColorInt = btn.textColorInt
                    if (textColorInt != 0){
                        btn.setTint( textColorInt)
                    }
                }
            }

        }

        //设置顶部标题
        setTitleFromPage(page)
        //---------------------颜色
        setBackColor(if(page.PAGE_COLOR_BOTTOM == 0) App.getColor(R.color.back) else page.PAGE_COLOR_BOTTOM)
        //---------------------分割线
        if (page.PAGE_URL == "m:home" || AppInfo.navbarTransparent){
            // The home page and a transparent bar both hide the separator. On the home page the
            // frame goes transparent only when a home background image is set; a transparent bar
            // always goes transparent. backColor is written so the setBackColor cache matches the
            // shown colour.
            mXian.visibility = View.GONE
            if(page.PAGE_URL == "m:home"){
                if (AppInfo.homeBackImage != ""){
                    val g = App.getColor(R.color.transparent)
                    backColor = g
                    mButtonFrame.setBackgroundColor(g)
                }
            }else{
                val g = App.getColor(R.color.transparent)
                backColor = g
                mButtonFrame.setBackgroundColor(g)
            }
        }
        else
            mXian.visibility = View.VISIBLE
        //---------------------修改广告标记
        if(AppInfo.enableBlockTips && page.PAGE_AD_SIZE != 0){
            // The label shows the page's ad count only when block tips are enabled and the count
            // is non-zero.
            mAdSign.text = page.PAGE_AD_SIZE.toString()
            mAdSign.visibility = View.VISIBLE
        }
        else
            mAdSign.visibility = View.GONE

    }

    /**
     * Mode 0 handles a title click and mode 1 an ad-label click; the companion instances are
     * shared by every NavView.
     */
    class NavClickListener(val mode : Int):View.OnClickListener{
        companion object{
            val pageClick = NavClickListener(0)
            val adBlockClick = NavClickListener(1)
        }
        override fun onClick(v: View?) {
            when(mode){
                //点击标题回到搜索
                0 ->{
                    App.runOnBrowserActivity {
                        val page = it.getCurrentPage()
                        if (page != null){
                            val keyword:String
                            val engine :Int
                            // A non-empty keyword searches again with the page's engine and
                            // keyword. An internal "m:" URL opens an empty search with engine 0. A
                            // web page with a URL opens the search prefilled with that URL. Any
                            // other page opens its engine with an empty keyword.
                            if(page.PAGE_KEYWORD != "" ){
                                engine = page.PAGE_ENGINE
                                keyword = page.PAGE_KEYWORD!!
                            }
                            else if(page.PAGE_URL.startsWith("m:")){
                                it.showSearch(0, "", false)
                                return@runOnBrowserActivity
                            }else if(page.PAGE_URL != "" && page is WebPage){

                                it.showSearch(page.PAGE_ENGINE, page.PAGE_URL!!, false)
                                val search = it.search
                                if (search != null){
                                    val text	= page.PAGE_URL

                                    search.tdKeyword.setText(text)
                                    // The whole URL is selected so that typing replaces it. The
                                    // send button is relabelled cancel, and the copy tip appears
                                    // only for non-blank text.
                                    search.tdKeyword.setSelection(0,text.length)
                                    search.btnSend.text = App.getStringRes(R.string.cancel)
                                    if(!AppUtils2.isBlank(text))
                                        search.mCopyTips.visibility = View.VISIBLE
                                }
                                return@runOnBrowserActivity
                            }
                            else{
                                engine = page.PAGE_ENGINE
                                keyword =""
                            }
                            // The last argument is true only when the current page is a QrunPage.
                            it.showSearch(engine,keyword, page is QrunPage)
                        }
                    }
                }
                //adBlock信息
                1 ->{
                    App.runOnBrowserActivity {
                        // Only web pages have a record to show; when adblockList is null the
                        // lambda returns before the dialog is shown.
                        if(it.getCurrentPage() is WebPage){
                            val page = it.getCurrentPage() as WebPage

                            diaAdblockRecord().apply {
                                resItems = page.adblockList ?: return@runOnBrowserActivity
                                show(it.supportFragmentManager,null)
                            }
                        }
                    }

                }
            }

        }
    }


    class NavLongClickListener : View.OnLongClickListener{
        companion object{
            val longClick = NavLongClickListener()
        }
        /**
         * Runs the action configured in navConfig.f0. Returning false reports the long press as
         * not consumed.
         */
        override fun onLongClick(view: View?): Boolean {
            NavUtils.open(AppInfo.navConfig.f0)
            return false
        }

    }

    /**
     * 记录按钮的模式与事件项
     */
    class NavButtonState(var mode :Int){
        var eventItem : NavEventItem? = null
    }
}
