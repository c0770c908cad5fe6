/*
 * Holds the app's storage paths as public strings, each built from sdcard through appDir or
 * outPath when the object is constructed. Field initializers run only once, so after sdcard is
 * changed the caller must invoke inin(). inin() rebuilds every derived path in dependency order.
 */
package cn.nr19.mbrowser.app.data;

/*

   应用配置参数

*/
public class AppConfig {

    public String sdcard = "sdcard";

    /*
         APP目录
         用以保存各类文件,如导出文件等内容 [sdcard/M浏览器/]
    */
    public String appDir = sdcard+"/M浏览器";

    /*
        应用数据路径
        保存数据文件 [sdcard/M浏览器/data/]
    */
    public String dataPath;

    // 本地文件保存目录
    public String LocalDir_SaveFile = appDir + "/file/";

    public String backupsPath = appDir + "/back-ups/";
    public String tmpPath = appDir + "/tmp/";
    // 默认下载路径
    public String downPath = appDir + "/下载";
    // 数据导出
    public String outPath = appDir + "/导出文件";
    // 快速菜单导出
    public String QucikOutPath = outPath + "/快捷菜单qt/";
    // 导出轻站
    public String outQzPath = outPath + "/轻站qz/";
    // 快搜快照
    public String msouPage = outPath + "/快搜msou/";
    // 小虫快照
    public String e3Page = outPath + "/小虫m2/";
    // 配置文件 (dataPath 在 inin() 之前为 null)
    public String mappPath = dataPath + "/mapp/";
    // 插件路径
    public String pluginDir = appDir + "/脚本/";

    /**
     * appDir is reassigned before anything built on it, and outPath before its four export
     * subfolders; with the default sdcard "sdcard", dataPath becomes "sdcard/M浏览器/data" and
     * mappPath "sdcard/M浏览器/data/mapp/".
     */
    public void inin(){
        appDir = sdcard + "/M浏览器";
        dataPath = appDir+"/data";
        mappPath = dataPath+"/mapp/";
        backupsPath = appDir+"/back-ups/";
        tmpPath = appDir+"/tmp/";
        LocalDir_SaveFile = appDir + "/file/";
        downPath = appDir+"/下载";
        outPath = appDir+"/导出文件";
        outQzPath = outPath+"/轻站qz/";
        QucikOutPath = outPath+"/快捷菜单qt/";
        msouPage = outPath+"/快搜msou/";
        e3Page = outPath+"/小虫m2/";
        pluginDir = appDir+"/脚本/";
    }



}
