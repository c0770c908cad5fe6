/*
 * Defines the integer codes for content page types and maps each code to a display label and to
 * the list of editable fields its rule uses. values() rebuilds the code-to-label map on every
 * call, and getList and both valueOf overloads read from that map. getInvar picks a field-template
 * builder for a code. The video and read templates join a list part and a detail part in a fixed
 * order, list part first.
 */
package cn.wellalix.extensions.nrz

import cn.wellalix.config.App
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.list_ed.EdListItem

object NrzType {
    const val list=0 //列表
    const val list_noimg=1 //列表
    const val video=2 //视频播放
    const val read=3 //阅读器
    const val website=4 //单网站
    const val taglist=5 //标签集
    const val text=6 //文本
    const val searchtag=7 //搜索标签



    /**
     * Returns a new HashMap with eight entries on each call, so a caller that changes the result
     * does not affect later calls.
     */
    fun values():Map<Int,String>{
        val ls = HashMap<Int, String>()
        ls.put(list,"单列表")
        ls.put(list_noimg,"单列表无图")
        ls.put(video,"视频")
        ls.put(read,"阅读器")
        ls.put(website,"单网站")
        ls.put(taglist,"标签集")
        ls.put(text,"文本")
        ls.put(searchtag,"搜索标签")

        return ls
    }

    /**
     * Builds one IListItem per code, keeping argument order and duplicates; a code missing from
     * values() gets a null label, because the map lookup returns null.
     */
    fun getList(vararg ins:Int): List<IListItem> {
        val ls = values()
        val r = ArrayList<IListItem>()
        for (i in ins){
            r.add(IListItem(i,ls[i]))
        }
        return r
    }

    /**
     * Website (4) has no branch of its own, so it falls to else like any unknown code; getInvar(4)
     * returns the same five fields as tJichu.
     */
    fun getInvar(type:Int): List<EdListItem> {
        return when(type){
            list->tJichu()
            list_noimg->tJichu2()
            video->tVideos()
            read->tRead()
            taglist->tTaglist()
            searchtag->tSearchTag()
            text->tText()
            else->tJichu()
        }
    }

    /**
     * Returns null for any code outside the eight defined above.
     */
    fun valueOf(type: Int):String?{
        return values()[type]
    }
    /**
     * Scans the labels and returns the key of the first exact match; an unmatched label shows a
     * message and returns 0, the same value as the list code.
     */
    fun valueOf(type: String):Int{
        val ls = values()
        for (t in ls){
            if(t.value==type){
                return t.key
            }
        }
        App.echo("选中类型无效")
        return 0
    }



    /**
     * Plain list template: the "list" item selector comes first, then the per-item fields.
     */
    fun tJichu(): List<EdListItem> {
        val ls = ArrayList<EdListItem>()
        ls.add(EdListItem("list","列表项",5))
        ls.add(EdListItem("name","标题",2))
        ls.add(EdListItem("msg","简介",2))
        ls.add(EdListItem("img","图片",4))
        ls.add(EdListItem("url","地址",3))

        return ls
    }
    /**
     * Same as tJichu without the "img" entry, for lists that have no pictures.
     */
    fun tJichu2(): List<EdListItem> {
        val ls = ArrayList<EdListItem>()
        ls.add(EdListItem("list","列表项",5))
        ls.add(EdListItem("name","标题",2))
        ls.add(EdListItem("msg","简介",2))
        ls.add(EdListItem("url","地址",3))
        return ls
    }

    private fun tTaglist():List<EdListItem>{
        val ls = ArrayList<EdListItem>()
        ls.add(EdListItem("list","列表项",5))
        ls.add(EdListItem("name","标题",2))
        ls.add(EdListItem("url","地址",3))
        return ls
    }
    private fun tSearchTag():List<EdListItem>{
        val ls = ArrayList<EdListItem>()
        ls.add(EdListItem("list","列表项",5))
        ls.add(EdListItem("name","标题",2))
        return ls
    }
    fun tText():List<EdListItem>{
        val ls = ArrayList<EdListItem>()
        ls.add(EdListItem("text","文本",2))
        return ls
    }

    /**
     * Eleven entries: the six list fields from video_list, followed by the five play-source fields
     * from video_fun.
     */
    fun tVideos():List<EdListItem>{
        val ls = ArrayList<EdListItem>()
        ls.addAll(video_list())
        ls.addAll(video_fun())

        return ls
    }
    fun video_list():List<EdListItem>{
        val ls = ArrayList<EdListItem>()
        ls.add(EdListItem("list","列表项",5))
        ls.add(EdListItem("name","标题",2))
        ls.add(EdListItem("msg","简介",2))
        ls.add(EdListItem("img","图片",4))
        ls.add(EdListItem("msg2","评分",2))
        ls.add(EdListItem("url","地址",3))

        return ls
    }
    fun video_fun():List<EdListItem>{
        val ls = ArrayList<EdListItem>()
        ls.add(EdListItem("play_sort","播放源分类",5))
        ls.add(EdListItem("play_sort_name","播放源标题",2))
        ls.add(EdListItem("play_list","播放项",5))
        ls.add(EdListItem("play_name","视频标题",2))
        ls.add(EdListItem("play_url","视频地址",3))

        return ls
    }
    /**
     * Eleven entries: the six catalogue fields from read_list, followed by the five chapter and
     * body fields from read_text.
     */
    fun tRead():List<EdListItem>{
        val ls = ArrayList<EdListItem>()
        ls.addAll(read_list())
        ls.addAll(read_text())

        return ls
    }

    fun read_list():List<EdListItem>{
        val ls = ArrayList<EdListItem>()
        ls.add(EdListItem("list","表项",5))
        ls.add(EdListItem("name","标题",2))
        ls.add(EdListItem("msg","简介",2))
        ls.add(EdListItem("img","图片",4))
        ls.add(EdListItem("url","地址",3))
        ls.add(EdListItem("msg2","作者",2))
        return ls
    }
    fun read_text():List<EdListItem>{
        val ls = ArrayList<EdListItem>()

        ls.add(EdListItem("r_sort_list","章节表项",5))
        ls.add(EdListItem("r_sort_name","章节名称",2))
        ls.add(EdListItem("r_sort_url","章节地址",3))
        ls.add(EdListItem("r_text","正文",1))
        ls.add(EdListItem("r_next","正文下页",3))

        return ls
    }


}
