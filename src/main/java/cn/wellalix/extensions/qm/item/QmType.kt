/*
 * Defines the integer module type ids and the picker lists that pair each id with a display name
 * and description. getMouList is the full catalogue, and both valueOf overloads search it
 * linearly, so conversion between ids and names depends only on its entries. The smaller
 * get...Modu lists and the IntArray groups are separate literal copies, so a new type must be
 * added to each by hand.
 */
package cn.wellalix.extensions.qm.item

import cn.nr19.u.view.list.i.IListItem

object QmType {
    const val LIST = 1
    const val TLIST = 2
    const val WEB = 4
    const val SLIST = 5
    const val TEXT = 7
    const val TABPANEL = 8
    const val E2FALL = 9
    const val E2Screen = 10
    const val E2AList = 15
    const val E2Ev = 19
    const val E2EvList = 20
    const val READ2 = 13
    const val PLAYER2 = 22
    const val VERTICAL = 23
    const val SLIST2 = 24
    const val NovelRead = 25
    const val READ3 = 28
    const val TREAD = 29
    const val ComicRead = 30
    const val FLOATPLAYER = 31
    const val HtmlRead = 32

    /**
     * Ids 0, 1 and 2 here are category indexes rather than QmType constants, although 1 and 2
     * equal LIST and TLIST.
     */
    fun getModu(): List<IListItem> {
        val base = arrayListOf<IListItem>()
        base.add(IListItem(0,"布局模块" , "美化布局"))
        base.add(IListItem(1,"列表模块" , "..."))
        base.add(IListItem(2,"功能模块" , "实现轻站功能"))
        return base
    }

    fun getPanelModu():List<IListItem>{
        val base = arrayListOf<IListItem>()
        base.add(IListItem(TABPANEL,"TAB面板","多标签方式展示多个模块"))
        base.add(IListItem(VERTICAL,"垂直面板","将多个模块一页垂直展示"))
        return base
    }

    fun getListModu():List<IListItem>{
        val base = arrayListOf<IListItem>()
        base.add(IListItem(LIST,"普通列表","筛选和分页条可选择使用"))
        base.add(IListItem(TLIST,"流标签","文本标签瀑布流"))
        base.add(IListItem(SLIST,"标签集","将列表以块状展示"))
        base.add(IListItem(SLIST2,"标签集2","多个流标签"))
        return base
    }

    fun getFunModu():List<IListItem>{
        val base = arrayListOf<IListItem>()
        base.add(IListItem(PLAYER2,"播放器","视频播放器，固定样式"))
        base.add(IListItem(HtmlRead,"H5富文本","HTML富文本，利用HTML代码实现自定义页面"))
        return base
    }


    fun getEvModu():List<IListItem>{
        val base = arrayListOf<IListItem>()
        base.add(IListItem(E2Ev,"Ev","自定义视图"))
        return base
    }

    //嵌套面板
    fun getAllFrameMouType():IntArray{
        return intArrayOf(VERTICAL, TABPANEL)
    }

    //所有列表
    fun getAllListMouType():IntArray{
        return intArrayOf(LIST, TLIST,SLIST,SLIST2)
    }

    /**
     * Union of getAllListMouType and getAllFrameMouType, in that order; change it whenever either
     * of them changes.
     */
    fun getAllNestMou():IntArray{
        return intArrayOf(LIST, TLIST,SLIST,SLIST2, VERTICAL, TABPANEL)
    }

    /**
     * Builds a new list on every call, so each valueOf lookup allocates it again; order matters
     * because both lookups return the first match.
     */
    fun getMouList(): List<IListItem> {
        val base = arrayListOf<IListItem>()
        base.add(IListItem(TABPANEL,"TAB面板","多标签方式展示多个模块"))
        base.add(IListItem(VERTICAL,"垂直面板","将多个模块一页垂直展示"))
        base.add(IListItem(LIST,"普通列表","筛选和分页条可选择使用"))
        base.add(IListItem(E2FALL,"综合列表","将多个普通列表数据合并展示"))
        base.add(IListItem(E2AList,"高级列表","综合批量查询 + 本地筛选"))
        base.add(IListItem(TLIST,"流标签","文本标签瀑布流"))
        base.add(IListItem(SLIST,"标签集","相当于自定义列表"))
        base.add(IListItem(SLIST2,"标签集2","多个流标签"))
        base.add(IListItem(PLAYER2,"播放器","视频播放器，固定样式"))
        base.add(IListItem(HtmlRead,"H5富文本","HTML富文本，利用HTML代码实现自定义页面"))
        base.add(IListItem())
        base.add(IListItem(WEB,"浏览框","网页浏览框"))
        base.add(IListItem(TEXT,"文本框","文本展示框，支持常用HTML1代码"))
        base.add(IListItem(READ2,"旧图文阅读","图文阅读，支持漫画"))
        base.add(IListItem(NovelRead,"小说","纯小说阅读器，替代旧阅读器"))
        // Uses its own READ3 id, so lookups by id and name reach this entry separately from "小说".
        base.add(IListItem(READ3,"小说②","阅读器①基础上增加信息接口"))
        base.add(IListItem(TREAD,"轻图文","简易图文"))
        base.add(IListItem(ComicRead,"漫画","漫画图源阅读器"))
        base.add(IListItem(E2Ev,"Ev","自定义视图"))
        base.add(IListItem(E2EvList,"Ev列表","基于自定义视图生成的列表"))
        return base
    }

    /**
     * Matches the display name exactly; an unknown name returns 0, which no constant here uses.
     * Example: "流标签" gives TLIST, 2.
     */
    fun valueOf(name:String):Int{
        getMouList().forEach {
            if (it.name.equals(name)){
                return it.id
            }
        }
        return 0
    }

    /**
     * Returns the first matching entry's name. Unknown ids fall back to "普通列表".
     */
    fun valueOf(s: Int):String {

        getMouList().forEach {
            if (it.id == s){
                return it.name?:""
            }
        }

        // Example: valueOf(3) finds no entry and returns this name, even though LIST's id is 1.
        return "普通列表"
    }
}
