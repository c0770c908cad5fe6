/*
 * Restores a full backup archive by unzipping it into a timestamped temporary folder. Each known
 * inner file is then handed to its own restorer: injections, search engines, scripts, ad rules and
 * bookmarks. The temporary folder is deleted in the finally block whether or not a step fails. The
 * four private restorers catch their own errors and show a dialog, so one broken part does not
 * stop the parts after it.
 */
package cn.nr19.mbrowser.view.main.pageview.url.system.beifen;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.adg.Adg;
import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.utils.qm.QmUtils;
import cn.nr19.mbrowser.view.diapage.record.BookmarkUtils;
import cn.nr19.mbrowser.view.main.pageview.msou.core.MSouItem;
import cn.nr19.mbrowser.view.main.pageview.msou.core.MSouUtils;
import cn.nr19.browser.util.ZipUtils;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.event.InstallMode;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;

import org.litepal.LitePal;

public class BeifenRecovery {

    public static void resume(String path){
        // The millisecond timestamp keeps this run's folder apart from others under the temporary
        // path. Parts are restored in the fixed order below, and each only when its file is
        // present.
        String tmp = AppConfig.tmpPath+"/"+System.currentTimeMillis()+"/";
        UFile.newDir(tmp);
        try {
            ZipUtils.UnZipFolder(path,tmp);
            if(UFile.has(tmp+"mqz.zip")){
                resumeQz(tmp,tmp+"mqz.zip");
            }
            if(UFile.has(tmp+"engine.zip")){
                resumeEngine(tmp,tmp+"engine.zip");
            }
            if(UFile.has(tmp+"script.zip")){
                resumeScript(tmp,tmp+"script.zip");
            }
            if(UFile.has(tmp+"adblock.madp")){
                resumeAdblock(tmp,tmp+"adblock.madp");
            }
            if(UFile.has(tmp+"bookmark.html")){
                BookmarkUtils.installBookmark(UFile.getFile2String(tmp+"bookmark.html"));
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Reached when the outer unzip or the bookmark import fails. Errors inside the private
            // restorers are already reported there.
            DiaTools.text(App.getCtx(),"解析数据包失败\n\n"+e.toString());
        } finally {
            // 清理临时文件
            UFile.del(tmp);
        }
    }

    /**
     * 解析全局注入
     * @param tmp
     * @param path
     */
    private static void resumeQz(String tmp,String path){
        String folder = tmp+"mqz";
        try {
            ZipUtils.UnZipFolder(path,folder);
            // Only files directly in this folder with the extension mqz are installed, each in
            // InstallMode.替换 mode.
            File[] files = new File(folder).listFiles();
            if(files == null)return;
            for(File f : files){
                String ext = UUrl.getFileExt(f.toString());
                if(!J.eq("mqz",ext))continue;
                // 安装
                QmUtils.install(App.getAty(), UFile.getFile2String(f), InstallMode.替换,null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            DiaTools.text(App.getCtx(),"解析数据包失败\n\n"+e.toString());
        }
    }

    /**
     * 解析搜索引擎
     * @param tmp
     * @param path
     */
    private static void resumeEngine(String tmp,String path){
        String folder = tmp+"engine/";

        try {
            ZipUtils.UnZipFolder(path,folder);
            if(UFile.has(folder+"website.txt")){
                // website.txt holds a JSON array of strings. Each string is split with UText.Left
                // and UText.Right on '^=' into a name and a value. Entries with either side empty
                // are skipped. A value already stored in an EngineSql row is not added again, so
                // restoring twice adds no duplicates, and new rows get type 2.
                List<String> res = new Gson().fromJson(UFile.getFile2String(folder+"website.txt"),
                        new TypeToken<List<String>>(){}.getType());
                if(res != null){
                    for(String v : res){
                        String name = UText.Left(v,"^=");
                        String val = UText.Right(v,"^=");
                        if(J.empty(name))continue;
                        if(J.empty(val))continue;
                        EngineSql r = LitePal.where("value=?",val).findFirst(EngineSql.class);
                        if(r != null)continue;
                        r = new EngineSql();
                        r.type = 2;
                        r.name = name;
                        r.value = val;
                        r.save();
                    }
                }
            }
            File[] files = new File(folder).listFiles();
            if(files == null)return;
            for(File f : files){
                String ext = UUrl.getFileExt(f.toString());
                if(!J.eq("msou",ext))continue;
                // 安装
                try {
                    MSouItem ms = new Gson().fromJson(UFile.getFile2String(f), MSouItem.class);

                    MSouUtils.install(ms, InstallMode.替换,null);
                }catch (Exception e){e.printStackTrace();}
            }
            // The list is reloaded through App.uiThread only after every entry above has been
            // processed, and only when the unzip did not throw.
            App.uiThread(new Runnable() {
                @Override
                public void run() {
                    // 刷新搜索引擎列表
                    Manager.reloadSearchEngineList();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            DiaTools.text(App.getCtx(),"解析数据包失败\n\n"+e.toString());
        }

    }

    /**
     * 解析脚本
     * @param tmp
     * @param path
     */
    private static void resumeScript(String tmp,String path){
        try {
            // Extracts straight into the script folder rather than the temporary one. The tmp
            // argument goes unused, and these files remain after cleanup.
            ZipUtils.UnZipFolder(path,AppConfig.scriptPath);

        } catch (Exception e) {
            e.printStackTrace();
            DiaTools.text(App.getCtx(),"解析数据包失败\n\n"+e.toString());
        }
    }

    private static void resumeAdblock(String tmp,String path){
        try {
            // Rules go straight into the ad rule folder, and Adg.inin() is called only if that
            // extraction did not throw.
            ZipUtils.UnZipFolder(path,AppConfig.adRulePath);
            Adg.inin();
        } catch (Exception e) {
            e.printStackTrace();
            DiaTools.text(App.getCtx(),"解析数据包失败\n\n"+e.toString());
        }
    }


}
