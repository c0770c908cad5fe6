/*
 * Builds a fragment view for a QM site from its arguments "qmSign" and "keyword". It loads the
 * site's main JSON, reads the site's search module and creates that module's view with the keyword
 * passed in as the variable KEY. On success the view is wrapped in mRoot; if any lookup fails, it
 * shows an error page instead.
 */
package app.ui.listener

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.touch.JsonSignProvider
import app.net.util.StateRecorder
import cn.wellalix.config.item.OItem
import cn.wellalix.exten.qm.item.QrunHostItem
import cn.wellalix.utils.QmManager
import cn.nr19.mbrowser.R

/**
 * QM站点Fragment
 */
class QmPageFragment : Fragment() {

    lateinit var mRoot: FrameLayout

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        var view: TextView? = null
        // Both arguments!! and the keyword !! throw if the fragment was created without arguments
        // or without a keyword.
        arguments!!.getString("qmSign")?.let { qm ->

            val keyword = arguments!!.getString("keyword")!!
            // The elvis branch below runs when readMainJson yields null.
            QmManager.readMainJson(qm)?.let { main ->

                val ms = main.search?.let{it} ?: ""

                //读取mou
                val mou = QmManager.readMouItem(main.sign,ms)
                if(mou != null) {
                    val callback = QmLoadCallback()
                    val rho = QrunHostItem()
                    // The search keyword reaches the module only through this KEY variable.
                    rho.vars.add(OItem("KEY",keyword))

                    val mouview = QmManager.createMou(
                        inflater.context,
                        true,
                        mou,
                        rho,
                        JsonSignProvider(main),
                        callback
                    )

                    if(mouview != null) {
                        // mRoot is assigned only on this success path, so reading it after an
                        // error page throws UninitializedPropertyAccessException.
                        mRoot = FrameLayout(inflater.context)
                        mRoot.addView(mouview)
                        return mRoot
                    }else{
                        // Each error branch needs the page_error layout to have a TextView as its
                        // root.
                        view = View.inflate(inflater.context,R.layout.page_error, null) as TextView
                        view!!.text = "ERROR：\n\n欲请求的轻站已损坏"
                    }

                }else{
                    view = View.inflate(inflater.context,R.layout.page_error, null) as TextView
                    view!!.text = "ERR：\n\n引用的轻站未设定搜索模块"
                }

            } ?: let {
                view = View.inflate(inflater.context,R.layout.page_error, null) as TextView
                view!!.text = "ERROR：\n\n引用的轻站已丢失"
            }

        } ?: let {
            view = View.inflate(inflater.context,R.layout.page_error, null) as TextView
            view!!.text = "有病的很"
        }


        // Every failed branch assigns view, so the returned view is not null in practice.
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Adds nothing to StateRecorder; one instance is created per view and passed to createMou.
     */
    class QmLoadCallback: StateRecorder() {

    }

}
