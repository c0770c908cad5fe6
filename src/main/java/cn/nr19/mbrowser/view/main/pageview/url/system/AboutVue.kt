/*
 * An about page that inflates its layout in init and binds its buttons with ButterKnife. Each
 * click runs through App.run to get the BrowserActivity, then branches on the view id: copy an ID,
 * load a page through Manager, check for upgrades, join a group, or open a two-option donation
 * menu. The WeChat donation path writes a bundled image as a JPEG to the camera folder, adds it to
 * MediaStore and broadcasts a media scan, then opens WeChat's scanner when the dialog is clicked.
 * init must run before any click, and onKill releases the Unbinder that init stores.
 */
package cn.nr19.mbrowser.view.main.pageview.url.system

import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import cn.nr19.mbrowser.App
import cn.nr19.mbrowser.R
import cn.nr19.browser.util.AlipayZeroSdk
import cn.nr19.mbrowser.core.AppConfig
import cn.nr19.mbrowser.fn.old.page.impl.ChildView
import cn.nr19.mbrowser.utils.Manager
import cn.nr19.mbrowser.view.activity.BrowserActivity
import cn.nr19.u.DiaTools
import cn.nr19.u.event.OnIntListener
import cn.nr19.u.USystem
import cn.nr19.utils.android.UView

import com.tencent.bugly.beta.Beta

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class AboutVue : ChildView {

    constructor(ctx: Context):super(ctx){

    }

    /**
     * Set by init and released in onKill; onKill asserts it is non-null, so it relies on init
     * having run first.
     */
    var unbinder:Unbinder ?=null
    override fun init() {
        // Inflates into this view itself, so the bind call below can find the ids listed in
        // @OnClick.
        LayoutInflater.from(ctx).inflate(R.layout.about_g3,this as ViewGroup)
        unbinder = ButterKnife.bind(this as View)
    }

    /**
     * One handler serves all six ids, and v.id picks the branch.
     */
    @OnClick(R.id.wx,R.id.help,R.id.qun,R.id.checkUpgrade,R.id.ext,R.id.dashang)
    fun onClickd(v:View){
        // Each branch runs inside App.run, so it has a BrowserActivity for dialogs and the
        // clipboard.
        App.run(object : App.OnRunnable{
            override fun run(activity: BrowserActivity) {
                App.log("提示")
                when(v.id){
                    R.id.wx -> {
                        USystem.copy(activity,"shili-app")
                        DiaTools.text(activity,"已复制《示例应用》公众号ID，请到微信搜索中搜索添加，谢谢支持。")
                    }
                    R.id.ext ->{
                        Manager.load("m:ext")
                    }
                    R.id.dashang -> {

                        // The menu is placed at the clicked view's X/Y, and the listener gets the
                        // chosen index: 0 for "支付宝" and 1 for "微信", in the order of the trailing
                        // arguments.
                        DiaTools.redio_mini(activity,UView.getX(v).toFloat(),UView.getY(v).toFloat(),object : OnIntListener{
                            override fun i(i: Int) {
                                when(i){
                                    0 -> {
                                        // The client is launched only when it is installed;
                                        // otherwise a text dialog is shown.
                                        if(AlipayZeroSdk.hasInstalledAlipayClient(activity)) {
                                            AlipayZeroSdk.startAlipayClient(activity, "YOUR_ALIPAY_QR_CODE");
                                        } else {
                                            DiaTools.text(activity,"谢谢，但您未装支付宝")
                                        }
                                    }
                                    1 -> {
                                        // Decodes the bundled mipmap to a Bitmap so it can be
                                        // written to the gallery.
                                        val vxpay = BitmapFactory.decodeResource(resources, R.mipmap.vxpay)

                                        // On success, the dialog's click opens the scanner so the
                                        // user can pick the saved image; on false, only an
                                        // explanation is shown.
                                        if(saveBmp2Gallery(vxpay,"打赏M浏览器")){
                                            DiaTools.text(activity,"已保存二维码图片到手机相册(小老虎头像的二维码就是开发者了)\n\n进入微信后打开扫描窗口后选择本地图片就能进打赏页了，谢谢。",object : DiaTools.OnClickListener {
                                                override fun onClick(i: Int, di: DialogInterface) {
                                                    toWeChatScanDirect(activity)
                                                }
                                            })
                                        }else {
                                            DiaTools.text(activity,"首先非常感谢，不过微信的一些策略没法直接跳转打赏页面，大佬可否关注下公众号[示例应用]，在底部菜单的关于菜单进行打赏跳转")
                                        }

                                    }
                                }
                            }
                        },"支付宝","微信")
                    }
                    R.id.checkUpgrade -> {
                        Manager.load("https://browser-site.example/5.html")
                        // The upgrade page is loaded first, then Beta runs its update check.
                        Beta.checkUpgrade()
                    }
                    R.id.help -> {
                        Manager.load("https://browser-site.example/tags-10/")
                    }
                    R.id.qun -> {
                        AppConfig.joinQQGroup(activity);
                    }
                }
            }
        })
    }

    /**
     * 保存图片至相册
     *
     * @param bmp       Bitmap 对象
     * @param picName   图片名称
     * @return 保存失败时为 false
     */
    fun saveBmp2Gallery(bmp: Bitmap, picName: String): Boolean {
        // Builds a path such as <external storage>/DCIM/Camera/; with picName "x", the file
        // becomes .../Camera/x.jpg.
        val galleryPath = Environment.getExternalStorageDirectory().toString() + File.separator +
            Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator
        val file = File(galleryPath, "$picName.jpg")
        val fileName = file.toString()

        var fos: FileOutputStream? = null
        // Any exception while opening or writing returns false, and finally still closes the
        // stream if it was opened.
        try {
            fos = FileOutputStream(fileName)
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos)
        } catch (e: Exception) {
            e.stackTrace
            return false
        } finally {
            try {
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // Reached only after the write succeeds; also inserts the bitmap into MediaStore images,
        // titled with the full file path.
        MediaStore.Images.Media.insertImage(
            context.getContentResolver(), bmp, fileName, null
        )

        // 最后通知图库更新
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        // The scan broadcast carries the written file's Uri, so the gallery indexes that file.
        val uri = Uri.fromFile(File(file.getPath()))
        intent.data = uri
        context.sendBroadcast(intent)

        return true
    }



    /**
     * 跳转到微信扫一扫界面
     */
    fun toWeChatScanDirect(context: Context) {
        try {
            val intent = Intent()
            // Targets WeChat's launcher activity by explicit component, and the extra asks it to
            // open the scanner.
            val componentName = ComponentName(
                "com.tencent.mm",
                "com.tencent.mm.control.LauncherUI"
            )
            intent.component = componentName
            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true)
            // NEW_TASK lets a non-Activity context start it, and CLEAR_TOP brings an existing
            // launcher instance forward.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.action = Intent.ACTION_VIEW
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onKill() {
        super.onKill()
        // Releases the bindings made in init; this throws if init never ran.
        unbinder!!.unbind()
    }

}
