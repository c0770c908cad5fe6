/*
 * Int codes for data types, downloaders and web cores, with lookups from a type code to a display
 * name and an icon. Several data-type constants share a value (3, 11, 12, 13 and 14), so these
 * lookups cannot tell them apart.
 */
package cn.wellalix.config.type

import cn.wellalix.R

object DataType {

    //无
    const val none=0
    const val record=1
    const val website=2
    const val ACTIVITY_FILEDW=3
    //书签列表
    const val bookmark=3
    //历史列表
    const val history=4
    //轻站
    const val qz=5
    const val engine=6
    //聚合搜索
    const val mso=7
    //视频
    const val video=8
    //阅读模式
    const val read=9
    const val read2=10
    const val read1=11

    const val ACTIVITY_SCAN=11


    const val ACTIVITY_SORT=12

    const val ACTIVITY_CSSTOOLS=14

    const val menu=14

    const val catalog=15

    /**
     * 批量搜索
     */
    const val batchSearch=16
    const val batchSearch2=17

    const val ACTIVITY_NRZ=13
    const val rss = 13//rss数据类型

    const val bnf =12


    const val `fun`=110
    /**
     * 默认下载器
     */
    const val DOWNLOADER_DEFAULT=0
    /**
     * 系统下载器
     */
    const val DOWNLOADER_SYSTEM=1
    /**
     * idm
     */
    const val DOWNLOADER_IDM=2
    /**
     * adm
     */
    const val DOWNLOADER_ADM=3

    /**
     * 浏览器内核
     */

    const val WEBCORE_WEBVIEW=0
    const val WEBCORE_X5WEBVIEW=1


    
    /**
     * 获取类型与名称
     */
    @JvmStatic
    fun getNames():Map<Int,String>{
        // Builds a new map on every call; only six types have names, so valueOf returns null for
        // the rest.
        val map= hashMapOf<Int,String>()
        map[none]="所有"
        map[website]="网站"
        map[qz]="轻站"
        map[mso]="聚合搜索"
        map[read]="阅读"
        map[video]="视频"
        return map
    }

    /**
     * The result follows the hash map's key order, not the order of ints; unknown codes are
     * skipped, and a repeated code adds its name again.
     */
    @JvmStatic
    fun getNameList(vararg ints: Int):List<String?>{
        val values = getNames()
        val list= arrayListOf<String?>()
        values.keys.forEach {
            val z=it.toInt()
            ints.forEach { t->
                if(z==t){
                    list.add(values[z])
                }
            }
        }
        return list
    }

    /**
     * 根据数据类型转名字
     */
    @JvmStatic
    fun valueOf(type:Int):String?{
        // Scans the keys for type: for example, 7 returns the mso name and 3 returns null.
        val values = getNames()
        values.keys.forEach {
            if(it.toInt()==type){
                return values[it.toInt()]
            }
        }
        return null
    }


    /**
     * 根据数据类型获取图标
     */
    @JvmStatic
    fun getTypeImgResId(type:Int): Int {
        // Unlisted codes fall back to the browser icon; because read1 and ACTIVITY_SCAN both equal
        // 11, code 11 gets the read icon.
        return when(type){
            catalog->{
                R.mipmap.ic_folder
            }
            video->{
                R.mipmap.ic_video
            }
            read, read2, read1->{
                R.mipmap.ic_menu_read
            }
            else->{
                R.mipmap.ic_browser
            }
        }
    }
}
