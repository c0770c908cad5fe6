package base.app.video.parser.item

/**
 * 播放页的解析设置（VideoPlayerView.configs）。
 * directPlay：不经解析网页，直接播放地址；putJs：注入解析网页的脚本；
 * eqVideoUrlRegex：识别视频地址的正则；headers：请求头，每行一个 "键:值"。
 */
class PlayerConfigs(
    var directPlay: Boolean = false,
    var putJs: String = "",
    var eqVideoUrlRegex: String = "",
    var headers: String = ""
)
