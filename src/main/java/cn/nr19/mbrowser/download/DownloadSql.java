package cn.nr19.mbrowser.download;

import java.util.List;

import org.litepal.crud.LitePalSupport;

/**
 * One row per download. id is the key for nTaskList lookups and the m3u8 task name.
 */
public class DownloadSql extends LitePalSupport {
    public int id;//下载ID
    public int state;//下载任务状态
    public long cur;//当前
    public long total;//总大小
    public String url;//完整的URL
    public String name;//文件名
    public String parentPath;//父目录
    public String ext;//文件扩展名
    public String mimetype;//文件类型
    public String head;//请求头
    public String errmsg;//错误信息
    public boolean m3u8;//是否为M3U8视频
    public List<String> urls;
}
