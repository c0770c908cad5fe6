/*
 * Holds process-wide state and helpers for the browser app: a companion object stores the
 * application context, the browser and foreground activities, three background executors, the
 * loading dialog and the last toast. onCreate fills the lateinit context, executors and weak
 * context reference, so helpers that read them throw UninitializedPropertyAccessException if
 * called before it. UI helpers hand a lambda to an activity's UI thread only when that activity is
 * alive, background helpers queue work on the executors, and the many one-line aliases forward to
 * these few methods. onCreate also sets night mode, the database, the shared OkHttp client,
 * per-process WebView data directories and a crash handler that shows the stack trace in a dialog.
 */
package cn.wellalix.config

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.StrictMode
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import android.widget.Toast
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import org.litepal.LitePal
import com.lzh.easythread.EasyThread
import okhttp3.OkHttpClient
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

class App:Application() {

    companion object{
        /**
         * Read by runOnBrowserActivity, closeLoadingDialog and postDelayed; while it is null those
         * calls do nothing.
         */
        @JvmField //当前运行界面默认为Activity
        var browserActivity:BrowserActivity? = null

        /**
         * Used by runOnCurrentActivity, echo and getColor; a null or destroyed value means the
         * lambda is dropped.
         */
        @JvmField //当前运行界面
        var currentActivity: AppCompatActivity? = null

        //公共上下文
        lateinit var ctx: Context

        /**
         * Built in onCreate as a single-thread executor, so tasks from runOnSingleThread and its
         * aliases run one at a time in submission order.
         */
        lateinit var nEasyThread: EasyThread
        /**
         * Built as a fixed pool of 30 threads, so tasks from runOnSingleThread2 may run
         * concurrently and finish in any order.
         */
        lateinit var nEasyThread2: EasyThread
        /**
         * A second single-thread executor, so work queued by runOnListThread never waits behind
         * tasks on nEasyThread, and the reverse.
         */
        lateinit var nEasyThreadList: EasyThread

        /**
         * Non-null while a loading dialog exists; showLoadingDialog opens no second one until
         * closeLoadingDialog resets this to null.
         */
        @JvmField
        var loadingDialog: AlertDialog?=null

        //echo 显示中的提示，新提示出现时取消
        private var lastToast: Toast? = null

        //应用上下文，echo 使用
        lateinit var contextRef: WeakReference<Context>

        //如果界面存在则运行打开的界面
        fun runOnBrowserActivity(l:(browserActivity: BrowserActivity)->Unit){
            if(browserActivity!=null){
                // Runs only when the stored browser activity is also the foreground one and not
                // destroyed; if another activity is in front, the lambda is skipped and a short
                // toast appears instead.
                if(browserActivity == currentActivity&&!browserActivity!!.isDestroyed){
                    // Always posts, even from the main thread, so the lambda runs after the caller
                    // has returned.
                    browserActivity?.runOnUiThread {
                        l.invoke(browserActivity!!)
                    }
                    return
                }
                // Reached when browserActivity is set but not current or destroyed; with
                // browserActivity null nothing happens, not even a toast.
                App.echo("刚才好像有一只虫子溜了过去")
            }
        }

        //如果当前界面存在则运行当前界面
        fun runOnCurrentActivity(l:(currentActivity:AppCompatActivity)->Unit){
            if(currentActivity!=null&&!currentActivity!!.isDestroyed){
                // On the main thread the lambda runs before this call returns; from other threads
                // it is posted and runs later.
                if(app.ui.AppUtils2.isMainThread()){
                    l.invoke(currentActivity!!)
                }else{
                    currentActivity?.runOnUiThread {
                        // currentActivity is read again when the posted block runs, so the lambda
                        // receives whichever activity is current at that moment.
                        l.invoke(currentActivity!!)
                    }
                }
            }
        }

        //在单线程上执行任务
        fun runOnSingleThread(l:()->Unit){
            nEasyThread.execute {
                l.invoke()
            }
        }

        fun runOnSingleThread2(l:()->Unit){
            nEasyThread2.execute {
                l.invoke()
            }
        }

        fun runOnListThread(l:()->Unit){
            nEasyThreadList.execute {
                l.invoke()
            }
        }

        fun getContext(): Context {
            return ctx
        }

        //发送应用内事件：仅本应用收到的广播，action 为事件名，值在 "value" 中
        fun sendEvent(event:String, value:String){
            ctx.sendBroadcast(android.content.Intent(event).setPackage(ctx.packageName).putExtra("value", value))
        }

        fun getColor(res:Int):Int{
            // Prefers the foreground activity so colors resolve against its theme, then the
            // browser activity, then the application context.
            val context: Context = currentActivity ?: browserActivity ?: getContext()
            return context.getColor(res)
        }

        fun getStringRes(id:Int):String{
            return getContext().getString(id)
        }

        fun getDimen(res: Int):Int{
            // getDimension returns pixels for the screen density and toInt truncates, so 10.7px
            // becomes 10.
            return getContext().resources.getDimension(res).toInt()
        }

        /**
         * Only the first tip is shown; further arguments are ignored, and with none the layout's
         * own text stays.
         */
        fun showLoadingDialog(vararg tips:String){
            runOnBrowserActivity { act->

                if(loadingDialog!=null){return@runOnBrowserActivity}

                val builder = AlertDialog.Builder(act, R.style.Translucent_NoTitle) //dialog主题
                val view = View.inflate(act, R.layout.dialog_loading, null) //dialog布局

                builder.setView(view) // 自动引用到view
                builder.setCancelable(false)
                val dialog = builder.create()
                // Stored before show, so any later call before closeLoadingDialog sees it and
                // returns early.
                loadingDialog = dialog;

                dialog.show()
                if(tips.isNotEmpty()){
                    view.findViewById<TextView>(butterknife.R.id.text).text = tips.get(0);
                }
                dialog.window?.setBackgroundDrawableResource(R.color.transparent)
                val dialogWindow = dialog.window
                val lp = dialogWindow!!.attributes
                // Makes the whole dialog window 80% opaque, on top of the transparent background
                // set above.
                lp.alpha = 0.8f // 透明度
                dialogWindow.attributes = lp
            }
        }

        /**
         * Always clears loadingDialog, even when the dialog was already dismissed, so the next
         * showLoadingDialog can create a new one.
         */
        private class CloseLoadingDialog: (BrowserActivity)->Unit{
            override fun invoke(p1: BrowserActivity) {
                if(loadingDialog!=null&&loadingDialog!!.isShowing){
                    loadingDialog!!.dismiss()
                }
                loadingDialog = null
            }
        }

        fun echo(text:String?){
            // Null, empty or whitespace-only text shows nothing.
            if(org.apache.commons.lang3.StringUtils.isBlank(text)){return}
            // Goes through runOnCurrentActivity, so no toast appears without a live current
            // activity, although the toast itself uses the application context from contextRef.
            runOnCurrentActivity(object: (AppCompatActivity) -> Unit {
                override fun invoke(p1: AppCompatActivity) {

                    if(lastToast!=null){
                        // Cancelling the previous toast makes rapid calls replace one another
                        // instead of queueing.
                        lastToast?.cancel()
                        lastToast = null
                    }

                    lastToast = Toast.makeText(contextRef.get(), text, Toast.LENGTH_SHORT)
                    lastToast!!.show()
                }
            });
        }

        fun toastRes(res:Int){
            App.echo(getStringRes(res));
        }

        /*------ 以下为其它叫法：文本资源、提示、在界面上/后台运行 ------*/
        fun getString(id:Int):String = getStringRes(id)
        /**
         * Each alias from here on only forwards to the method it calls; they differ only in the
         * name callers use.
         */
        @JvmStatic fun string(id:Int):String = getStringRes(id)
        @JvmStatic fun stringRes(id:Int):String = getStringRes(id)
        @JvmStatic fun resString(id:Int):String = getStringRes(id)
        @JvmStatic fun getResString(id:Int):String = getStringRes(id)
        @JvmStatic fun toast(text:String?) = echo(text)
        @JvmName("currentCtx") fun getCtx():Context = ctx
        @JvmStatic fun context():Context = ctx
        @JvmStatic val context:Context @JvmName("contextValue") get() = ctx
        @JvmStatic val appContext:Context @JvmName("appContextValue") get() = ctx
        @JvmStatic fun getAppContext():Context = ctx
        @JvmStatic fun getColorRes(res:Int):Int = getColor(res)
        /**
         * Returns the companion itself, so Java code can reach its members through
         * App.getHelper().
         */
        @JvmStatic val helper: Companion get() = this
        @JvmStatic val activity: androidx.appcompat.app.AppCompatActivity? get() = currentActivity
        @JvmStatic fun showTip(text:String?) = echo(text)
        @JvmStatic fun showMessage(text:String?) = cn.wellalix.utils.DiaUtils.showMessage(text)
        @JvmStatic fun err(text:String?) = cn.wellalix.utils.DiaUtils.showMessage(text)
        /**
         * A new main-thread Handler is created on every call.
         */
        @JvmStatic fun getHandler():Handler = Handler(Looper.getMainLooper())

        //在浏览器界面上运行
        @JvmStatic fun uiThread(l:(browserActivity: BrowserActivity)->Unit) = runOnBrowserActivity(l)
        @JvmStatic fun runOnBrowser(l:(browserActivity: BrowserActivity)->Unit) = runOnBrowserActivity(l)
        @JvmStatic fun runWithBrowser(l:(browserActivity: BrowserActivity)->Unit) = runOnBrowserActivity(l)
        @JvmStatic fun runOnCurrentBrowser(l:(browserActivity: BrowserActivity)->Unit) = runOnBrowserActivity(l)
        @JvmStatic fun runOnHost(l:(browserActivity: BrowserActivity)->Unit) = runOnBrowserActivity(l)
        @JvmStatic fun post(l:(browserActivity: BrowserActivity)->Unit) = runOnBrowserActivity(l)
        /**
         * Forwards to postDelayed, not runOnBrowserActivity, so the browser activity is checked
         * again when the delay ends.
         */
        @JvmStatic fun delayBrowser(time:Long,l:(activity: BrowserActivity)->Unit) = postDelayed(time,l)
        @JvmStatic fun withBrowser(l:(browserActivity: BrowserActivity)->Unit) = runOnBrowserActivity(l)

        //在当前界面上运行
        @JvmStatic fun withActivity(l:(currentActivity: androidx.appcompat.app.AppCompatActivity)->Unit) = runOnCurrentActivity(l)
        @JvmStatic fun un(l:(currentActivity: androidx.appcompat.app.AppCompatActivity)->Unit) = runOnCurrentActivity(l)
        @JvmStatic fun runOnActivity(l:(currentActivity: androidx.appcompat.app.AppCompatActivity)->Unit) = runOnCurrentActivity(l)
        @JvmStatic fun runWithActivity(l:(currentActivity: androidx.appcompat.app.AppCompatActivity)->Unit) = runOnCurrentActivity(l)
        @JvmStatic fun showDialog(l:(currentActivity: androidx.appcompat.app.AppCompatActivity)->Unit) = runOnCurrentActivity(l)
        @JvmStatic fun ui(l:(currentActivity: androidx.appcompat.app.AppCompatActivity)->Unit) = runOnCurrentActivity(l)

        //在主线程上运行
        @JvmStatic fun runOnUi(l:()->Unit){
            // Runs synchronously when already on the main thread; otherwise it is posted to the
            // main looper.
            if(Looper.myLooper() == Looper.getMainLooper()) l.invoke()
            else Handler(Looper.getMainLooper()).post { l.invoke() }
        }

        //在后台线程上运行
        @JvmStatic fun thread(l:()->Unit) = runOnSingleThread(l)
        /**
         * These share nEasyThread, except thread2, which uses the 30-thread pool, and threadList,
         * which uses the list executor.
         */
        @JvmStatic fun runThread(l:()->Unit) = runOnSingleThread(l)
        @JvmStatic fun runAsync(l:()->Unit) = runOnSingleThread(l)
        @JvmStatic fun thread2(l:()->Unit) = runOnSingleThread2(l)
        @JvmStatic fun execute(l:()->Unit) = runOnSingleThread(l)
        @JvmStatic fun runInBackground(l:()->Unit) = runOnSingleThread(l)
        @JvmStatic fun runOnBackground(l:()->Unit) = runOnSingleThread(l)
        @JvmStatic fun runOnThread(l:()->Unit) = runOnSingleThread(l)
        @JvmStatic fun startTask(l:()->Unit) = runOnSingleThread(l)
        @JvmStatic fun threadList(l:()->Unit) = runOnListThread(l)

        /**
         * Unlike runOnUi this always posts, even on the main thread, so the lambda runs after the
         * current main-thread work finishes.
         */
        @JvmStatic fun onReady(l:()->Unit){
            Handler(Looper.getMainLooper()).post { l.invoke() }
        }

        //稍后在主线程上运行
        @JvmStatic fun runDelayed(time:Long,l:()->Unit){
            // time is in milliseconds; no activity is checked when it fires.
            Handler(Looper.getMainLooper()).postDelayed({ l.invoke() },time)
        }

        fun closeLoadingDialog(){
            // Needs only a non-null browserActivity; unlike showLoadingDialog it does not require
            // the browser to be the current activity.
            browserActivity?.let { act -> act.runOnUiThread { CloseLoadingDialog().invoke(act) } }
        }

        /*
        稍后运行，在执行l时将会检查activity的状态，与runOnActivity不同
         */
        fun postDelayed(time:Long,l:(activity: BrowserActivity)->Unit){
            // The delay starts only if runOnBrowserActivity accepts the browser activity at call
            // time; otherwise nothing is scheduled.
            runOnBrowserActivity(object:(BrowserActivity)->Unit{
                override fun invoke(activity: BrowserActivity) {
                    // Handler() binds to the current thread's looper, which is the main one here
                    // because runOnBrowserActivity posts through runOnUiThread.
                    Handler().postDelayed({
                        // When the timer fires only a null check is made; the lambda gets the
                        // browser activity stored at that moment, which may differ from the one at
                        // call time.
                        if(browserActivity!=null){
                            l.invoke(browserActivity!!)
                        }
                    },time)
                }
            })
        }

        @JvmStatic
        fun log(vararg t:Any?){
            // Each piece gets a leading comma, so log("a", 1) writes ",a,1"; null arguments are
            // skipped, but null array elements print as "null".
            var obj="";
            for(s in t){
                if(s==null){continue}
                // Only one level of Array is flattened; an IntArray is not an Array and prints
                // through its own toString.
                if(s is Array<*>){
                    for(s2 in s){
                        obj="${obj},${s2}"
                    }
                }else{
                    obj="${obj},${s}";
                }

            }
            Log.i("mlog",obj);
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Set first so helpers that read ctx work for the rest of onCreate.
        ctx = baseContext;
        val nightMode:Int = AppInfo.nightMode
        val FOLLOW_SYSTEM = 0
        val ENABLE = 1
        val DISABLE = 2
        if (nightMode==FOLLOW_SYSTEM) {
            androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(-1) //跟随系统
        } else if (nightMode==DISABLE) {
            androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(1) //关闭夜间模式
        } else if (nightMode==ENABLE) {
            androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(2) //开启夜间模式
        } else {
            // Any stored value other than 0, 1 or 2 is treated like DISABLE.
            androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(1)
        }

        /*-----------安卓分包---------------*/
        androidx.multidex.MultiDex.install(this)
        /*-----------------------------------*/
        //init
        contextRef = WeakReference<Context>(this);
        LitePal.initialize(this);//数据库初始化
        val builder = OkHttpClient.Builder()//okhttp
        // Connect and read each time out after 20 seconds; the built client is handed to
        // OkHttpUtils for its request helpers.
        builder.connectTimeout(20L, TimeUnit.SECONDS)
        builder.readTimeout(20L, TimeUnit.SECONDS)
        builder.followSslRedirects(true)
        builder.hostnameVerifier(okhttp3.internal.tls.OkHostnameVerifier.INSTANCE)
        com.zhy.http.okhttp.OkHttpUtils.initClient(builder.build())

        /*
        单线程任务，大部分异步都可使用
         */
        nEasyThread = EasyThread.Builder.createSingle().build()

        nEasyThreadList = EasyThread.Builder.createSingle().build()

        nEasyThread2 = EasyThread.Builder.createFixed(30).build()

        val builder38 = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder38.build())
        builder38.detectFileUriExposure()

        // From Android P, processes may not share one WebView data directory, so each non-default
        // process gets its process name as suffix while the main process keeps the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Set webview data directory suffix for processes other than the default process
            val processName = Application.getProcessName()
            // Calls the overridden getPackageName below; this stack has no Chromium BuildInfo
            // frame, so the real package name comes back.
            val packageName = packageName
            if (packageName != processName) {
                WebView.setDataDirectorySuffix(processName)
            }
        }

        //安装全局异常捕获
        val handler = CrashHandler()
        // From here uncaught exceptions go to CrashHandler.handlerException.
        com.wanjian.cockroach.Cockroach.install(handler)
    }

    override fun getPackageName(): String {
        // Scans the stack from the top and only the first BuildInfo frame decides: inside getAll
        // the name from AppInfo.spoofPackageName is returned, any other BuildInfo method ends the
        // scan.
        val stackTrace = Thread.currentThread().stackTrace
        for(ste in stackTrace){
            if("org.chromium.base.BuildInfo".equals(ste.className, ignoreCase = true)){
                if("getAll".equals(ste.methodName,ignoreCase = true)){
                    return AppInfo.spoofPackageName;
                }
                break
            }
        }

        // Every caller without a BuildInfo.getAll frame gets the real package name.
        return super.getPackageName()
    }
    class CrashHandler : com.wanjian.cockroach.Cockroach.ExceptionHandler {
        override fun handlerException(thread: Thread, throwable: Throwable) {
            // Posted to the main thread because the dialog must be shown there, while the handler
            // may be called on any thread.
            android.os.Handler(Looper.getMainLooper()).post {
                // Any exception thrown while logging or showing the dialog is swallowed, so the
                // crash path raises nothing new.
                try {
                    Log.e("AndroidRuntime", "--->CockroachException:" + thread + "<---", throwable)
                    DiaUtils.showMessage("扑抓到异常，若多次发生或异常后出现卡顿问题。请截图发送给开发者（个人开发，无专人测试，谢谢理解）。\n\n"+  thread.toString() + "\n\n" + Log.getStackTraceString(throwable))
                } catch (e: Throwable) {
                }
            }
        }
    }

}
