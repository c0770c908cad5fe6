/*
 * Shares the picture at picUrl from the given activity. Glide decodes it to a Bitmap, which is
 * written as a PNG file under the app's external tmp folder and then passed to
 * AppUtils2.shareImage. All work after the load runs in the Glide target callback.
 */
package cn.wellalix.utils

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.appcompat.app.AppCompatActivity
import app.ui.AppUtils2
import cn.wellalix.config.App
import cn.nr19.mbrowser.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File

class SharePicAction(private val picUrl:String): (AppCompatActivity) -> Unit{
    override fun invoke(it: AppCompatActivity) {
        val builder = Glide.with(it).asBitmap()
        builder.load(picUrl)
        builder.into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                val bitmap: Bitmap = resource
                try {
                    val baos = ByteArrayOutputStream()
                    // PNG is lossless, so Bitmap.compress ignores the quality of 100.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
                    val bais = ByteArrayInputStream(baos.toByteArray())
                    // Every share writes to the same tmp/image path and overwrites the previous
                    // file, since append is false.
                    val path = it.getExternalFilesDir("tmp")!!.path+"/image"
                    FileIOUtils.writeFileFromIS(FileUtils.getFileByPath(path),bais,false,null)
                    // The image is shared only if the file exists after the write; otherwise a
                    // generic error toast is shown.
                    if (FileUtils.isFileExists(path)){
                        AppUtils2.shareImage(it, File(path),"")
                    } else {
                        App.toastRes(R.string.err)
                    }
                } catch (e : Exception){
                    e.printStackTrace()
                    DiaUtils.showMessage(e.toString())
                }
            }

            // No view holds the bitmap, so nothing needs to be released when Glide clears the
            // load.
            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }
}
