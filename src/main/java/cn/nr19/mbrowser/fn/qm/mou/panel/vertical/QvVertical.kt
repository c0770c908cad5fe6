/*
 * Shows a vertical stack of nested module views whose names come from the item's "m" attribute,
 * stored as a JSON list of strings. getTitle builds the container. start does its lookup on a
 * background thread, creates each module view on the browser activity and appends it to the stack.
 * It then reports the outcome through onStateChange, which drives the refresh spinner.
 */
package cn.nr19.mbrowser.fn.qm.mou.panel.vertical

import android.content.Context
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import app.qm.view.QmBaseView
import cn.wellalix.config.App
import cn.wellalix.config.type.State
import cn.wellalix.utils.QmManager
import cn.wellalix.widget.MySwipeRefreshLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.reflect.TypeToken
import com.google.gson.Gson

class QvVertical(context: Context) : QmBaseView(context) {

    var mSwipeRefreshLayout: MySwipeRefreshLayout?=null
    private var contentLayout :LinearLayout?=null;

    override fun getTitle(): String {
        contentLayout = LinearLayout(context)
        contentLayout?.orientation = LinearLayout.VERTICAL
        // As a nested child the list is added bare, with no scroll or refresh wrapper, so
        // mSwipeRefreshLayout stays null and onStateChange has no spinner to update; otherwise
        // pulling to refresh clears the stack and runs start again.
        if(childVue){

            addView(contentLayout)
        }else{
            mSwipeRefreshLayout = MySwipeRefreshLayout(context)
            mSwipeRefreshLayout?.addView(NestedScrollView(context).apply {
                addView(contentLayout)
            })
            mSwipeRefreshLayout?.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
                contentLayout?.removeAllViews()
                start()
            })
            addView(mSwipeRefreshLayout);
        }
        return ""
    }
    fun onStateChange(state: State,e:String?){
        nState = state
        App.runOnBrowserActivity {
            mSwipeRefreshLayout?.isRefreshing = state == State.start
        }
    }

    override fun start() {
        super.start()
        // Loading continues only while nState is State.start after super.start(); any other state
        // returns without touching the stack.
        if(nState != State.start)return
        App.runOnSingleThread {
            var json: String? = null
            var s :List<String>?=null
            var error = ""
            var state = State.complete
            try {
                // 取属性 m 中保存的嵌套模块列表
                val ors = nItem.ors
                if(ors != null && !org.apache.commons.lang3.StringUtils.isEmpty("m")){
                    for (item in ors){
                        if(item.a == "m"){
                            json = item.v
                            break
                        }
                    }
                }
                // With no "m" attribute json stays null and Gson returns null, which ends in the
                // fail branch below; malformed JSON throws, is only logged, and gives the same
                // result.
                s = Gson().fromJson(json, object : TypeToken<List<String>>() {}.type)
            }catch (e:Exception){
                e.printStackTrace()
            }
            if(s == null || s.size == 0){
                state = State.fail
                error = "未设定嵌套模块"
            }else{
                for (i in s){
                    val item = QmManager.readMouItem(nEvent.getName(),i)
                    if(item == null){
                        // Stops at the first name that cannot be read, so later modules are not
                        // shown, while views already queued still get added.
                        break
                    }else{
                        App.runOnBrowserActivity {
                            val b = QmManager.createMou(
                                context,
                                true,
                                item,
                                nHost,
                                nEvent,
                                errorListener
                            );
                            if(b!=null)contentLayout?.addView(b);
                        }
                    }
                }
            }
            onStateChange(state,error)
        }


    }

    override fun onDetach() {
        contentLayout?.removeAllViews()
        start()
    }
}
