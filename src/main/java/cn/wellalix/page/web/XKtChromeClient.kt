package cn.wellalix.page.web

import cn.wellalix.config.App
import cn.wellalix.config.type.State
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView

/**
 * X5 内核的 WebChromeClient：进度与标题照 MVueChromeClient 的做法交给网页事件监听
 */
class XKtChromeClient(web: WebKt) : WebChromeClient() {

    var mWeb = web

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        // A repeated progress value is skipped, so listeners see each value once.
        if(mWeb.webData.progress == newProgress) return
        // The state script is set up once per load, at the first progress of 20 or more.
        if(!mWeb.webData.isPutStateScript && newProgress >= 20){
            mWeb.webData.isPutStateScript = true
            if(mWeb.webData.state == State.ready){
                mWeb.onLoadStart()
            }else{
                mWeb.putStateScript()
            }
        }
        if(newProgress == 100){
            mWeb.webData.isPutStateScript = false
        }

        App.runOnSingleThread2 {
            mWeb.nEventListener?.onProgressChanged(view,newProgress)
        }

        mWeb.webData.progress = newProgress
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        // The title goes to the listener on the activity's thread; a null title becomes "".
        App.runOnCurrentActivity {
            mWeb.nEventListener?.onReceivedTitle(title ?: "", mWeb.getUrl())
        }
    }
}
