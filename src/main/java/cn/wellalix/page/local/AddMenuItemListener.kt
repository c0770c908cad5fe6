/*
 * Carries out the add menu choice picked by index: 0 creates a category, 1 adds a bookmark, 2
 * imports, 3 exports as HTML, and any other index does nothing. The two creating branches reload
 * the page's list so the new entry shows up.
 */
package cn.wellalix.page.local

import cn.wellalix.config.App
import cn.wellalix.config.sql.Bookmark
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.RecordUtils
import cn.nr19.mbrowser.R

/**
 * +按钮点击事件
 */

class AddMenuItemListener(private val menu:AddMenuClickListener): Function1<Int, Unit> {

    override fun invoke(p1: Int) {
        when(p1){
            //新分类
            0->{
                // An empty name only shows a tip; otherwise the category is saved as a Bookmark
                // row with type 15 under the catalog the menu was opened for.
                DiaUtils.input(
                    App.getString(R.string.addsort),
                    "name"
                ){ title,_->
                    if(title.isEmpty()){
                        App.showTip(App.getString(R.string.tips_nameNoNull))
                    }else{
                        Bookmark().apply {
                            type = 15
                            catalog = menu.catalogId
                            name = title
                            save()
                        }
                        menu.lpage.mBookList?.onReload()
                    }
                }
            }
            //添加记录
            1->{
                // Empty title and address are passed, and the callback's flag reports whether the
                // bookmark was added.
                RecordUtils.addWebBookmark("", "", event = {
                    if(it){
                        menu.lpage.mBookList?.onReload()
                    }else{
                        // 添加失败
                        App.showTip(App.getString(R.string.tips_error))
                    }
                })
            }
            //导入书签
            2->{
                menu.lpage.mBookList?.导入文件()
            }
            //导出书签
            3->{
                menu.lpage.mBookList?.echoHtml()
            }
        }
    }
}
