package cn.wellalix.utils.net.netbug

import java.io.Serializable

/**
 * 网络访问数据
 */
class NetItem : Serializable {

    var url: String? = null                 //地址
    var post: String? = null                //网络数据
    var ua: String? = null                  //User-Agent
    var cookie: String? = null              //cookie
    var head: String? = null                //自定义消息头
    var heads: Map<String, String>? = null
    var code: String? = null                //编码

    var pn_start = 0                        //分页参数开始值
    var pn_raise = 0                        //分页参数增进值
    var pn_max = 0                          //分页最大值，0 为不限

    var mode = 0                            //访问模式，见 NetbugMode

}
