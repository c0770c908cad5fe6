/*
 * Loads data.url in a WebLoader on the given activity and blocks the calling thread until the
 * loader reports back or the timeout in seconds passes. A callback id of 0 counts as success. On
 * success the content goes to the callback with HTTP 200, and it is also stored in the "net" disk
 * cache when cacheTime is positive. After the wait the web view is paused and destroyed. If no
 * success arrived, a -1 failure is reported.
 */
package cn.wellalix.utils.net

import androidx.appcompat.app.AppCompatActivity

import cn.wellalix.config.AppInfo

import core.app.utils.DiskCache
import core.app.utils.net.NetCallback
import core.app.utils.net.NetClient
import core.app.utils.net.web.WebLoader

import java.io.File
import java.net.HttpURLConnection
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * web
 */
class NetWebviewAction(cacheTime:Int, data: NetClient.Request, callback: NetCallback, timeout: Int) : (AppCompatActivity)->Unit{


    private val cacheTime = cacheTime
    private val data = data
    private val timeout = timeout
    private val callback = callback

    override fun invoke(ctx: AppCompatActivity){
        // The loader callback counts this down for any id, so a non-zero id ends the wait early
        // but leaves state false and leads to the failure result.
        val gate = CountDownLatch(1)
        var state = false
        val webview = WebLoader(ctx) { id, code, _ ->
            if (id == 0) {
                state = true
                // A cacheTime of zero or less skips caching, and the cache directory is created
                // first if it does not exist.
                if (cacheTime > 0) {

                    val cacheDir =  File(AppInfo.cachePath);
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs();
                    }
                    DiskCache("net").put(this.data.url, cacheTime, code)

                }
                callback.onResult(HttpURLConnection.HTTP_OK, code, null)

            }
            gate.countDown()
        }
        val ua = this.data.headers["User-Agent"]
        webview.mWeb.settings.userAgentString = ua
        webview.mWeb.loadUrl(this.data.url)
        // The boolean returned by await is ignored, so a timeout is detected only through state
        // staying false.
        gate.await(this.timeout.toLong(), TimeUnit.SECONDS);
        webview.mWeb.onPause()
        webview.mWeb.destroy()
        if (!state) {
            callback.onResult(-1, "加载失败[web]: ${this.data.url}", null);
        }

    }



}
