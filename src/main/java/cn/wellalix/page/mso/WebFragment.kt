/*
 * Shows one web view inside a pull-to-refresh layout and loads the page named by the fragment
 * arguments. onCreateView builds the views and wires the web events: load progress drives the
 * refresh spinner and onLoadFinished, and scrolling turns pull-to-refresh off until the page is
 * back at the top. onStart loads the content once per view through the started flag, which
 * onDestroyView resets while it tears down the web view. disallowInterceptListener has to be set
 * before onCreateView runs.
 */
package cn.wellalix.page.mso

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import app.web.listener.WebEventListener
import cn.wellalix.config.App
import cn.wellalix.page.web.MWebKt
import cn.wellalix.utils.Manager
import cn.wellalix.widget.MySwipeRefreshLayout

class WebFragment : Fragment() {
    lateinit var web: MWebKt
    lateinit var root: FrameLayout
    var onLoadFinished: (() -> Unit)? = null
    private var started = false
    lateinit var swipeLayout: MySwipeRefreshLayout
    var disallowInterceptListener: ((disallowIntercept: Boolean) -> Unit)? = null

    fun loadContent() {
        // A missing "url" argument throws here; a non-empty "post" argument turns the load into a
        // POST whose body is that string's bytes.
        val url = this.arguments!!.getString("url")!!
        val post = arguments?.getString("post") ?: ""
        this.web.ininConfig(this.web.config.reloadConfig(url))
        if (post.isEmpty())
            this.web.loadUrl(url)
        else
            this.web.postUrl(url, post.toByteArray())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        root = FrameLayout(inflater.context)
        web = MWebKt(inflater.context, object : WebEventListener() {
            override fun onNewUrl(view: View?, url: String, referer: String) = Manager.loadReferer(url, referer).let { true }
            override fun onProgressChanged(view: View?, progress: Int) {
                super.onProgressChanged(view, progress)
                App.withBrowser {
                    // For example, progress 60 shows the spinner, while 100 hides it and fires
                    // onLoadFinished.
                    swipeLayout.isRefreshing = progress < 100
                    if (progress == 100)
                        onLoadFinished?.invoke()
                }
            }
            override fun scroll(dx: Float, dy: Float) { App.withBrowser { swipeLayout.isEnabled = false } }
            override fun scrollToTop() { App.withBrowser { swipeLayout.isEnabled = true } }
        })
        swipeLayout = MySwipeRefreshLayout(inflater.context)
        swipeLayout.addView(web)
        swipeLayout.setOnRefreshListener { web.reload() }
        root.addView(swipeLayout)
        // The listener is copied only here, so assigning it after the view exists does not reach
        // the web view.
        web.nRequestDisallowInterceptTouchEventListener = disallowInterceptListener
        return root
    }

    override fun onDestroyView() {
        disallowInterceptListener = null
        root.removeAllViews()
        // Detaches the web view from any parent that still holds it before onKill.
        if (web.parent is ViewGroup)
            (web.parent as ViewGroup).removeAllViews()
        web.onKill()
        started = false
        super.onDestroyView()
    }

    override fun onPause() {
        web.onPause()
        super.onPause()
    }

    override fun onResume() {
        web.onResume()
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        // This keeps each stop and start cycle on the same view from loading the page again.
        if (started) return
        started = true
        val arg = arguments
        // Delayed load: clear the flag, wait 1.8s, then load through the activity
        if (arg != null && arg.getBoolean("isDelay"))
            App.thread {
                // With the flag cleared, a recreated view loads at once instead of waiting again.
                arguments?.putBoolean("isDelay", false)
                Thread.sleep(1800)
                App.withActivity {
                    loadContent()
                }
            }
        else
            loadContent()
    }
}
