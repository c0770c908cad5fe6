package cn.wellalix.exten.webextensions.editor

import android.view.View
import android.widget.FrameLayout
import butterknife.BindView
import butterknife.OnClick
import cn.wellalix.exten.webextensions.ExtensionsUtils
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.i.IListView
import cn.nr19.u.view.list.list_ed.EdListView
import app.ui.AppUtils2

class ExtensionStartJsonView  :FrameLayout  {

    companion object {
        val DEFAULT_POSITION = 0;
    }

    @BindView
    lateinit var listVar:IListView

    @BindView
    lateinit var listEvent:IListView

    @BindView
    lateinit
    var listAttr:EdListView

    protected constructor():super(null){

    }

    @OnClick
    fun onClick(v: View){
        // Dispatch by clicked view id. Ids not listed here are ignored.
        when(v.id){
            R.id.btnVarAdd -> {
                ExtensionsUtils.showVariableEditor(
                    null,{
                        throw NullPointerException()
                    }
                )
            }
            R.id.btnEventAdd -> {
                ExtensionsUtils.showEventEditor(
                    null,{
                        throw NullPointerException()
                    }
                )
            }
            // Each hide button toggles its own list and gets the clicked button passed in along
            // with it.
            R.id.btnVarHide -> AppUtils2.toggleListVisible(v,listVar);
            R.id.btnEventHide -> AppUtils2.toggleListVisible(v,listEvent);
            R.id.btnAttrHide -> AppUtils2.toggleListVisible(v,listAttr);
        }
    }

    /**
     * Always null here.
     */
    val SIGN:String?
        get() {
            return null;
        }
}
