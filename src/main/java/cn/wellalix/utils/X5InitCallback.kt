/*
 * Takes a storage permission result and, when it is granted, starts the X5 web kernel. Success is
 * reported through listener and AppInfo.isX5Loaded; on failure the user sees guidance and a kernel
 * debug page opens in an X5 web page.
 */
package cn.wellalix.utils

import android.app.Activity
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.page.web.WebPage
import cn.nr19.mbrowser.R
import com.tencent.smtt.sdk.QbSdk

class X5InitCallback(private val listener: (Boolean) -> Unit,private val ctx : Activity) : (Boolean) -> Unit{
    override fun invoke(p: Boolean) {
        if(p){
            // 加载X5
            val map = java.util.HashMap<String, Any>()
            map["use_speedy_classloader"] = true
            // These settings are applied before initX5Environment starts the kernel.
            QbSdk.initTbsSettings(map)
            QbSdk.initX5Environment(ctx, object : QbSdk.PreInitCallback{
                override fun onCoreInitFinished() {
                    App.closeLoadingDialog()
                }

                // Only this callback carries the success flag, and it is stored in
                // AppInfo.isX5Loaded before listener runs.
                override fun onViewInitFinished(p: Boolean) {
                    App.closeLoadingDialog()
                    // x5 加载完成
                    AppInfo.isX5Loaded = p
                    listener.invoke(p)
                    if(!p) {
                        DiaUtils.showMessage("启用X5内核失败，请进入调试界面后点击《安装线上内核》完成启用。若不需要X5可在通用设置中改为默认")
                        App.runOnBrowserActivity {
                            it.addPage(WebPage.newItemX5("http://debugtbs.qq.com/"))
                        }
                    }
                }
            })
        } else {
            // Without the permission the kernel is not started, and listener gets false.
            DiaUtils.showMessage(App.getStringRes(R.string.tips_noFileRead2WritePw))
            listener(false)
        }
    }
}
