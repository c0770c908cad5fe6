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
import m.b.k.d_2
import m.b.k.e
import org.litepal.LitePal
import p.l.a.EasyThread
import v.b0
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

class App:Application() {

    companion object{
        @JvmField //当前运行界面默认为Activity
        var browserActivity:BrowserActivity? = null

        @JvmField //当前运行界面
        var currentActivity: e? = null

        //公共上下文
        lateinit var ctx: Context

        lateinit var nEasyThread: EasyThread
        lateinit var nEasyThread2: EasyThread
        lateinit var nEasyThreadList: EasyThread

        @JvmField
        var loadingDialog: d_2?=null

        //如果界面存在则运行打开的界面
        fun runOnBrowserActivity(l:(browserActivity: BrowserActivity)->Unit){
            if(browserActivity!=null){
                // Runs only while the browser activity is the current, undestroyed screen; in any
                // other case a message is echoed instead.
                if(browserActivity == currentActivity&&!browserActivity!!.isDestroyed){
                    browserActivity?.runOnUiThread {
                        l.invoke(browserActivity!!)
                    }
                    return
                }
                App.echo("刚才好像有一只虫子溜了过去")
            }
        }

        //如果当前界面存在则运行当前界面
        fun runOnCurrentActivity(l:(currentActivity:e)->Unit){
            if(currentActivity!=null&&!currentActivity!!.isDestroyed){
                // When this check passes, the callback runs right away on the calling thread;
                // otherwise it is queued on the activity's UI thread.
                if(d.b.c.f.f()){
                    l.invoke(currentActivity!!)
                }else{
                    currentActivity?.runOnUiThread {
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

        fun getColor(res:Int):Int{
            // An activity context is preferred so colors resolve against its theme. The
            // application context is only the last fallback.
            val context: Context = currentActivity ?: browserActivity ?: getContext()
            return context.getColor(res)
        }

        fun getStringRes(id:Int):String{
            return getContext().getString(id)
        }

        fun getDimen(res: Int):Int{
            return getContext().resources.getDimension(res).toInt()
        }

        fun showLoadingDialog(vararg tips:String){
            runOnBrowserActivity { act->

                if(loadingDialog!=null){return@runOnBrowserActivity}

                val builder = d_2.a(act, R.style.Translucent_NoTitle) //dialog主题
                val view = View.inflate(act, R.layout.dialog_loading, null) //dialog布局

                builder.d(view) // 自动引用到view
                builder.a.m=false
                val dialog = builder.a()
                loadingDialog = dialog;

                dialog.show()
                if(tips.isNotEmpty()){
                    view.findViewById<TextView>(butterknife.R.id.text).text = tips.get(0);
                }
                dialog.window?.setBackgroundDrawableResource(R.color.transparent)
                val dialogWindow = dialog.window
                val lp = dialogWindow!!.attributes
                lp.alpha = 0.8f // 透明度
                dialogWindow.attributes = lp
            }
        }

        private class CloseLoadingDialog: (BrowserActivity)->Unit{
            override fun invoke(p1: BrowserActivity) {
                if(loadingDialog!=null&&loadingDialog!!.isShowing){
                    loadingDialog!!.dismiss()
                }
                // This is cleared even when the dialog was already dismissed; otherwise
                // showLoadingDialog would never show a dialog again.
                loadingDialog = null
            }
        }

        fun echo(text:String?){
            if(l.a.a.a.a.W(text)){return}
            runOnCurrentActivity(object: (e) -> Unit {
                override fun invoke(p1: e) {

                    // The previous toast is cancelled so that quick repeated messages replace each
                    // other instead of queueing up.
                    if(o.a.a.a.a!=null){
                        o.a.a.a.a?.cancel()
                        o.a.a.a.a = null
                    }

                    o.a.a.a.a = Toast.makeText(o.a.a.a.b.get(), text, Toast.LENGTH_SHORT)
                    o.a.a.a.a!!.show()
                }
            });
        }

        fun toastRes(res:Int){
            App.echo(getStringRes(res));
        }

        /*
        稍后运行，在执行l时将会检查activity的状态，与runOnActivity不同
         */
        fun postDelayed(time:Long,l:(activity: BrowserActivity)->Unit){
            runOnBrowserActivity(object:(BrowserActivity)->Unit{
                override fun invoke(activity: BrowserActivity) {
                    // The callback reads browserActivity again when it fires, so it gets whichever
                    // instance exists then. If none exists, the callback is skipped.
                    Handler().postDelayed({
                        if(browserActivity!=null){
                            l.invoke(browserActivity!!)
                        }
                    },time)
                }
            })
        }

        @JvmStatic
        fun log(vararg t:Any?){
            var obj="";
            for(s in t){
                // Null arguments are skipped and arrays are flattened one level. The output always
                // starts with a comma, e.g. log("a", arrayOf(1, 2)) logs ",a,1,2".
                if(s==null){continue}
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
        val executor: Executor = p.l.a.h.a
        super.onCreate()
        // Set first so that getContext works for everything initialised below.
        ctx = baseContext;
        val nightMode:Int = AppInfo.nightMode
        val FOLLOW_SYSTEM = 0
        val ENABLE = 1
        val DISABLE = 2
        if (nightMode==FOLLOW_SYSTEM) {
            m.b.k.g.y(-1) //跟随系统
        } else if (nightMode==DISABLE) {
            m.b.k.g.y(1) //关闭夜间模式
        } else if (nightMode==ENABLE) {
            m.b.k.g.y(2) //开启夜间模式
        } else {
            // Any unknown value is treated like DISABLE.
            m.b.k.g.y(1)
        }

        /*-----------安卓分包---------------*/
        Log.i("MultiDex", "Installing application")
        run {
            val result: String = if (m.o.a.b) {
                "VM has multidex support, MultiDex support library is disabled."
            } else {
                try {
                    val info: ApplicationInfo? = try {
                        applicationInfo
                    } catch (ex: RuntimeException) {
                        Log.w("MultiDex", "Failure while trying to obtain ApplicationInfo from Context. Must be running in test mode. Skip patching.", ex)
                        null
                    }
                    // Without ApplicationInfo, the block returns early and the result line is not
                    // logged.
                    if (info == null) {
                        Log.i("MultiDex", "No ApplicationInfo available, i.e. running on a test Context: MultiDex support library is disabled.")
                        return@run
                    }
                    m.o.a.c(this, File(info.sourceDir), File(info.dataDir), "secondary-dexes", "", true)
                    "install done"
                } catch (ex: Exception) {
                    Log.e("MultiDex", "MultiDex installation failure", ex)
                    // An install failure is rethrown, which aborts application start.
                    throw RuntimeException("MultiDex installation failed (" + ex.message + ").")
                }
            }
            Log.i("MultiDex", result)
        }
        /*-----------------------------------*/
        //init
        o.a.a.a.b = WeakReference<Context>(this);
        LitePal.initialize(this);//数据库初始化
        val builder = b0.a()//okhttp
        builder.a(20L, TimeUnit.SECONDS)
        builder.c(20L, TimeUnit.SECONDS)
        builder.i = true
        builder.b(d.a.e.b.a)
        p.q.a.a.b.b(b0(builder))

        /*
        单线程任务，大部分异步都可使用
         */
        nEasyThread = EasyThread(2, 1, 5, "SINGLE", null, if (p.l.a.k_2.a) p.l.a.a.b else executor, null, null)

        nEasyThreadList = EasyThread(2, 1, 5, "SINGLE", null, if (p.l.a.k_2.a) p.l.a.a.b else executor, null, null)

        nEasyThread2 = EasyThread(1, 30, 5, "FIXED", null, if (p.l.a.k_2.a) p.l.a.a.b else executor, null, null)

        val builder38 = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder38.build())
        builder38.detectFileUriExposure()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Set webview data directory suffix for processes other than the default process
            val processName = Application.getProcessName()
            val packageName = packageName
            // A WebView data directory can only be used by one process, so every process other
            // than the default one gets its own suffix.
            if (packageName != processName) {
                WebView.setDataDirectorySuffix(packageName)
            }
        }

        //安装全局异常捕获
        val handler = CrashHandler()
        // The flag is checked and set under the class lock, so the crash handler is installed only
        // once per process, even if this code runs again.
        synchronized(p.n.a.c::class.java) {
            if (!p.n.a.c.b) {
                p.n.a.c.b = true
                p.n.a.c.a = handler
                Handler(Looper.getMainLooper()).post(p.n.a.a())
                Thread.getDefaultUncaughtExceptionHandler()
                Thread.setDefaultUncaughtExceptionHandler(p.n.a.b())
            }
        }
    }

    override fun getPackageName(): String {
        val stackTrace = Thread.currentThread().stackTrace
        for(ste in stackTrace){
            // When Chromium's BuildInfo.getAll is on the call stack, WebView receives the spoofed
            // name instead of the real package. The scan stops at the first BuildInfo frame, so
            // any other BuildInfo method still gets the real name.
            if("org.chromium.base.BuildInfo".equals(ste.className, ignoreCase = true)){
                if("getAll".equals(ste.methodName,ignoreCase = true)){
                    val packageName = AppInfo.getSpoofPackageName()
                    return packageName;
                }
                break
            }
        }

        val packageName = super.getPackageName()
        return packageName
    }
    class CrashHandler : p.n.a.c.a {
        override fun a(thread: Thread, throwable: Throwable) {
            // The report is posted to the main looper so the dialog is shown on the UI thread.
            // Anything thrown while showing it is swallowed, so the crash handler never throws
            // again itself.
            android.os.Handler(Looper.getMainLooper()).post {
                try {
                    Log.e("AndroidRuntime", "--->CockroachException:" + thread + "<---", throwable)
                    DiaUtils.showMessage("扑抓到异常，若多次发生或异常后出现卡顿问题。请截图发送给开发者（个人开发，无专人测试，谢谢理解）。\n\n"+  thread.toString() + "\n\n" + Log.getStackTraceString(throwable))
                } catch (e: Throwable) {
                }
            }
        }
    }

}
