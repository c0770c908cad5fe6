/*
 * Edits one extension record, keyed by a sign string. On creation the page reads the sign from its
 * arguments or makes a new one from the current time. It then creates a matching ExtensionsSql row
 * if none exists and hands the sign to the file list in the drawer. Picking a file closes the
 * drawer, shows the file name as the title and saves whatever editor the content frame holds. For
 * the start type it then replaces the frame contents with a new ExtensionStartJsonView. The save
 * button refreshes the file list and saves the current editor.
 */
package cn.wellalix.page.extensions_fq

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.view.GravityCompat
import androidx.core.view.get
import androidx.drawerlayout.widget.DrawerLayout

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import cn.wellalix.R
import cn.wellalix.config.sql.ExtensionsSql
import cn.wellalix.extensions.webextensions.editor.ExtensionStartJsonView
import cn.wellalix.extensions.webextensions.filelist.ExtensionsFileListView
import cn.wellalix.extensions.webextensions.filelist.ExtensionsFileType
import cn.wellalix.page.Page
import cn.nr19.u.utils.Fun
import cn.nr19.u.utils.J
import cn.nr19.u.utils.UText
import cn.nr19.u.utils.UUrl

import org.litepal.LitePal

class ExtensionsEditPage:Page() {
    @BindView(R.id.drawerExtensionsEditing) lateinit var mDrawerLayout: DrawerLayout
    @BindView(R.id.listFileList) lateinit var listFileList:ExtensionsFileListView
    @BindView(cn.nr19.mbrowser.R.id.frameContent) lateinit var frameContent: FrameLayout
    @BindView(cn.nr19.mbrowser.R.id.ttTitle) lateinit var ttTitle: TextView
    /**
     * Sign shared by the database row, the file list and the editors; it must be set in
     * onCreateView before listFileList.inin and any editor uses it.
     */
    private var SIGN = ""
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.page_extensions_edit,null)
        ButterKnife.bind(this,v)
        val args = arguments!!
        // When J.empty2 rejects the passed sign, a new one comes from Fun.getMD5 of "ex-" plus the
        // current millisecond time, so a page opened without a sign starts a new extension.
        SIGN = if(!J.empty2(args.getString("sign"))) arguments!!.getString("sign")!!
        else
            Fun.getMD5("ex-"+System.currentTimeMillis())
        // Creates a row only when none has this sign, so reopening an existing extension leaves
        // its stored data untouched.
        if(LitePal.where("sign=?",SIGN).findFirst(ExtensionsSql::class.java) == null){
            val sql = ExtensionsSql()
            sql.sign = SIGN
            sql.save()
        }

        listFileList.inin(SIGN){

                path: String, type: ExtensionsFileType ->
            //关闭左侧栏
            mDrawerLayout.closeDrawer(GravityCompat.START)
            val name = UUrl.getFileName(path) ?: path
            ttTitle.text = name
            //载入编辑页面
            saveEditorPage()
            when(type){
                ExtensionsFileType.start ->{
                    frameContent.removeAllViews()
                    val edit = ExtensionStartJsonView(ctx,SIGN)
                    frameContent.addView(edit)
                }
                else -> {}
            }
        }
        return v
    }

    private fun setPage(){

    }

    @OnClick(R.id.btnMenu,cn.nr19.mbrowser.R.id.btnSave,R.id.btnClose)
    fun onClick(v:View){
        when(v.id){
            R.id.btnMenu ->{
                if(mDrawerLayout.isDrawerOpen(GravityCompat.START)){
                    mDrawerLayout.closeDrawer(GravityCompat.START)
                }else
                    mDrawerLayout.openDrawer(GravityCompat.START)
            }
            cn.nr19.mbrowser.R.id.btnSave ->{
                listFileList.refresh()
                saveEditorPage()

            }

        }
    }
    private fun saveEditorPage(){
        // Only the first child is checked, since the file callback keeps at most one editor in the
        // frame; views of other types are not saved.
        if(frameContent.childCount>0){
            val view = frameContent[0]
            when(view){
                is ExtensionStartJsonView ->{
                    view.save()
                }

            }
        }
    }
    companion object{
        fun newPage(url:String):ExtensionsEditPage{
                val page = ExtensionsEditPage()
            val arg = Bundle()
            // The sign argument is UText.Right(url, "?sign=") or an empty string when that returns
            // null, while PAGE_URL keeps the full url.
            arg.putString("sign",UText.Right(url,"?sign=") ?: "")
            page.PAGE_URL = url
            page.arguments = arg
            return page
        }

    }
}
