package cn.wellalix.extensions.webextensions.editor

import android.view.View
import android.widget.FrameLayout
import butterknife.BindView
import butterknife.OnClick
import cn.wellalix.exten.webextensions.showEventEditor
import cn.wellalix.exten.webextensions.showVariableEditor
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.i.IListView
import cn.nr19.u.view.list.list_ed.EdListView

class ExtensionStartJsonView : FrameLayout {

    @BindView(R.id.listVar)
    lateinit var listVar: IListView

    @BindView(R.id.listEvent)
    lateinit var listEvent: IListView

    @BindView(R.id.listAttr)
    lateinit var listAttr: EdListView

    fun getSIGN(): String? {
        return null
    }

    protected constructor() : super(null) {

    }

    @OnClick(R.id.btnAttrHide, R.id.btnEventHide, R.id.btnEventAdd, R.id.btnVarAdd, R.id.btnVarHide)
    fun onClick(v: View) {
        // The hide buttons pick the list they toggle. The add buttons open an editor and return
        // early, so no list visibility changes.
        val listView = when (v.id) {
            R.id.btnAttrHide -> listAttr
            R.id.btnEventAdd -> {
                return showEventEditor(null) { throw NullPointerException() }
            }
            R.id.btnEventHide -> listEvent
            R.id.btnVarAdd -> {
                return showVariableEditor(null) { throw NullPointerException() }
            }
            R.id.btnVarHide -> listVar
            else -> return
        }
        // Any state other than GONE, including INVISIBLE, becomes GONE.
        if (listView.visibility == View.GONE) listView.visibility = View.VISIBLE else listView.visibility = View.GONE
    }

    companion object {
        const val DEFAULT_POSITION = 0
    }

}
