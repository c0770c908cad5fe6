/*
 * Maps the three request modes between Int codes and display names, and unknown names or codes
 * fall back to Jsoup.
 */
package cn.wellalix.utils.net.netbug

object NetbugMode {
    const val jsoup = 0
    const val okhttp = 1
    const val web = 2

    @JvmStatic
    val modes get() = arrayOf("Jsoup","OkHttp","Web")
    fun valueOf(value:String):Int{
        return when(value.uppercase()){
            "JSOUP" -> jsoup
            "OKHTTP" -> okhttp
            "WEB" -> web
            else -> jsoup
        }
    }
    fun valueOf(type:Int):String{
        return when(type){
            jsoup -> "Jsoup"
            okhttp -> "OkHttp"
            web -> "Web"
            else -> "Jsoup"
        }
    }
}
