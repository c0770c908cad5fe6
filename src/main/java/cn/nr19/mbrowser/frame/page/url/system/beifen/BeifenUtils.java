/*
 * Backs up and restores browser data as files and ZIP archives. QSql rows and EngineSql rows are
 * written as files into a folder under the given directory, together with an info.ini listing,
 * then zipped to a matching .zip and the folder removed. Bookmarks are written as one HTML file,
 * and the adblock rule and script folders are zipped from their configured paths. resume unpacks
 * one archive into a fresh temp folder, restores each part whose file name matches what the save
 * methods produce, and deletes the temp folder afterwards.
 */
package cn.nr19.mbrowser.frame.page.url.system.beifen;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.core.adg.Adg;
import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.mbrowser.frame.diapage.record.BookmarkUtils;
import cn.nr19.mbrowser.frame.function.msou.core.MSouItem;
import cn.nr19.mbrowser.frame.function.qz.core.QItem;
import cn.nr19.mbrowser.frame.function.qz.core.QUtils;
import cn.nr19.mbrowser.frame.main.search.engine.EngineUtils;
import cn.nr19.browser.util.ZipUtils;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.event.InstallMode;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class BeifenUtils {

    //轻站
    public static boolean saveQz(String dir){

        // The name is appended with no separator, so dir must end with one: "/bak/" gives
        // "/bak/mqz" and the archive "/bak/mqz.zip", the name resume looks for.
        dir+="mqz";

        UFile.newDir(dir);

        List<QSql> list = LitePal.findAll(QSql.class);

        StringBuilder sbInfo = new StringBuilder();

        for(QSql q:list) {

            QItem qItem = QUtils.tQSql2QItem(q);
            // Rows that convert to null are skipped and do not count as a failure.
            if(qItem==null) continue;

            String name = getFileName(dir,qItem.name,"mqz");

            // A failed write returns false at once, before info.ini is written or anything is
            // zipped.
            if(!UFile.outTextFile(new File(name),new Gson().toJson(qItem)))
                return false;

            // One listing line per item, in the form sign--version--name.
            sbInfo.append(qItem.sign);
            sbInfo.append("--");
            sbInfo.append(qItem.version);
            sbInfo.append("--");
            sbInfo.append(qItem.name);
            sbInfo.append("\n");

        }

        UFile.outTextFile(dir,"info.ini",getOutFileInfo("轻站",sbInfo.toString()));

        try {

            ZipUtils.ZipFolder(dir,dir+".zip");

            // The folder is deleted only after ZipFolder returns; if zipping throws, the folder
            // stays and false is returned.
            UFile.del(dir);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    //搜索引擎
    public static boolean saveEngine(String dir){

        dir+="engine";

        UFile.newDir(dir);

        StringBuilder sbInfo = new StringBuilder();

        List<EngineSql> list = LitePal.findAll(EngineSql.class);

        List<String> websiteList = new ArrayList<>();

        for(EngineSql q:list) {

            // Only types 2 and 3 are backed up. Type 2 becomes a "name^=value" string, and type 3
            // writes its raw value to a .msou file.
            if(q.getType()==2) {//网址

                websiteList.add(q.name+"^="+q.getValue());

            }else if(q.getType()==3) {//规则

                String name = getFileName(dir,q.name,"msou");

                UFile.outTextFile(new File(name),q.value);

                sbInfo.append(q.sign);
                sbInfo.append("--");
                sbInfo.append(q.version);
                sbInfo.append("--");
                sbInfo.append(q.name);
                sbInfo.append("\n");

            }
        }

        // website.txt holds the type-2 strings as a JSON array; resumeEngine splits each one back
        // at "^=".
        UFile.outTextFile(new File(dir+"/website.txt"),new Gson().toJson(websiteList));
        UFile.outTextFile(dir,"info.ini",getOutFileInfo("engine",sbInfo.toString()));

        try {

            ZipUtils.ZipFolder(dir,dir+".zip");

            UFile.del(dir);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }


        return true;
    }

    //书签备份
    public static boolean saveBookmark(String dir){

        // Written straight into dir with no folder or zip, and true is returned whatever the write
        // does.
        UFile.outTextFile(dir,"bookmark.html",BookmarkUtils.getBookHtmlWord());
        return true;

    }

    //广告过滤备份
    public static boolean saveAdblock(String dir){

        try {

            String path = AppConfig.adRulePath;

            // A missing rules folder returns false and no archive is made.
            if(!UFile.has(path)) return false;

            // The .madp file is ZIP content; resume unpacks it with UnZipFolder.
            ZipUtils.ZipFolder(path,dir+"adblock.madp");

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;

    }
    //备份脚本
    public static boolean saveScript(String dir){

        try {

            String path = AppConfig.scriptPath;

            if(!UFile.has(path)) return false;

            ZipUtils.ZipFolder(path,dir+"script.zip");

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;

    }

    /**
     * Returns dir/name.ext if free, else the first free dir/name_i.ext counting from 1. If "a.mqz"
     * and "a_1.mqz" exist, the result is "a_2.mqz".
     */
    private static String getFileName(String dir,String name,String ext){

        int i;

        String fn = dir+"/"+name+"."+ext;

        if(!UFile.has(fn)) return fn;

        i=1;

        while(true) {

            fn = dir+"/"+name+"_"+i+"."+ext;

            if(!UFile.has(fn)) break;

            i++;

        }

        return fn;

    }

    /**
     * Header lines "#TYPE:" and "#TIME:" (epoch milliseconds), then the item lines; resume in this
     * class never reads this file.
     */
    private static String getOutFileInfo(String type, String list){

        return "#TYPE:"+type
                +"\n#TIME:"+System.currentTimeMillis()
                +"\n"+list;

    }

    public static void resume(String infile) {

        // A timestamped folder keeps each restore apart, and the trailing slash lets part names be
        // appended directly.
        String tmp = AppConfig.tmpPath + "/" + System.currentTimeMillis()+"/";

        UFile.newDir(tmp);

        try {

            ZipUtils.UnZipFolder(infile, tmp);

            // Each part is restored only if its file is in the archive, so an archive with only
            // some parts still restores those.
            if (UFile.has(tmp + "mqz.zip"))
                resumeQz(tmp, tmp + "mqz.zip");

            if (UFile.has(tmp + "engine.zip"))
                resumeEngine(tmp, tmp + "engine.zip");

            if (UFile.has(tmp + "script.zip"))
                resumeScript(tmp, tmp + "script.zip");

            if (UFile.has(tmp + "adblock.madp"))
                resumeAdblock(tmp, tmp + "adblock.madp");

            if (UFile.has(tmp + "bookmark.html"))
                BookmarkUtils.installBookmark(UFile.getFile2String(tmp + "bookmark.html"));

        } catch (Exception e) {
            e.printStackTrace();
            App.echo2("解析数据包失败\n\n"+e.toString());
        } finally {
            // The temp folder is removed on success and on failure alike.
            UFile.del(tmp);
        }


    }

    private static void resumeQz(String tmp,String path){

        String dir = tmp+"mqz";

        try {

            ZipUtils.UnZipFolder(path, dir);

            File[] fs = new File(dir).listFiles();

            // listFiles gives null when dir is not a readable directory.
            if (fs == null) return;

            for (File f : fs) {

                if (J.eq("mqz", UUrl.getFileExt(f.toString()))) {
                    // Only .mqz files are installed, so info.ini is skipped.
                    QUtils.install(UFile.getFile2String(f), InstallMode.替换);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            App.echo2("解析数据包失败\n\n"+e.toString());
        }

    }

    private static void resumeEngine(String tmp, String path) {

        String dir = tmp + "engine/";

        try {

            ZipUtils.UnZipFolder(path, dir);

            // An entry is skipped if its name or value is empty or an EngineSql row with the same
            // value exists, so repeated restores add no duplicates.
            if(UFile.has(dir+"website.txt")) {
                List<String> list = new Gson().fromJson(UFile.getFile2String(dir + "website.txt"), new TypeToken<List<String>>() {}.getType());
                if (list != null) {
                    for (String str : list) {
                        String name = UText.Left(str,"^=");
                        String value = UText.Right(str,"^=");
                        if(J.empty(name) || J.empty(value)) continue;
                        EngineSql old = LitePal.where("value=?",value).findFirst(EngineSql.class);
                        if(old!=null) continue;
                        EngineSql engineSql = new EngineSql();
                        engineSql.setType(2);
                        engineSql.setName(name);
                        engineSql.setValue(value);
                        engineSql.save();
                    }
                }
            }

            File[] fs = new File(dir).listFiles();

            if (fs == null) return;

            for (File f : fs) {

                if (J.eq("msou", UUrl.getFileExt(f.toString()))) {

                    // Each file is parsed in its own try, so one unreadable .msou file does not
                    // stop the rest.
                    try {
                        MSouItem msItem = new Gson().fromJson(UFile.getFile2String(f), MSouItem.class);
                        EngineUtils.install(msItem, InstallMode.替换);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            // The list reload is posted through the app handler once all entries are installed.
            App.getHandler().post(Manager::reloadSearchEngineList);

        } catch (Exception e) {
            e.printStackTrace();
            App.echo2("解析数据包失败\n\n"+e.toString());
        }

    }

    private static void resumeScript(String tmp, String path) {

        try {

            // The archive is unpacked straight into scriptPath on top of whatever is there.
            ZipUtils.UnZipFolder(path, AppConfig.scriptPath);

        } catch (Exception e) {
            e.printStackTrace();
            App.echo2("解析数据包失败\n\n"+e.toString());
        }

    }

    private static void resumeAdblock(String tmp, String path) {

        try {

            ZipUtils.UnZipFolder(path,AppConfig.adRulePath);

            // Adg.inin runs only after the rules have been unpacked into adRulePath.
            Adg.inin();

        } catch (Exception e) {
            e.printStackTrace();
            App.echo2("解析数据包失败\n\n"+e.toString());
        }

    }

}
