/*
 * Lists stored extensions in a two-column grid and routes actions on them. Each onResume clears
 * the list and refills it on App.thread with the id, name and sign of every ExtensionsSql row, in
 * ascending position order. The sign goes into each item's t field, and an empty name is replaced
 * by a placeholder string. Tapping a card opens the editing url with that sign. A long press or a
 * child click opens a menu offering edit, sort, clone, write-file and delete. Typing in the search
 * box filters the list on each change, and the more button offers a create entry that opens the
 * editor with no sign.
 */
package cn.wellalix.page.extensions_fq

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.ExtensionsSql
import cn.wellalix.page.Page
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.nr19.u.utils.J
import cn.nr19.u.utils.UFile
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.i.IListView

import com.chad.library.adapter.base.BaseQuickAdapter

import org.litepal.LitePal

class ExtensionsPage:Page() {
    @BindView(cn.nr19.mbrowser.R.id.editRetrieval) lateinit var editRetrieval: EditText
    @BindView(cn.nr19.mbrowser.R.id.listData) lateinit var listData: IListView
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View{
        val v = inflater.inflate(R.layout.page_extensions,null)
        ButterKnife.bind(this,v)
        listData.columnCount = 2
        listData.inin(R.layout.item_card_block)
        listData.setIsAutoHideView(false)
        //点击
        listData.nAdapter?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, i: Int) {
                // The item's t holds the sign, which the editing page reads back from the url.
                Manager.loadUrl("m:extensions-editing?sign=${listData.get(i)!!.t}")
            }
        }
        //长按
        listData.nAdapter?.setOnItemLongClickListener { adapter, view, i ->
            onLongItem(listData.nDownX,UView.getY(view).toFloat(),i)
            // Returning true marks the long press as handled.
            true
        }
        listData.nAdapter?.setOnItemChildClickListener { adapter, view, i ->
            onLongItem(UView.getX(view).toFloat(),UView.getY(view).toFloat(),i)
        }
        //搜索文字更改监听
        editRetrieval.addTextChangedListener(object:TextWatcher{
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Filtering runs on every text change; the clear button sets empty text, which
                // also lands here with "".
                listData.search(s.toString())
            }

        })
        return v
    }
    @OnClick(R.id.btnClearRetrieval,cn.nr19.mbrowser.R.id.btnMore,R.id.btnBack)
    fun onClick(v:View){
        when(v.id){
            R.id.btnBack -> Manager.goBack()
            R.id.btnClearRetrieval ->{
                editRetrieval.setText("")
            }
            cn.nr19.mbrowser.R.id.btnMore ->{
                // Only index 0 (create) acts, opening the editor without a sign so that a fresh
                // extension is made; the import entry has no action here.
                DiaUtils.redio_mini(UView.getX(v),UView.getY(v),{ if (it == 0) Manager.loadUrl("m:extensions-editing") },
                    getString(R.string.create)
                    ,getString(R.string.nameImport)
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        App.thread {
            // Clearing first stops rows from piling up each time the page resumes.
            listData.clear()
            val d = LitePal.select("id","name","sign").order("position asc").find(
                ExtensionsSql::class.java)
            d.forEach {
                val item = IListItem(it.id,it.name)
                item.t = it.sign
                // A name that J.empty2 rejects is shown with the noname string instead.
                item.name = it.name;if(J.empty2(item.name)) item.name = getString(R.string.noname)
                item.setMsg("..")
                // The row id is kept on the item because delete removes the database row by it.
                item.id = it.id
                listData.add(item)

            }
        }
    }
    fun onLongItem(x:Float,y:Float,position:Int){
        val item: IListItem
        // Returns without showing a menu when the position has no item.
        item = listData.get(position)?:return


        // The callback matches on the chosen label text, so each case must equal one of the
        // strings passed below; clone and write-file do nothing.
        DiaUtils.redio_mini2(x,y,{_,name  ->
            when(name){
                App.getString(R.string.edit)->{
                    Manager.loadUrl("m:extensions-editing?sign=${item.t}")
                }
                App.getString(R.string.sort)->{
                    Manager.loadUrl("m:sort/extensions")
                }
                App.getString(R.string.clone)->{

                }
                App.getString(R.string.writeFile)->{

                }
                App.getString(R.string.delete)->{
                    // On confirm (it == 0), the path under AppInfo.extensionsPath named by the
                    // sign, the row with the item's id and the list entry at position are all
                    // removed.
                    DiaUtils.text2(App.getString(R.string.tips_delete)){
                        if(it ==0){
                            UFile.del(AppInfo.extensionsPath+item.t)
                            LitePal.delete(ExtensionsSql::class.java,item.id.toLong())
                            listData.delItem(position)

                        }
                    }
                }
            }

        },App.getString(R.string.edit)
            ,App.getString(R.string.sort)
            ,App.getString(R.string.clone)
            ,App.getString(R.string.writeFile)
            ,App.getString(R.string.delete)
        )
    }
}
