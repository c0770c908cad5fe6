/*
 * Exports the app's light-site records, type 2 and 3 search engines, BfnSql records and bookmarks
 * into one .mbackups zip, and restores such an archive downloaded from the backup server. For
 * export, all() calls qz, engine, xc and bookmark on one folder. Each of the first three writes
 * every record as Gson JSON in a file named by its MD5, adds an info.text index from
 * getOutFileInfo, and zips that folder into one inner archive. Restore unzips the outer archive
 * and lets Unpacking walk each inner archive's index. Every entry is then installed with
 * InstallMode.替换.
 */
package cn.nr19.browser.core.backups;

import android.Manifest;

import cn.m.cn.CnFile;
import cn.m.cn.Fun;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.util.ZipUtils;
import cn.nr19.browser.util.download.DownloadUtil;
import cn.nr19.browser.widget.cn.Pw;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.app.core.event.OnBooleanEvent;
import cn.nr19.mbrowser.app.server.NrUtils;
import cn.nr19.mbrowser.fun.bnr.BugUtils;
import cn.nr19.mbrowser.fun.qz.core.QItem;
import cn.nr19.mbrowser.fun.qz.core.QUtils;
import cn.nr19.mbrowser.or.list.install.InstallMode;
import cn.nr19.mbrowser.sql.BfnSql;
import cn.nr19.mbrowser.sql.EngineSql;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.mbrowser.ui.diapage.record.BookmarkUtils;
import cn.nr19.mbrowser.ui.main.search.engine.EngineUtils;
import cn.nr19.u.utils.J;

import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.LitePal;

/** 备份功能 */
public class BackupsUtils {

    /**
     * 备份全部
     * @param path
     */
    public static String all(String path) {
        // The category methods append their names straight onto path, so the trailing slash must
        // be added first.
        path = path +"/";
        qz(path);
        engine(path);
        xc(path);
        bookmark(path);

        try {
            // Strips that slash again and adds the extension, so the archive sits beside the
            // folder: "/sd/bak" becomes "/sd/bak.mbackups". The folder is only deleted after
            // zipping succeeds; on failure it stays and null is returned.
            String to = path.substring(0,path.length()-1)+".mbackups";
            ZipUtils.ZipFolder(path,to);
            CnFile.del(path);
            return to;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 备份轻站
     * 每个轻站以其 md5 为文件名写出，连同 info.text 一起打包为 qzs
     */
    public static String qz(String path) {

        String tmp = path + "qingzhans";

        List<QSql> list = LitePal.findAll(QSql.class);
        QItem q;
        String word;
        Map<String , String> map = new HashMap<>();
        for(QSql qSql : list) {
            q = QUtils.tQSql2QItem(qSql);
            word = new Gson().toJson(q);
            // Naming the file by the MD5 of its JSON means two records with identical JSON write
            // the same file and share one map entry.
            String md5 = Fun.getMD5(word);

            if(J.empty(md5))
                continue;

            CnFile.outTextFile(
                    tmp ,
                    md5 ,
                    word
            );
            map.put( md5 , q.name );
        }
        // The index is written after the loop, so #SIZE equals the number of distinct files
        // written.
        String info = getOutFileInfo("轻站", map);
        CnFile.outTextFile(tmp,"info.text",info);

        try {
            // The inner archive lands next to the other categories as "qzs", and deleting the
            // loose folder leaves only that zip in the outer folder. The returned relative name is
            // null when zipping fails.
            ZipUtils.ZipFolder(tmp,path + "qzs" );
            CnFile.del(tmp);
            return "qzs";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same scheme as qz, limited to engine rows whose type is 2 or 3, packed into the inner
     * archive "engs".
     */
    public static String engine(String path) {
        String tmp = path + "s-eng";

        List<EngineSql> list = LitePal
                .where("type=? or type=?",
                        Integer.toString(2),
                        Integer.toString(3)
                )
                .find(EngineSql.class);
        Map<String , String> map = new HashMap<>();
        for(EngineSql engineSql : list) {
            String word = new Gson().toJson(engineSql);
            String md5 = Fun.getMD5(word);
            if(J.empty(md5))
                continue;
            CnFile.outTextFile(
                    tmp ,
                    md5 ,
                    word
            );
            map.put( md5 , engineSql.name );
        }
        String info = getOutFileInfo("搜索引擎(网页与快搜)", map);
        CnFile.outTextFile(tmp,"info.text",info);

        try {
            ZipUtils.ZipFolder(tmp,path + "engs" );
            CnFile.del(tmp);
            return "engs";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 备份小虫技能
     */
    public static String xc(String path) {
        // Same scheme for every BfnSql row, packed as "nrbugs"; the map value comes from
        // getName().
        String tmp = path + "nrbug";
        List<BfnSql> list = LitePal
                .findAll(BfnSql.class);
        Map<String , String> map = new HashMap<>();
        for(BfnSql bfnSql : list) {
            String word = new Gson().toJson(bfnSql);
            String md5 = Fun.getMD5(word);
            if(J.empty(md5))
                continue;
            CnFile.outTextFile(
                    tmp ,
                    md5 ,
                    word
            );

            map.put( md5 , bfnSql.getName() );
        }
        String info = getOutFileInfo("小虫技能", map);
        CnFile.outTextFile(tmp,"info.text",info);

        try {
            ZipUtils.ZipFolder(tmp,path + "nrbugs" );
            CnFile.del(tmp);
            return "nrbugs";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Bookmarks are written as one unzipped text file from BookmarkUtils.getBookHtmlWord.
     * installBackups reads it back under the same name "bookmark".
     */
    public static String bookmark(String path) {
        CnFile.outTextFile(
                path ,
                "bookmark",
                BookmarkUtils.getBookHtmlWord()
        );
        return "bookmark";
    }

    /**
     * 返回备份的信息
     * #TYPE:轻站
     * #TIME:3333
     * #SIZE:55
     *
     * md5:名称
     */
    private static String getOutFileInfo(String type , Map<String , String> map) {
        // Builds three # header lines, a blank gap and one "md5:name" line per entry. Unpacking
        // skips the # lines and lines shorter than 35 characters. HashMap leaves the entry order
        // unspecified.
        StringBuilder builder = new StringBuilder();
        builder.append("#TYPE:"+type+"\n");
        builder.append("#TIME:"+System.currentTimeMillis()+"\n");
        builder.append("#SIZE:"+map.keySet().size()+"\n");
        builder.append("\n\n");
        for(String key : map.keySet()) {
            builder.append(key+":"+ map.get(key) +"\n");
        }
        return builder.toString();
    }

    /**
     * 初始化 mbackups文件
     * @param path
     */
    public static void ininMBackups(String path) {
        if(!CnFile.has(path))
            return;

        // Unzips into a fresh timestamped folder under the temp path. A failed unzip is only
        // printed, and the folder name is not returned.
        String outDir = MyApp.config.tmpPath+"mbackups_"+ System.currentTimeMillis();

        try {
            ZipUtils.UnZipFolder(path,outDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化 qzs文件
     * @param path
     */
    public static void ininQZS(String path) {
        if(!CnFile.has(path))
            return;

        String outDir = MyApp.config.tmpPath +"qzs_"+ System.currentTimeMillis();

        try {
            ZipUtils.UnZipFolder(path,outDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载备份文件，并且安装
     * @param token
     * @param id
     */
    public static void installBackups(String token, int id , OnBooleanEvent Listener) {
        // Asks for storage write permission first. If it is refused, a message is shown and
        // Listener is never called.
        Pw.get(b -> {
            if(!b){
                M.echo("需要文件读写权限！");
                return;
            }

            new Thread(() -> {
                // The download gets a millisecond timestamp name so that repeated downloads do not
                // collide in the temp folder.
                String fileName = System.currentTimeMillis()+".mbackups";

                CnFile.del(fileName);

                String url = "http://api.backup-server.example/download?token="+token+"&id="+id;
                new DownloadUtil().download(url, MyApp.config.tmpPath, fileName, new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(File file) {
                        // The downloaded archive is deleted whether or not the install worked, and
                        // then the result is passed on.
                        boolean ok = installBackups(file);
                        CnFile.del(file);
                        Listener.end(ok);
                    }

                    @Override
                    public void onDownloading(int progress) {

                    }

                    @Override
                    public void onDownloadFailed(Exception e) {
                        e.printStackTrace();
                        Listener.end(false);
                    }
                });

            }).start();
        },Manifest.permission.WRITE_EXTERNAL_STORAGE);


    }

    private static boolean installBackups(File file) {

        // Each restore gets its own timestamped folder, which the finally block removes on success
        // and failure alike.
        String path = MyApp.config.tmpPath +System.currentTimeMillis() + "/";
        CnFile.newDir(path);

        try {
            ZipUtils.UnZipFolder(file.getPath(),path);

            // Every category is optional: a backup that lacks one of the inner archives or the
            // bookmark file still installs the rest.
            if(CnFile.has(path+"qzs")) {
                installQzs( path+"qzs" , path );
            }

            if(CnFile.has(path+"nrbugs")) {
                installNrbugs(path+"nrbugs",path);
            }

            if(CnFile.has(path+"engs")) {
                installEngs(path+"engs",path);
            }

            String txt = CnFile.getFile2String(path+"bookmark");
            if(!J.empty(txt)) {
                BookmarkUtils.installBookmark(txt);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Returns false only when an exception reaches this level. Entry failures caught
            // inside installQzs and installEngs still yield true.
            return false;
        } finally {
            CnFile.del(path);
        }
        return true;
    }

    private static void installQzs(String dir , String tPath) {
        // Unpacking extracts into its own subfolder of tPath, and kill removes it once the loop
        // ends.
        Unpacking unpacking = new Unpacking(dir,tPath);

        while (unpacking.next()) {
            // Each entry is caught on its own, so one broken record does not stop the remaining
            // ones.
            try {
                String qs = unpacking.str();
                if(J.empty(qs))
                    continue;
                M.log("install",qs);
                QUtils.install(qs, InstallMode.替换);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        unpacking.kill();
    }

    private static void installNrbugs(String dir , String tPath) {
        Unpacking unpacking = new Unpacking(dir,tPath);

        // Entries here are not caught one by one. An exception from BugUtils.install ends the loop
        // and makes installBackups return false.
        while (unpacking.next()) {
            String qs = unpacking.str();
            if(J.empty(qs))
                continue;
            BugUtils.install(qs,InstallMode.替换);
        }
        unpacking.kill();
    }

    private static void installEngs(String dir , String tPath) {
        Unpacking unpacking = new Unpacking(dir,tPath);
        while (unpacking.next()) {
            try {
                String qs = unpacking.str();
                if(J.empty(qs))
                    continue;
                EngineUtils.install(qs, InstallMode.替换);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The engine list is refreshed once, after all entries are installed.
        MFn.refreshEngineList();
        unpacking.kill();
    }

    /**
     * 下载轻站，并且安装
     * @param token
     * @param id
     */
    public static void installQz(String token, int id , InstallMode mode ,OnBooleanEvent Listener) {

        // Runs on a new thread and installs the text fetched with the id and token directly, in
        // the given mode. Any exception shows a message and reports false.
        new Thread(() -> {
            String word = NrUtils.get(
                    "http://api.backup-server.example/download" ,
                    "id="+id,
                    "token="+token
            );

            try {
                boolean state = QUtils.install(word,mode);
                Listener.end(state);
            } catch (Exception e) {
                M.echo("读取文件失败");
                Listener.end(false);
            }

        }).start();

    }

    /**
     * 下载搜索引擎，并且安装
     * @param token
     * @param id
     * @param mode
     * @param Listener
     */
    public static void installMsou(String token, int id , InstallMode mode ,OnBooleanEvent Listener) {
        // Same flow as installQz, but the text goes to EngineUtils.installMsouEngine.
        new Thread(() -> {
            String word = NrUtils.get(
                    "http://api.backup-server.example/download" ,
                    "id="+id,
                    "token="+token
            );

            try {
                boolean state = EngineUtils.installMsouEngine(word,mode);
                Listener.end(state);
            } catch (Exception e) {
                M.echo("读取文件失败");
                Listener.end(false);
            }
        }).start();
    }

}
