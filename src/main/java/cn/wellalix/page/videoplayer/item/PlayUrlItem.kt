/*
 * Holds a named play URL with optional request headers; the no-argument form gives an empty name
 * and url.
 */
package cn.wellalix.page.videoplayer.item

class PlayUrlItem(var name: String, var url:String, var headers:Map<String,String>? = null) {
    constructor() : this("", "")
}
