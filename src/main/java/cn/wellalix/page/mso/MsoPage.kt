/*
 * Shows one engine record as a strip of tabs, each tab holding a child fragment for one
 * sub-engine. newInstance stores the engine id and keyword as arguments. onCreateView reads them,
 * loads the Engine row, parses its value into ChildEng entries and passes them to buildView. If
 * the keyword or row is missing, or parsing throws, it returns an error TextView instead.
 * buildView fills the pager adapter and the tab strip in the same order, so tab i matches fragment
 * i. Pager swiping is switched on and off by the web fragments' touch callbacks, by page selection
 * and by canGoBack.
 */
package cn.wellalix.page.mso

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.ui.listener.QmPageFragment
import app.pager.PagerFragmentAdapter
import app.util.text.StringHelper
import cn.wellalix.config.AppInfo
import cn.wellalix.config.item.ChildEng
import cn.wellalix.config.sql.Engine
import cn.wellalix.page.Page
import cn.wellalix.utils.Manager
import cn.wellalix.widget.slidingtab.SlidingTabLayout
import cn.wellalix.widget.vp.MViewPager
import cn.nr19.mbrowser.R
import java.util.concurrent.CopyOnWriteArrayList
import androidx.viewpager.widget.ViewPager
import org.eclipse.jetty.util.UrlEncoded
import org.litepal.LitePal
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.Gson

/**
 * 多开页面
 */
class MsoPage : Page() {

    /**
     * Set only in buildView, so calling canGoBack before buildView has run fails on this
     * uninitialized lateinit.
     */
    lateinit var pageAdapter: PagerFragmentAdapter //适配器


    val childPage = CopyOnWriteArrayList<Page>()
    lateinit var rootView: View
    lateinit var tabLayout: SlidingTabLayout
    lateinit var viewPager: MViewPager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Arguments must be present, as newInstance sets them; a null keyword skips to the error
        // view at the end.
        val keyword = arguments!!.getString("keyword")
        if (keyword != null) {
            PAGE_KEYWORD = keyword
            PAGE_ENGINE = arguments!!.getLong("id").toInt()
            var engine = LitePal.find(Engine::class.java, arguments!!.getLong("id"))
            // A missing Engine row shows a bare "404" TextView instead of tabs.
            if (engine == null) {
                var v = View.inflate(inflater.context, R.layout.page_error, null) as TextView
                v.text = "404"
                return v
            }
            try {
                // engine.value is expected to hold a JSON array of ChildEng; when parsing throws,
                // the exception text becomes the page.
                var list = Gson().fromJson<ArrayList<ChildEng>>(engine.value, EngListTypeToken().type)
                return buildView(inflater.context, engine, list)
            } catch (e: Exception) {
                e.printStackTrace()
                val input = e.toString()
                var v = View.inflate(inflater.context, R.layout.page_error, null) as TextView
                input?.let {
                    v.text = it
                }
                return v
            }

        }
        var v = View.inflate(inflater.context, R.layout.page_error, null) as TextView
        v.text = "未输入关键词"
        return v
    }


    /**
     * 构建视图
     */
    fun buildView(context: Context, sql: Engine, engList: ArrayList<ChildEng>): View {
        rootView = View.inflate(context, R.layout.page_mso, null)
        rootView.findViewById<View>(R.id.btnSetup).setOnClickListener(SetupClickListener(sql))
        tabLayout = rootView.findViewById(R.id.slidingTab) as SlidingTabLayout
        viewPager = rootView.findViewById(R.id.viewPager) as MViewPager
        // Swiping starts enabled and is locked later only by web-page touch handling or canGoBack.
        viewPager.setSlide(true)
        this.pageAdapter = PagerFragmentAdapter(childFragmentManager, -2);
        viewPager.setAdapter(pageAdapter);
        //页面预加载
        viewPager.offscreenPageLimit = 1
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(pos: Int, offset: Float, offsetPixels: Int) {}

            override fun onPageScrollStateChanged(pos: Int) {
                // On the first scroll-state change the limit is raised from 1 to
                // AppInfo.cachePageSize, so only neighbours preload at first; later calls leave it
                // alone.
                if (viewPager.offscreenPageLimit == 1) {
                    viewPager.offscreenPageLimit = AppInfo.cachePageSize
                }
                // 视图显示完成
                initViewCompleteListener?.let { it() }
            }

            override fun onPageSelected(state: Int) {
                // Each new selection re-enables swiping and undoes any lock set by the previous
                // web page.
                viewPager.setSlide(true)
            }
        });
        // The strip is bound while still empty; addTab below appends one title for each accepted
        // fragment.
        tabLayout.setViewPager(viewPager);
        //添加引擎
        engList.forEachIndexed { int, it ->
            var fragment: Fragment? = null

            // Type "u" builds a WebFragment, "n" an NrzFragment and "q" a QmPageFragment; any
            // other type yields no fragment and no tab.
            if (it.type == "u") {
                //URL
                var uc: ChildEng.UrlClass
                try {
                    // data is normally a JSON UrlClass; if that parse throws, the plain string is
                    // split at "?post=". When the helpers return null, url falls back to the whole
                    // data and post to empty.
                    uc = GsonUtils.getGson().fromJson(it.data, ChildEng.UrlClass::class.java)
                } catch (e: Exception) {
                    uc = ChildEng.UrlClass()
                    uc.url = StringHelper.substringBefore(it.data, "?post=") ?: it.data
                    uc.post = StringHelper.substringAfter(it.data, "?post=") ?: ""
                }
                //URL编码规则
                var keyword = PAGE_KEYWORD.trim()

                // When uc.en is non-empty, the trimmed keyword is encoded with it before
                // insertion; otherwise it goes in raw.
                if (uc.en.length > 0) {

                    keyword = UrlEncoded.encodeString(keyword, uc.en);
                }
                //载入URL
                uc.url = Manager.replaceKeyword(uc.url, keyword, int == 0)
                //地址为空时不添加
                if (org.apache.commons.lang3.StringUtils.isBlank(uc.url)) return@forEachIndexed
                // The post body gets the same keyword, with the flag always false.
                val post = Manager.replaceKeyword(uc.post, keyword, false)
                fragment = WebFragment().apply {
                    arguments = Bundle()
                    arguments!!.putString("url", uc.url)
                    arguments!!.putString("post", post)
                    // isDelay is true only for the entry at index 1.
                    arguments!!.putBoolean("isDelay", int == 1)
                    // 是否拦截滑动的监听
                    disallowInterceptListener = { inter ->
                        this@MsoPage.touchSlideStateListener?.let { it(inter) }
                        if (!inter) {
                            // When the page releases touches, the pager may swipe only if the web
                            // view has no history; otherwise horizontal swipes stay with the page.
                            if (!web.canGoBack()) {
                                viewPager.setSlide(true)
                            } else {
                                viewPager.setSlide(false)
                            }
                        } else {
                            viewPager.setSlide(false)
                        }
                    }
                    // Page load completion fires the same completion listener as the pager's
                    // scroll-state change.
                    onLoadFinished = {
                        this@MsoPage.initViewCompleteListener?.let { it() }
                    }

                }
            } else {
                //NRS
                if (it.type == "n") fragment = NrzFragment().apply {
                    arguments = Bundle()
                    // The raw data string and the keyword are handed over unparsed.
                    arguments!!.putString("json", it.data)
                    arguments!!.putString("keyword", this@MsoPage.PAGE_KEYWORD)
                }
                //QM
                if (it.type == "q") fragment = QmPageFragment().apply {
                    arguments = Bundle()
                    arguments!!.putString("qmSign", it.data)
                    arguments!!.putString("keyword", this@MsoPage.PAGE_KEYWORD)
                }
            }

            // Adding the fragment and its tab together keeps the indexes aligned; skipped entries
            // (blank URL or unknown type) add neither.
            if (fragment != null) {
                pageAdapter.fragments.add(fragment)
                tabLayout.addTab(it.name)
            }
        }
        // The adapter is notified once, after all fragments are in place.
        pageAdapter.notifyDataSetChanged()
        return rootView
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Checks only the first fragment, not the selected one. If it is a WebFragment whose view has
     * history, swiping is locked and true is returned; otherwise swiping is re-enabled. Any other
     * first fragment, or an empty list, returns false.
     */
    fun canGoBack(): Boolean {
        var web = pageAdapter.fragments.getOrNull(0) // no page for an engine without sub-engines
        if (web is WebFragment) {
            val canGoBack = web.web.canGoBack()
            viewPager.setSlide(!canGoBack)
            return canGoBack
        }
        return false
    }

    companion object {
        /**
         * 实例化
         */
        fun newInstance(sign: Long, keyword: String): MsoPage {
            val fragment = MsoPage()
            fragment.arguments = Bundle().apply {
                putLong("id", sign)
                putString("keyword", keyword)
            }
            // Id 5 with keyword "cat" gives "m:mso/5/cat"; the keyword goes in unencoded.
            fragment.PAGE_URL = "m:mso/$sign/$keyword"
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
