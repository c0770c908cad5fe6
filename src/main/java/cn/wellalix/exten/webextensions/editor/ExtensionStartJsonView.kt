/*
 * Editor panel that holds three ButterKnife-bound lists for variables, events and attributes. One
 * click handler serves the add buttons, which open the variable or event editor with a null first
 * argument. It also serves the hide buttons, which pass the clicked button and its list to
 * AppUtils2.toggleListVisible.
 */
package cn.wellalix.exten.webextensions.editor

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import butterknife.BindView
import butterknife.OnClick
import cn.wellalix.exten.webextensions.showEventEditor
import cn.wellalix.exten.webextensions.showVariableEditor
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.i.IListView
import cn.nr19.u.view.list.list_ed.EdListView
import app.ui.AppUtils2

class ExtensionStartJsonView  :FrameLayout  {

    companion object {
        val DEFAULT_POSITION = 0;
    }

    /**
     * The lists are lateinit, so they must be bound before a hide button is clicked. Otherwise
     * reading them throws UninitializedPropertyAccessException.
     */
    @BindView(R.id.listVar)
    lateinit var listVar:IListView

    @BindView(R.id.listEvent)
    lateinit var listEvent:IListView

    @BindView(R.id.listAttr)
    lateinit
    var listAttr:EdListView

    protected constructor():super(null){

    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Six button ids are registered, but btnAttrAdd has no branch in the when, so clicking it does
     * nothing.
     */
    @OnClick(R.id.btnAttrAdd, R.id.btnAttrHide, R.id.btnEventHide, R.id.btnEventAdd, R.id.btnVarAdd, R.id.btnVarHide)
    fun onClick(v: View){
        when(v.id){
            R.id.btnVarAdd -> {
                showVariableEditor(
                    null,{
                        throw NullPointerException()
                    }
                )
            }
            R.id.btnEventAdd -> {
                showEventEditor(
                    null,{
                        throw NullPointerException()
                    }
                )
            }
            R.id.btnVarHide -> AppUtils2.toggleListVisible(v,listVar);
            R.id.btnEventHide -> AppUtils2.toggleListVisible(v,listEvent);
            R.id.btnAttrHide -> AppUtils2.toggleListVisible(v,listAttr);
        }
    }

    /**
     * The getter always returns null.
     */
    val SIGN:String?
        get() {
            return null;
        }
}
