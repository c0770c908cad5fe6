/*
 * Numeric row types for the list, with a name table that maps a subset of them to display names
 * and back.
 */
package cn.wellalix.extensions.qm.run.qlist

object QListItemType {

    val  NZ = arrayOf("单标签","单图片","左图右文","左图右文H","左文右图","上图下文","上文下图","上图下文2")
    /**
     * Parallel to NZ: the name at index i belongs to the id at index i, e.g. index 3 pairs 左图右文H
     * with 9.
     */
    val  NZS = intArrayOf(8,10,1,9,3,5,6,11)

    /**
     * Types missing from NZS, such as 2, 4, 7, 101 and 102, give an empty name.
     */
    fun getName(typeId:Int):String{
        for((i,id,) in NZS.withIndex()){
            if(id == typeId) return NZ[i]
        }
        return ""
    }

    fun getType(name:String):Int{
        for((i,item,) in NZ.withIndex()){
            if(item == name) return NZS[i]
        }
        // An unknown name falls back to 1, the 左图右文 type.
        return 1
    }

    public const val 左图右文 = 1
    public const val 小左图右文 = 2
    public const val 左文右图 = 3
    public const val 小左文右图 = 4

    public const val 上图下文 = 5
    public const val 上图下文2 = 11
    public const val 上文下图 = 6

    public const val Ev = 7
    public const val 单标签 = 8
    public const val 左图右文H = 9
    public const val 单图片 = 10
    public const val BatchSearchItem = 101
    public const val BatchSearchItemNoPic = 102

}
