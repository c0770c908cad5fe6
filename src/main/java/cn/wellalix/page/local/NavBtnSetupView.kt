/*
 * A settings page for picking which action each of fourteen slots in AppInfo.navConfig holds: nine
 * slots shown as icons and five shown as text. Init inflates the layout, binds the slot views, and
 * draws them from the current config with refreshButtons. Tapping a slot opens a dialog that lists
 * the choices: NavUtils.items for icon slots and getOpsList for text slots. Picking an entry
 * writes its id into the matching navConfig field, calls NavConfigItem.save(), and redraws the
 * page. navConfig is app-wide state that this page both reads and changes.
 */
package cn.wellalix.page.local

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.item.NavConfigItem
import cn.wellalix.utils.NavUtils
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.nr19.mbrowser.R

import app.pages.local.TitledFramePage
import app.ui.AppUtils2

class NavBtnSetupView(context: Context) : TitledFramePage(context, null) {

    /**
     * These fields are set by ButterKnife.bind in init, and reading any of them before that call
     * throws, because they are lateinit.
     */
    @BindView(R.id.u1)
    lateinit var btU1 : ImageView
    @BindView(R.id.u2)
    lateinit var btU2 : ImageView
    @BindView(R.id.u3)
    lateinit var btU3 : ImageView
    @BindView(R.id.u4)
    lateinit var btU4 : ImageView

    @BindView(R.id.v1)
    lateinit var btV1 : ImageView
    @BindView(R.id.v2)
    lateinit var btV2 : ImageView
    @BindView(R.id.v3)
    lateinit var btV3 : ImageView
    @BindView(R.id.v4)
    lateinit var btV4 : ImageView
    @BindView(R.id.v5)
    lateinit var btV5 : ImageView

    /**
     * These text slots show an action name, not an icon; their values come from findOpsName.
     */
    @BindView(R.id.f0)
    lateinit var f0 : TextView
    @BindView(R.id.f1)
    lateinit var f1 : TextView
    @BindView(R.id.f2)
    lateinit var f2 : TextView
    @BindView(R.id.f3)
    lateinit var f3 : TextView
    @BindView(R.id.f4)
    lateinit var f4 : TextView


    init {
        // The layout is inflated with no parent and is attached to the page later through setView.
        var view = FrameLayout.inflate(context,R.layout.lpage_navbtnsetup,null)
        // Binds against the inflated view, because the ids live in that layout. This must run
        // before refreshButtons, which reads the bound fields.
        ButterKnife.bind(this,view)
        setName(App.getStringRes(R.string.set2ui2nav2configs))
        setView(view)
        windowMode = false
        refreshButtons()
    }

    /**
     * Each icon slot gets the image that NavUtils.getImgId returns for its stored id, and each
     * text slot gets its label from findOpsName. This runs after every save, so the page always
     * matches navConfig.
     */
    fun refreshButtons()
    {
        NavUtils.apply {
            btU1.setImageResource(getImgId(AppInfo.navConfig.u1))
            btU2.setImageResource(getImgId(AppInfo.navConfig.u2))
            btU3.setImageResource(getImgId(AppInfo.navConfig.u3))
            btU4.setImageResource(getImgId(AppInfo.navConfig.u4))
            btV1.setImageResource(getImgId(AppInfo.navConfig.v1))
            btV2.setImageResource(getImgId(AppInfo.navConfig.v2))
            btV3.setImageResource(getImgId(AppInfo.navConfig.v3))
            btV4.setImageResource(getImgId(AppInfo.navConfig.v4))
            btV5.setImageResource(getImgId(AppInfo.navConfig.v5))
        }
        f0.setText(findOpsName(AppInfo.navConfig.f0))
        f0.setText(findOpsName(AppInfo.navConfig.f0))
        f1.setText(findOpsName(AppInfo.navConfig.f1))
        f2.setText(findOpsName(AppInfo.navConfig.f2))
        f3.setText(findOpsName(AppInfo.navConfig.f3))
        f4.setText(findOpsName(AppInfo.navConfig.f4))
    }

    @OnClick(R.id.u1, R.id.u2, R.id.u3, R.id.u4, R.id.v1, R.id.v2, R.id.v3, R.id.v4, R.id.v5)
    fun onClick(v : View)
    {
        // v is captured, so one dialog serves all nine slots. For example, tapping u3 and picking
        // an item whose id is 7 sets navConfig.u3 to 7, saves, and redraws.
        var itemListener : (ListItem)->Unit = l@{
            when(v.id)
            {
                R.id.u1->{AppInfo.navConfig.u1 = it.id}
                R.id.u2->{AppInfo.navConfig.u2 = it.id}
                R.id.u3->{AppInfo.navConfig.u3 = it.id}
                R.id.u4->{AppInfo.navConfig.u4 = it.id}
                R.id.v1->{AppInfo.navConfig.v1 = it.id}
                R.id.v2->{AppInfo.navConfig.v2 = it.id}
                R.id.v3->{AppInfo.navConfig.v3 = it.id}
                R.id.v4->{AppInfo.navConfig.v4 = it.id}
                R.id.v5->{AppInfo.navConfig.v5 = it.id}
            }
            // Persists the change. refreshButtons then reads the updated navConfig held in memory.
            NavConfigItem.save()
            refreshButtons()
        }
        // The dialog is built on the current activity, not on this page's context, because
        // AlertDialog needs an activity context.
        App.runOnCurrentActivity {
            AlertDialog.Builder(it).apply {
                // Both buttons have null listeners, so they only close the dialog. Only tapping a
                // list item changes the config.
                setPositiveButton(App.getStringRes(R.string.confirm),null)
                setNeutralButton(App.getStringRes(R.string.cancel),null)
                var listView = ListView(it)
                var padding = AppUtils2.dp2px(it, 10)
                listView.setPadding(padding, padding, padding, 0)
                listView.setItemLayout(R.layout.item_menu, 4)
                listView.addItems(NavUtils.items)
                setView(listView)
                // The item listener is attached after show(), so dismiss() inside it closes this
                // shown dialog. If nAdapter is null, no listener is set and tapping an item does
                // nothing.
                show().apply {
                    listView.nAdapter?.setOnItemClickListener { adapter, view, position ->
                        itemListener.invoke(listView.getItem(position)!!)
                        dismiss()
                    }
                }
            }
        }
    }

    @OnClick(R.id.f0, R.id.f1, R.id.f2, R.id.f3, R.id.f4)
    fun onClick2(v : View)
    {
        // Works the same way as onClick, but for the five text slots, with choices taken from
        // getOpsList.
        var itemListener : (ListItem)->Unit = l@{
            when(v.id)
            {
                R.id.f0->{AppInfo.navConfig.f0 = it.id}
                R.id.f1->{AppInfo.navConfig.f1 = it.id}
                R.id.f2->{AppInfo.navConfig.f2 = it.id}
                R.id.f3->{AppInfo.navConfig.f3 = it.id}
                R.id.f4->{AppInfo.navConfig.f4 = it.id}
            }
            NavConfigItem.save()
            refreshButtons()
        }
        App.runOnCurrentActivity {
            AlertDialog.Builder(it).apply {
                setPositiveButton(App.getStringRes(R.string.confirm),null)
                setNeutralButton(App.getStringRes(R.string.cancel),null)
                var listView = ListView(it)
                var padding = AppUtils2.dp2px(it, 10)
                listView.setPadding(padding, padding, padding, 0)
                listView.setItemLayout(R.layout.item_menu, 4)
                listView.addItems(getOpsList())
                setView(listView)
                show().apply {
                    listView.nAdapter?.setOnItemClickListener { adapter, view, position ->
                        itemListener.invoke(listView.getItem(position)!!)
                        dismiss()
                    }
                }
            }
        }
    }

    /**
     * 获取操作列表
     */
    private fun getOpsList(): MutableList<ListItem> {
        // The list is built new on each call. The entry with id 0 is the first one, and its name
        // is also the fallback label in findOpsName.
        return ArrayList<ListItem>().apply {
            add(ListItem.create(0,App.getStringRes(R.string.notLongClickOps),R.mipmap.ic_nopic))
            add(ListItem.create(32,App.getStringRes(R.string.createWindow),R.mipmap.ic_nopic))
            add(ListItem.create(33,App.getStringRes(R.string.houtui2),R.mipmap.houtui))
            add(ListItem.create(3,App.getStringRes(R.string.shouye),R.mipmap.zhuye))
            add(ListItem.create(2,App.getStringRes(R.string.houtui),R.mipmap.houtui))
            add(ListItem.create(10,App.getStringRes(R.string.qianjin),R.mipmap.qianjin))
            add(ListItem.create(4,App.getStringRes(R.string.caidan),R.mipmap.caidan))
            add(ListItem.create(7,App.getStringRes(R.string.shuaxin),R.mipmap.ic_refresh))
            add(ListItem.create(8,App.getStringRes(R.string.guanbi),R.mipmap.ic_close))
            add(ListItem.create(17,App.getStringRes(R.string.tuichu),R.mipmap.ic_signout))
        }
    }

    /**
     * Searches a newly built list and returns the name of the first entry whose id matches.
     */
    fun findOpsName(id:Int):String
    {
        getOpsList().apply {
            for(i in this)
            {
                if(i.id == id)
                {
                    return i.name
                }
            }
        }
        // An id that is not in the list, such as 5, ends here. It shows the same label as id 0.
        return App.getStringRes(R.string.notLongClickOps)
    }
}
