/*
 * Builds the about page from the about layout and routes clicks on seven of its views through one
 * shared listener. By view id, the listener copies an ID, opens a page URL, checks for updates,
 * launches an external app, or shows a contact dialog or a two-entry donation menu. The menu's
 * second entry calls saveBmp2Gallery. That method writes a bundled image as a JPEG into the camera
 * folder, registers it with the media store and reports success as a Boolean.
 */
package cn.wellalix.frame.vue

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import app.pages.local.BaseFramePage
import app.ui.AppUtils2
import cn.nr19.browser.util.AlipayZeroSdk
import cn.nr19.mbrowser.R
import cn.nr19.mbrowser.frame.page.url.system.AboutView
import cn.nr19.utils.android.UView
import cn.wellalix.config.App
import cn.wellalix.config.AppVersionManager
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import java.io.File
import java.io.FileOutputStream

/**
 * 关于页面：显示 about 布局，各项点击打开对应的页面或对话框。
 */
class VueAbout(ctx: Context) : BaseFramePage(ctx) {
    init {
        View.inflate(ctx, R.layout.about, this)
        // One listener serves every view in the id list below, branching on v.id; an id with no
        // branch does nothing.
        val on = OnClickListener { v ->
            when (v.id) {
                R.id.wx -> {
                    AppUtils2.copyToClipboard(context, "shili-app")
                    DiaUtils.text("已复制《示例应用》公众号ID，请到微信搜索中搜索添加，谢谢支持。")
                }
                R.id.ext -> Manager.loadUrl("m:extensions")
                R.id.help -> Manager.loadUrl(App.getStringRes(R.string.urlHelp))
                R.id.checkUpgrade -> AppVersionManager.checkUpdate(true)
                // startActivity throws when no installed app handles the URI; the catch turns that
                // into a message instead of a crash.
                R.id.qun -> try {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DYOUR_QQ_GROUP_KEY")))
                } catch (e: Exception) {
                    DiaUtils.text("未发现手Q或安装的版本不支持")
                }
                R.id.qq -> DiaUtils.text("联系开发者", "\ndeveloper@mail.example\n\n企鹅、微信、支付宝... 同号，欢迎偷偷打赏。", "确定", "复制账号") {
                    // 1 为第二个按钮“复制账号”
                    if (it == 1) {
                        AppUtils2.copyToClipboard(context, "developer@mail.example")
                        App.toast("已复制")
                    }
                }
                // The menu is placed at the clicked view's coordinates, and indices 0 and 1 match
                // the two labels passed at the end, in that order.
                R.id.dashang -> DiaUtils.redio_mini(UView.getX(v), UView.getY(v), { i ->
                    if (i == 0) {
                        if (AlipayZeroSdk.hasInstalledAlipayClient(context)) {
                            // The client is started with the activity that runOnCurrentActivity
                            // passes in, not with this view's context.
                            App.runOnCurrentActivity { AlipayZeroSdk.startAlipayClient(it, "YOUR_ALIPAY_QR_CODE") }
                        } else DiaUtils.text("谢谢，但您未装支付宝")
                    } else if (i == 1) {
                        // The outcome depends only on the file write below; on false a message
                        // describing another way is shown instead.
                        if (saveBmp2Gallery(BitmapFactory.decodeResource(resources, R.mipmap.vxpay), "打赏M浏览器")) {
                            DiaUtils.text("已保存二维码图片到手机相册(小老虎头像的二维码就是开发者了)\n\n进入微信后打开扫描窗口后选择本地图片就能进打赏页了，谢谢。", "确定") { AboutView.toWeChatScanDirect(context) }
                        } else {
                            DiaUtils.text("首先非常感谢，不过微信的一些策略没法直接跳转打赏页面，大佬可否关注下公众号[示例应用]，在底部菜单的关于菜单进行打赏跳转")
                        }
                    }
                }, "支付宝", "微信")
            }
        }
        // Each id must exist in the about layout, since setOnClickListener is called on the lookup
        // result without a null check.
        for (id in intArrayOf(R.id.wx, R.id.ext, R.id.help, R.id.checkUpgrade, R.id.qun, R.id.qq, R.id.dashang)) {
            findViewById<View>(id).setOnClickListener(on)
        }
    }

    /**
     * 保存图片至相册 DCIM/Camera，写入失败时为 false
     */
    private fun saveBmp2Gallery(bmp: Bitmap, picName: String): Boolean {
        // The target is <external storage>/DCIM/Camera/<picName>.jpg, e.g. picName 打赏M浏览器 gives
        // .../DCIM/Camera/打赏M浏览器.jpg. The Camera folder is not created here, so if it is missing
        // the stream throws and the method returns false.
        val file = File(Environment.getExternalStorageDirectory().toString() + File.separator +
            Environment.DIRECTORY_DCIM + File.separator + "Camera", "$picName.jpg")
        try {
            // use closes the stream even when compress throws; 90 is the JPEG quality on a 0 to
            // 100 scale.
            FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        } catch (e: Exception) {
            return false
        }
        // This adds a separate media-store copy of the bitmap; its result is not checked, so it
        // cannot change the returned true.
        MediaStore.Images.Media.insertImage(context.contentResolver, bmp, file.toString(), null)
        // 通知图库更新
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(Uri.fromFile(file)))
        return true
    }
}
