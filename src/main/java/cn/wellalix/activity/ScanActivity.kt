/*
 * Shows a scan view and returns its decoded text to the caller with result code 11 and the extra
 * "result". Every path that returns goes through the callback set in onCreate, which sets the
 * result and finishes the activity. An image picked in the gallery comes back through
 * onActivityResult and goes to parseFile. If parsing throws, the callback gets an empty string, so
 * the caller still receives code 11 with "". onCreate must assign mZxingView before that result or
 * onDestroy can use it.
 */
package cn.wellalix.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.swipeback.SwipeBackActivity
import cn.wellalix.widget.CusScanView
import cn.nr19.mbrowser.R
import com.gyf.immersionbar.ImmersionBar

class ScanActivity : SwipeBackActivity() {

    private lateinit var mZxingView: CusScanView

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the one ButtonClickListener uses to open the picker. Only the first
        // path is read, which matches the picker's limit of one
        // image.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK ){
            val path = data!!.getStringArrayListExtra("extra_result_selection_path")!![0]
            try {
                mZxingView.parseFile(path)
            } catch (e: Exception) {
                e.printStackTrace()
                // callback is nullable. When it is null, nothing is returned and the activity
                // stays open after a failed parse.
                mZxingView.callback?.invoke("")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)

        // statusBarDarkFont(false) gives light status bar icons, which stay readable on the black
        // bar color set just below.
        ImmersionBar.with(this).apply {
            statusBarDarkFont(false, 0.2f)
            navigationBarDarkIcon(false, 0.2f)
            fitsSystemWindows(false)
            barParams.statusBarColor = this@ScanActivity.getColor(android.R.color.black)
            init()
        }

        mZxingView = findViewById(R.id.zxingview)
        mZxingView.synchLifeStart(this)
        mZxingView.setCallback {
            val intent = Intent()
            intent.putExtra("result",it)
            // The code is 11, not RESULT_OK, so callers must test for 11 to read "result".
            setResult(11,intent)
            finish()
        }

        findViewById<View>(R.id.btnBack).setOnClickListener(ButtonClickListener(0,this))
        findViewById<View>(R.id.btnLocalPic).setOnClickListener(ButtonClickListener(1,this))


    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // The isInitialized check skips cleanup if onCreate failed before the view was
            // assigned. Any exception from the view's onDestroy is caught, so it cannot interrupt
            // the activity's destruction.
            if (::mZxingView.isInitialized) mZxingView.onDestroy()
        } catch (e: Exception) {
        }
    }
}
