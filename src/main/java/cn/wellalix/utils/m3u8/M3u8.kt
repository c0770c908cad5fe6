package cn.wellalix.utils.m3u8

/**
 * A parsed media playlist: its address and its segments in playlist order.
 */
class M3u8 {
    var url: String = ""
    val tsList: ArrayList<M3u8ts> = ArrayList()

    fun addTs(ts: M3u8ts) {
        tsList.add(ts)
    }
}
