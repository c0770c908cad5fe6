/*
 * Groups the app's shared helpers: sharing a remote image, picking an image, opening a local file
 * by type, drawing an icon string into an ImageView, opening the home-item editor, starting the X5
 * kernel, running a script and showing a color picker. Several helpers only build a callable
 * object (EditItemAction, SelectImageAction, X5InitCallback) and hand it to App or Pw, so the real
 * work happens later inside those classes. loadImage decodes all icon string formats, and
 * EditItemAction also uses it to preview icons.
 */
package cn.wellalix.utils

import android.app.Activity
import android.content.Context
import android.content.res.AssetManager
import android.graphics.BitmapFactory
import android.util.Base64
import android.widget.ImageView
import app.ui.AppUtils2 as CommonUtils
import app.ui.FileUtils
import app.util.text.StringHelper
import app.ui.UrlParser
import cn.wellalix.config.App
import cn.wellalix.config.sql.HomeItemSql
import cn.wellalix.page.videoplayer.VideoPage
import cn.nr19.mbrowser.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.blankj.utilcode.util.GsonUtils
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.lang.reflect.Type
import java.util.HashMap

object AppUtils {

    /**
     * 分享网络图片：Glide 先把图片下载到缓存目录，再以图片分享给其他应用
     */
    fun shareNetPic(url: String) {
        // Glide's submit().get() blocks until the file is in the cache, which is why the download
        // is wrapped in App.runOnThread; only the share step goes back to an activity.
        App.runOnThread {
            try {
                val file = Glide.with(App.getContext()).asFile().load(url).submit().get()
                App.runOnCurrentActivity { CommonUtils.shareImage(it, file, App.getStringRes(R.string.分享图片)) }
            } catch (e: Exception) {
                e.printStackTrace()
                App.toast(e.toString())
            }
        }
    }

    /**
     * 选择一张图片: asks for storage permission, opens the picker and hands the chosen file's path
     * to the callback. Denial, cancel or an empty pick never call back.
     */
    fun selectImage(callback: (String) -> Unit) {
        Pw(SelectImageAction { if (it.isNotEmpty()) callback(it) }, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * 打开文件
     */
    fun openFile(path:String){
        // The existence check sits inside try, so a path that File rejects counts as missing
        // instead of throwing.
        var exists = false
        try {
            exists = File(path).exists()
        } catch (e: Exception) {
        }
        if(!exists)
            App.toast(App.getStringRes(R.string.找不到文件))
        else if(UrlParser.getExtension(path) == "mqz" && File(path).length() < 1024 * 1024 * 2){
            var text: String? = null
            var fileExists = false
            try {
                fileExists = File(path).exists()
            } catch (e: Exception) {
            }
            if (fileExists) {
                try {
                    // The whole file is read into one buffer sized by available(); a read failure
                    // leaves text null.
                    FileInputStream(File(path)).use { stream ->
                        val bytes = ByteArray(stream.available())
                        stream.read(bytes)
                        text = String(bytes, Charsets.UTF_8)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // A null text, from a missing file or a read error, is installed as an empty string.
            ExtendUtils.installValue(text ?: "")
        } else App.runOnCurrentActivity {
            // 播放
            if(UrlParser.isStreamLink(path)){
                if(it == App.browserActivity)
                    App.browserActivity!!.addPage(VideoPage.createFromUrl(
                        UrlParser.decodeUrl(path)
                            ?:path,
                        "file://$path",
                        true
                    ))
                else FileUtils.openFile(it,path)
            } else {
                FileUtils.openFile(it,path)
            }
        }
    }

    /**
     * 给图片控件设置 【图标Url】
     *
     * @param context 用于创建GLideRequest
     * @param imageView 要设置的imageView
     * @param url 要加载的资源地址
     *
     * url
     * 地址为本地assets打包的资源，m:[resName]  如  m:comm/files/ic_folder
     * 地址为远程资源，http://xxx.xxx.xx/xxx.png@{Authorization:xxasadsda}
     * 地址为base64，  data:image/png;base64,xxxx
     *
     * @return Boolean 表示图标是否加载完成
     */
    fun loadImage(context: Context,imageView: ImageView,url:String):Boolean{
        // Surrounding spaces are dropped so each prefix test below sees the scheme first.
        val surl = url.trim()

        // 本地图标
        if(surl.startsWith("m:")){
            // 本地图标
            val ty : Int = context.resources.getIdentifier(surl.substring(2), "mipmap", context.packageName)
            // getIdentifier returns 0 when no mipmap has that name, and only then are the packaged
            // assets searched.
            if(ty != 0){
                imageView.setImageResource(ty)
                return true
            } else {
                // 在 assets/png 中查找
                val str = "png/${surl.substring(2)}.png"
                val ms: AssetManager = context.assets
                var bl = false
                try {
                    var str2: String? = str
                    // Example: m:ic_home gives str png/ic_home.png, so the folder listed is png
                    // and the entry searched for is ic_home.png.
                    var arr = StringHelper.before(str, "/")
                    if (arr == null) arr = "" else str2 = StringHelper.after(str2!!, "/")
                    for (name in ms.list(arr)!!) {
                        if (name == str2!!.trim { it <= ' ' }) {
                            bl = true
                            break
                        }
                    }
                } catch (e : IOException) {
                    e.printStackTrace()
                }
                // Only a name found in the asset listing is handed to Glide; otherwise false tells
                // the caller that nothing was set.
                if(bl){
                    Glide.with(context)
                        .load("file:///android_asset/png/${surl.substring(2)}.png")
                        .into(imageView)
                    return true
                } else
                    return false
            }
        } else if(surl.startsWith("file")){
            // File and http loads are asynchronous, so the true returned at the end means a load
            // was started, not that it finished.
            Glide.with(context)
                .load(surl)
                .into(imageView)
        // base64
        } else if(surl.startsWith("data:image/png;base64,")) try {
            // 22 is the length of the data:image/png;base64, prefix, so only the payload is
            // decoded.
            val byte : ByteArray = Base64.decode(surl.substring(22),Base64.DEFAULT)
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(byte,0,byte.size))
            return true
        }catch (e :Exception){
            e.printStackTrace()
            return true
        }else if(surl.startsWith("http")){
            // 远程资源，@{ 之后为请求头 json
            val json = StringHelper.after(surl, "@{")
            val maps = HashMap<String, String>()
            // Without a header block, the full URL is loaded with an empty header map.
            val glideUrl = if(json == null) {
                GlideUrl(surl, Headers { maps })
            } else {
                try {
                    val type: Type = GsonUtils.getMapType(String::class.java, String::class.java)
                    val jsons : Map<String, String> = GsonUtils.getGson().fromJson("{$json", type)
                    for ((key, value) in jsons) {
                        maps[key] = value
                    }
                    GlideUrl(StringHelper.before(surl, "@{"), Headers { maps })
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    GlideUrl(surl, Headers { maps })
                }
            }
            // A failed remote load shows the browser icon instead.
            Glide.with(context)
                .load(glideUrl)
                .error(R.drawable.ic_browser)
                .into(imageView)
        } else if(surl.startsWith("apk:")){
            // An apk: string names an APK file; its icon is read from the text after the
            // four-character prefix.
            imageView.setImageDrawable(
                CommonUtils.getApkIcon(
                    context,
                    surl.substring(4)
                )
            )
        }
        // An unrecognised scheme also returns true without touching the view.
        return true
    }

    /**
     * 编辑首页项目，保存后回调
     */
    fun edit首页项目(title: String, item: HomeItemSql, callback: (HomeItemSql) -> Unit) {
        // The editor runs only once a BrowserActivity is available; saving and the callback happen
        // inside EditItemAction.
        App.runOnBrowserActivity(EditItemAction(title, item, callback))
    }

    /**
     * 取得文件读写权限后初始化 X5 内核，回调是否加载成功
     */
    fun ininX5Web(ctx: Activity, callback: (Boolean) -> Unit) {
        // X5InitCallback receives the Boolean permission outcome and passes the load result on to
        // callback.
        Pw(X5InitCallback(callback, ctx), "android.permission.WRITE_EXTERNAL_STORAGE")
    }

    /**
     * Runs js against content through JsUtils; what the script records is passed on to errorListener.
     */
    fun evaluateJs(content: String, js: String, varHelper: cn.wellalix.utils.e2paresr.VarHelper?, errorListener: cn.wellalix.config.ErrorListener?): String {
        // The base StateRecorder keeps each record the script writes, and the record is also
        // forwarded to errorListener when one is given.
        val recorder = object : app.net.util.StateRecorder() {
            override fun addRecord(name: String, msg: String, targetCode: String) {
                super.addRecord(name, msg, targetCode)
                errorListener?.onFial(name, msg, targetCode)
            }
        }
        // A null script result is returned as an empty string.
        return cn.wellalix.utils.e2paresr.js.JsUtils(content, varHelper, recorder).runScript(js) ?: ""
    }
    /**
     * 颜色选择框（widget_color_select）：以 color 为初值，alpha 为是否可调透明度；点完成时把选定的颜色交给 listener，取消则不回调
     */
    fun showColorDialog(ctx: androidx.appcompat.app.AppCompatActivity, color: Int, alpha: Boolean, listener: (Int) -> Unit) {
        val view = android.view.View.inflate(ctx, R.layout.widget_color_select, null)
        val picker = view.findViewById<top.defaults.colorpicker.ColorPickerView>(R.id.colorPickerView)
        // picked starts at color, so the complete button has a value to return even before the
        // picker reports a change.
        val picked = kotlin.jvm.internal.Ref.IntRef()
        picked.element = color
        picker.setInitialColor(color)
        picker.setEnabledAlpha(alpha)
        // ColorTextUpdater is given the same picked reference that the complete button reads back.
        picker.subscribe(app.touch.ColorTextUpdater(view.findViewById(R.id.vColor), picked))
        val dialog = androidx.appcompat.app.AlertDialog.Builder(ctx).setView(view).create()
        view.findViewById<android.view.View>(R.id.btnCancel).setOnClickListener { dialog.dismiss() }
        view.findViewById<android.view.View>(R.id.btnComplete).setOnClickListener {
            dialog.dismiss()
            listener(picked.element)
        }
        dialog.show()
    }
}
