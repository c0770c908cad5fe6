/*
 * Carries out the option chosen from an editor item's option box, selected by index 0 to 3. Adding
 * a child, adding a group, resetting to default data and editing source in another activity all
 * replace or extend item's children. Each path ends by collapsing the row if it is open and
 * toggling it again, so the editor redraws the new children.
 */
package cn.wellalix.exten.qm3.view

import android.content.Intent

import cn.wellalix.activity.CssToolsActivity
import cn.wellalix.config.App
import cn.wellalix.config.item.DataItem
import cn.wellalix.exten.qm3.EvUtilH
import cn.wellalix.utils.DiaUtils

import app.ui.StringUtils as StrUtils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

//选项框
//index:选项框index顺位，分别是：
//0：添加子项目
//1：添加组数据
//2：重置
//3：源码编辑
class EonEditerOptionListener(val editer: EonEditer, val item: EonEditerItem, val position: Int, val prItem: EonEditerItem) : Function1<Int,Unit> {

    override fun invoke(index: Int) {
        when (index) {
            //添加子项目
            0 -> run {
                editer.selectItem(item.level + 1) {
                    item.addChild(it)
                    //同步更新编辑器状态
                    if (item.isOpen()) editer.toggleItem(position);
                    // Toggling after a forced close always leaves the row open with its current
                    // children.
                    editer.toggleItem(position);
                }
            }

            //添加组子项目
            1 -> run {
                editer.selectGroup(item.level + 1) {
                    item.addChild(it)
                    //同步更新编辑器状态
                    if (item.isOpen()) editer.toggleItem(position);
                    editer.toggleItem(position);

                }
            }
            //重置
            2 -> run {
                DiaUtils.text("重置将删除已配置的数据内容，是否重置") {
                    // Choice 0 confirms the reset. The replacement children come from the "数据"
                    // child of a fresh item built from prItem's name and level, and nothing
                    // changes if there is no such child.
                    if(it == 0){
                        var nit = EvUtilH.createViewItem(prItem.name,prItem.level)?.let { viewItem ->
                            if (viewItem.child != null) viewItem.childList.find { it.name == "数据" } else null
                        }
                        if(nit == null) return@text;
                        item.child = nit.childList
                        //同步更新编辑器状态
                        if (item.isOpen()) editer.toggleItem(position)
                        editer.toggleItem(position);
                    }
                }
            }
            //源码编辑渠道
            3 -> run {
                App.withActivity {
                    var url = "";
                    //先判断是否有源
                    if(item.childList.size > 0 && item.childList[0].name == "源") {
                        // A first child named "源" supplies the url from the text between 地址=" and
                        // the next quote.
                        val res = StrUtils.substringBetween(item.childList[0].value, "地址=\"", "\"");
                        if (res != null)
                            url = res;
                    }
                    //跳转源码编辑界面
                    it.startActivityForResult(Intent(it, CssToolsActivity::class.java).apply {
                        val listViewItem = editer.flattenItems(item, 0)
                        if(url.length>0) {
                            // When a url was found, the first flattened entry is dropped and the
                            // url is passed separately.
                            listViewItem.removeAt(0)
                            putExtra("url", url)
                        }
                        putExtra("data", Gson().toJson(listViewItem))
                    }, 14)
                    it.activityResultListener = { requestCode, resultCode, data ->
                        if(resultCode == 14 && data != null){
                            var json = data.getStringExtra("data")?:"";
                            var ndatas = Gson().fromJson<List<DataItem>>(json, object : TypeToken<List<DataItem>>() {}.type);
                            var oldItems = item.childList;
                            editer.mergeValues(oldItems,editer.buildItems(0,ndatas));
                            item.child = oldItems;
                            //同步更新编辑器状态
                            if (item.isOpen()) editer.toggleItem(position)
                            editer.toggleItem(position);
                        }
                    }
                }
            }
        }
    }

}
