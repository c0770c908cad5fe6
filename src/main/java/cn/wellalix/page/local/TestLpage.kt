/*
 * Test page that inflates a layout, places a JsWebview in its frame, and on each button tap queues
 * a webview task with an EmptyTask listener and a callback that echoes a message.
 */
package cn.wellalix.page.local

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import cn.wellalix.config.App
import cn.wellalix.widget.JsWebview
import cn.nr19.mbrowser.R
import app.pages.local.BaseFramePage as LocalPage

class TestLpage : LocalPage {
    constructor(context: Context): super(context, null){
        View.inflate(context, R.layout.lpage_test,this)
        val frame = findViewById<FrameLayout>(R.id.frame)
        val webview = JsWebview(context)
        frame.addView(webview)
        findViewById<View>(R.id.btn).setOnClickListener {
            webview.addTask(
                "sd","123", null, EmptyTask()
            ){
                App.echo("callback it")
            }
        }
    }
}
