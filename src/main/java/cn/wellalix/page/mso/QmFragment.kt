/*
 * Builds this fragment's view by looking up a module by its sign, loading that module's search
 * entry, and running it with the search keyword. The view it builds is wrapped in a FrameLayout.
 * The arguments must come from newItem, which stores "qmSign" and "keyword". Each lookup that
 * returns null ends in its own error view, so the caller always gets a view back.
 */
package cn.wellalix.page.mso

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import cn.wellalix.config.ErrorListener
import cn.wellalix.config.item.OItem
import cn.wellalix.extensions.qm.item.QrunMouHostItem
import cn.wellalix.utils.PageUtils
import cn.wellalix.utils.QmManager
import app.touch.JsonSignProvider

/**
 * 通过轻站标识引用对应轻站，并将 keyword 传入其搜索模块运行
 */
class QmFragment:Fragment() {

    lateinit var mRoot: FrameLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // arguments!! throws when the fragment was created without a Bundle, so create it through
        // newItem.
        val sign = arguments!!.getString("qmSign")
        if (sign != null) {
            // Once qmSign is present, keyword is required too: a missing value throws here rather
            // than showing an error view.
            val keyword = arguments!!.getString("keyword")!!
            //加载轻站
            val item = QmManager.readMainJson(sign)
            if( item != null ) {
                //创建运行实例
                val mou = QmManager.readMouItem(item.sign,item.search?:"")
                if( mou != null ) {
                    //这里没有实际的主项数值，但是可以将搜索的 keyword 参入轻站
                    val qrunHostItem = QrunMouHostItem()
                    // There is no real host item here, so the keyword is the only host variable
                    // the running module receives, under the name "KEY".
                    qrunHostItem.vars.add(OItem("KEY", keyword))
                    //运行轻站
                    val root = QmManager.createMou(
                        inflater.context, true,
                        mou,
                        qrunHostItem,
                        JsonSignProvider(item),
                        object : ErrorListener() {
                        })
                    if( root != null ){
                        // mRoot is assigned only on this success path; reading it after one of the
                        // error views was returned throws UninitializedPropertyAccessException.
                        mRoot = FrameLayout(inflater.context)
                        mRoot.addView(root as View)
                        return mRoot
                    }else{
                        return PageUtils.createErrView(inflater.context, "ERROR：\n\n欲请求的轻站已损坏")
                    }
                }else{
                    return PageUtils.createErrView(inflater.context, "ERR：\n\n引用的轻站未设定搜索模块")
                }
            }else{
                return PageUtils.createErrView(inflater.context, "ERROR：\n\n引用的轻站已丢失")
            }
        }
        // Reached only when the arguments hold no "qmSign" value.
        return PageUtils.createErrView(inflater.context, "有病的很")
    }

    companion object {
        fun newItem(qmSign:String,keyword: String): QmFragment {
            return QmFragment().apply {
                arguments = Bundle().apply {
                    putString("qmSign",qmSign)
                    putString("keyword",keyword)
                }
            }
        }
    }
}
