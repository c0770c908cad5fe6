/*
 * Shows an ElWebView for an ElWebItem, either inside a new UDialog or inside a given FrameLayout,
 * and hands the item to a callback when the view reports back. With no root, the view is wrapped
 * in a fresh FrameLayout shown by the dialog. With a root, the view's headView is hidden and the
 * view is added to the root directly. The companion keeps one instance slot in nElWeb, and clears
 * it before a new selector opens and again when a selector's callback fires.
 */
package cn.wellalix.widget.elweb

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import cn.wellalix.R
import cn.nr19.u.dialog.UDialog

class ElWebUtils(
    private val ctx: Activity,
    private val root: FrameLayout?,
    item: ElWebItem,
    callbackListener: ((ElWebItem) -> Unit)) {

    companion object {
        private var nElWeb:ElWebUtils?=null
        fun showElementSelector(ctx: Context?, item: ElWebItem, event: (ElWebItem)->Unit){
            if (nElWeb!=null){
                nElWeb!!.close()
                nElWeb=null
            }
            show(ctx as Activity, null ,item){ retuls ->
                exitElementSelector()
                event(retuls)
            }
        }

        fun exitElementSelector(){
            if (nElWeb!=null){
                nElWeb!!.close()
                nElWeb=null
            }
        }

        fun show(ctx: Activity, holder: FrameLayout?, item: ElWebItem, event: (ElWebItem)->Unit){
            ElWebUtils(ctx, holder, item, event)
        }
    }

    private var mWeb:ElWebView?=null

    init {
        if (root==null){
            val layout=FrameLayout(ctx)
            val dialog=UDialog(ctx)
            // In dialog mode the callback gets the item passed to the constructor and ignores the
            // value ElWebView reports. The dialog is dismissed only after the callback returns.
            mWeb=ElWebView(ctx,item){
                callbackListener(item)
                dialog.dismiss()
            }
            layout.addView(mWeb)
            dialog.show(layout,0)
        }else{
            mWeb=ElWebView(ctx,item,callbackListener)
            val hv=mWeb!!.findViewById<View>(R.id.headView)
            hv.visibility=View.GONE
            root.addView(mWeb)
        }

    }

    fun close(){
        mWeb!!.kill()
        mWeb=null
        root!!.removeAllViews()
    }

}
