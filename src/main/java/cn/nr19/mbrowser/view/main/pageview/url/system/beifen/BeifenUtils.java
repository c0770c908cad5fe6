/*
 * Backs up the browser's search engines, quick codes, scripts, bookmarks, ad-block rules, cards
 * and RSS feeds into a staging folder, zips that folder into a ".mdata" archive, and restores such
 * an archive. start runs the save methods, each writing one subfolder or file under a shared "m/"
 * directory. resume checks the archive's entry paths, unzips it, and after a delay calls resume2,
 * which runs the matching resume methods in a fixed order. Each save/resume pair must agree on
 * folder and file names such as "eng/sort.ini", "qm/all" or "script.zip", so renaming one side
 * breaks restore of older or newer backups.
 */
package cn.nr19.mbrowser.view.main.pageview.url.system.beifen;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.adg.Adg;
import cn.nr19.mbrowser.core.sql.CardSql;
import cn.nr19.mbrowser.core.sql.EngineSort;
import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.mbrowser.core.sql.QmSort;
import cn.nr19.mbrowser.core.sql.QmSql;
import cn.nr19.mbrowser.core.utils.LitePalUtils;
import cn.nr19.mbrowser.fn.rss.item.RssItem;
import cn.nr19.mbrowser.utils.qm.QUpgradeUtils;
import cn.nr19.mbrowser.view.diapage.record.BookmarkUtils;
import cn.nr19.mbrowser.view.main.pageview.msou.core.MSouCore;
import cn.nr19.browser.util.ZipUtils;
import cn.nr19.mbrowser.view.search.engine.EngineUtils;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.event.InstallMode;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.leo618.zip.IZipCallback;
import com.leo618.zip.ZipManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.litepal.LitePal;

public class BeifenUtils {

    /**
     * Builds a fresh staging folder named by the current millisecond time, for example tmpPath +
     * "12345/m/", so repeated backups never share files.
     */
    public static void start(final String fileName) {
        App.showLoadingDialog("打包中");
        final String tmp = AppConfig.tmpPath + System.currentTimeMillis() + "/";
        final String dir = tmp + "m/";
        UFile.newDir(dir);
        saveEngine(dir);
        saveQm(dir);
        saveScript(dir);
        saveBookmark(dir);
        saveAdblock(dir);
        saveCard(dir);
        saveRss(dir);
        try {
            UFile.newDir(AppConfig.outPath);
            // The archive is written to outPath + fileName + ".mdata"; resume later reads from an
            // "m/" folder inside the extracted data, so this layout must stay in step.
            ZipManager.zip(dir,AppConfig.outPath + fileName + ".mdata", new IZipCallback() {
                @Override
                public void onStart() {
                }
                @Override
                public void onProgress(int percentDone) {
                }
                @Override
                public void onFinish(boolean success) {
                    App.run(a -> DiaTools.text(a,success ? "已生成备份文件并存放置《M浏览器/导出》目录中" : "生成备份文件失败"));
                    // The whole staging folder, not just "m/", is removed once zipping reports a
                    // result, whether it succeeded or not.
                    UFile.del(tmp);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            App.run(a -> DiaTools.text(a,"生成备份文件失败\n\n" + e.toString()));
        }
        // Runs as soon as ZipManager.zip returns or throws.
        App.closeLoadingDialog();

    }

    public static void resume(final String path) {

        // Files ending in "mbeifen" use a separate format and are handed entirely to
        // BeifenRecovery.
        if (J.eq(UUrl.getFileExt(path), "mbeifen")) {
            BeifenRecovery.resume(path);
            return;
        }

        // The extraction folder is created under the output path, keyed by the current time so
        // concurrent or repeated restores do not collide.
        final String tmpPath = AppConfig.outPath + System.currentTimeMillis() + "/";
        UFile.newDir(tmpPath);
        try {
            // Every entry is checked before anything is extracted; an invalid entry throws, and
            // the catch below deletes the empty folder and shows the error.
            checkZipEntries(path, tmpPath);
            ZipManager.unzip(path,tmpPath, new IZipCallback() {
                @Override
                public void onStart() {
                }
                @Override
                public void onProgress(int percentDone) {
                    App.log("prere",percentDone);
                }
                @Override
                public void onFinish(boolean success) {
                    if (success) {
                        // Restore runs 1500 ms later on the app handler; the extracted folder is
                        // deleted only after resume2 has read everything from it.
                        App.getHandler().postDelayed(() -> {
                            resume2(tmpPath + "m/");
                            UFile.del(tmpPath);
                            App.echo("已恢复");
                        }, 1500);
                    }else {
                        UFile.del(tmpPath);
                        App.echo("解压备份包失败");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            UFile.del(tmpPath);
            App.run(a -> DiaTools.text(a,"恢复失败\n\n" + e.toString()));
        }
    }


    /**
     * Resolves each entry name against the canonical destination and throws unless the result is
     * the destination itself or lies inside it. Example: with base "/d/out", entry "../x" resolves
     * to "/d/x" and is rejected. Appending the separator stops "/d/outside/a" from passing as a
     * prefix match of "/d/out".
     */
    private static void checkZipEntries(String zipPath, String destDir) throws IOException {
        String base = new File(destDir).getCanonicalPath();
        ZipFile zf = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                String target = new File(base, name).getCanonicalPath();
                if (!target.equals(base) && !target.startsWith(base + File.separator)) {
                    throw new IOException("压缩包条目路径无效: " + name);
                }
            }
        } finally {
            // Closing in finally releases the zip file even when an entry is rejected.
            zf.close();
        }
    }


    /**
     * Engines are restored before quick codes, and resumeQm adds its own engine rows, so changing
     * this order changes which rows exist when each step runs.
     */
    private static void resume2(String dir) {

        resumeEngine(dir);
        resumeQm(dir);
        resumeScript(dir);
        resumeBookamrk(dir);
        resumeAdblock(dir);
        resumeCard(dir);
        resumeRss(dir);
    }


    /**
     * One JSON file per feed, named after the feed; duplicate names get a counter, for example two
     * feeds called "News" become "News.json" and "News-1.json".
     */
    private static void saveRss(String dir) {
        String rssDir = dir + "rss/";
        UFile.newDir(rssDir);
        List<RssItem> rssItems = LitePal.findAll(RssItem.class);
        for (RssItem rs : rssItems) {
            String json = LitePalUtils.toJson(rs);
            String name = rs.name + ".json";
            int i = 0;
            while (UFile.has(rssDir + "/" + name)) {
                i++;
                name = rs.name + "-"+i+".json";
            }
            UFile.outTextFile(rssDir,name,json);
        }
    }




    /**
     * Matches restored feeds to existing ones by both name and url; a match reuses the existing id
     * so save updates that row instead of inserting a copy.
     */
    private static void resumeRss(final String dir) {

        String rssDir = dir + "rss/";

        File path = new File(rssDir);
        // A missing folder makes listFiles return null, which ends the restore of this section.
        if (path.listFiles() == null) return;
        for (File f:path.listFiles()) {

            if (!J.eq("json", UUrl.getFileExt(f.getPath()))) continue;
            String value = UFile.getFile2String(f.getPath());

            RssItem item = new Gson().fromJson(value,RssItem.class);
            // Gson yields null for an empty file; the user sees a failure message and the
            // remaining files are still processed.
            if (item == null) {
                App.echo("安装失败");
                continue;

            }

            // If the lookup throws, the error is ignored and the feed is saved as a new row.
            try {
                RssItem old = LitePal.where("name=? and url=?",
                        item.name,item.url)
                        .findFirst(RssItem.class);
                if (old != null) {
                    item.assignBaseObjId(old.id);
                }
            } catch (Exception e) {
            }

            item.save();

        }

    }



    /**
     * 保存快码
     */
    private static void saveQm(String dir) {

        // Writes sort.ini with group names in position order, copies the quick-code folder into
        // "all", and writes one JSON per quick code named by its sign, using the same counter
        // suffix as the feeds for repeated signs.
        String qmDir = dir + "qm/";
        UFile.newDir(qmDir);
        UFile.newDir(qmDir + "all");

        List<String> qmSorts = new ArrayList<>();
        for (QmSort qs:LitePal.order("position asc").find(QmSort.class)) {
            qmSorts.add(qs.name);
        }
        String json = new Gson().toJson(qmSorts);
        UFile.outTextFile(qmDir,"sort.ini",json);

        UFile.copyFolder(AppConfig.qmPath,qmDir + "all");

        List<QmSql> qmSqls = LitePal.findAll(QmSql.class);
        for (QmSql cs:qmSqls) {
            json = LitePalUtils.toJson(cs);
            String name = cs.sign + ".json";
            int i = 0;
            while (UFile.has(qmDir + "/" + name)) {
                i++;
                name = cs.sign + "-"+i+".json";
            }
            UFile.outTextFile(qmDir,name,json);

        }

    }


    private static void resumeQm(String dir) {

        String qmDir = dir + "qm/";

        // Group names are only added when no group with that name exists; existing groups keep
        // their rows, and a malformed sort.ini is ignored.
        if (UFile.has(qmDir + "sort.ini")) {
            String json = UFile.getFile2String(qmDir + "sort.ini");
            try {
                List<String> qmSorts = new Gson().fromJson(json,new TypeToken<List<String>>(){}.getType());
                if (qmSorts != null) {
                    for (String s:qmSorts) {
                        QmSort old = LitePal.where("name=?",s).findFirst(QmSort.class);
                        if (old == null) new QmSort(s).save();
                    }
                }
            } catch (Exception e) {
            }
        }

        // The copied folder is written back before QUpgradeUtils.up8 runs and before the JSON
        // records are saved.
        UFile.copyFolder(qmDir + "all",AppConfig.qmPath);
        QUpgradeUtils.up8();

        File path = new File(qmDir);
        if (path.listFiles() == null) return;
        for (File f:path.listFiles()) {

            if (!J.eq("json", UUrl.getFileExt(f.getPath()))) continue;
            String value = UFile.getFile2String(f.getPath());

            QmSql item = new Gson().fromJson(value,QmSql.class);
            if (item == null) {
                App.echo("安装失败");
                continue;
            }
            // Quick codes are matched by sign, so a restored one replaces the existing record with
            // that sign.
            QmSql old = LitePal.where("sign=?",
                    item.sign).findFirst(QmSql.class);
            if (old != null) {
                item.assignBaseObjId(old.id);
            }

            item.save();
            // Each restored quick code also gets an engine entry of type 5 whose value is its
            // sign, created only if none exists; the type is passed as text to the where clause.
            EngineSql engineSql = LitePal.where("type=? and value=?",
                    UText.to(5),item.sign).findFirst(EngineSql.class);
            if (engineSql == null) {
                engineSql = new EngineSql();
                engineSql.type = 5;
                engineSql.name = item.name;
                engineSql.value = item.sign;
                engineSql.save();
            }
        }

    }



    /**
     * 保存抽卡
     */
    private static void saveCard(String dir) {
        // Each card goes to card/<name>.json through the single-path outTextFile overload.
        String cardDir = dir + "card/";
        UFile.newDir(cardDir);
        List<CardSql> sqls = LitePal.findAll(CardSql.class);
        for (CardSql cs:sqls) {
            String json = LitePalUtils.toJson(cs);
            UFile.outTextFile(cardDir+cs.name + ".json",json);
        }
    }

    /**
     * Every file in card/ is parsed, regardless of extension, and matched to existing cards by
     * name so save updates rather than duplicates.
     */
    private static void resumeCard(final String dir) {

        String cardDir = dir + "card/";
        if (!UFile.has(cardDir)){
            return;
        }
        File path = new File(cardDir);
        if (path.listFiles() == null) return;
        for (File f:path.listFiles()) {
            String value = UFile.getFile2String(f.getPath());
            CardSql item = new Gson().fromJson(value,CardSql.class);
            CardSql old = LitePal.where("name=?",
                    item.name).findFirst(CardSql.class);
            if (old != null) {
                item.assignBaseObjId(old.id);
            }
            item.save();
        }
    }


    /**
     * 保存引擎
     */
    private static void saveEngine(String dir) {
        // Mirrors saveQm: sort.ini holds sort names in position order, then one JSON per engine
        // with counter suffixes for repeated names.
        String engDir = dir + "eng/";
        UFile.newDir(engDir);

        List<String> engineSort = new ArrayList<>();
        List<EngineSort> engs = LitePal.order("position asc").find(EngineSort.class);
        for (EngineSort en:engs) {
            engineSort.add(en.name);
        }
        String engineSortData = new Gson().toJson(engineSort);
        UFile.outTextFile(engDir,"sort.ini",engineSortData);

        List<EngineSql> engineSqls = LitePal.findAll(EngineSql.class);
        for (EngineSql es:engineSqls) {
            String value = LitePalUtils.toJson(es);
            String name = es.name + ".json";
            int i = 0;
            while (UFile.has(engDir + "/" + name)) {
                i++;
                name = es.name + "-"+i+".json";
            }

            UFile.outTextFile(engDir, name,value);
        }

    }

    /**
     * Missing sort groups are created first, then every JSON file is installed through EngineUtils
     * with the 替换及不提示归类 mode; the install callback's result is ignored.
     */
    public static void resumeEngine(String dir) {

        String engDir = dir + "eng/";

        if (UFile.has(engDir + "sort.ini")) {
            String sortData = UFile.getFile2String(engDir + "sort.ini");
            try {
                List<String> sorts = new Gson().fromJson(sortData,new TypeToken<List<String>>(){}.getType());
                if (sorts != null) {
                    for (String sn:sorts) {
                        EngineSort old = LitePal.where("name=?",sn).findFirst(EngineSort.class);
                        if (old == null) {
                            EngineSort engineSort = new EngineSort(sn);
                            engineSort.save();
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        File path = new File(engDir);
        if (path.listFiles() != null) {
            for (File f:path.listFiles()) {

                if (!J.eq("json", UUrl.getFileExt(f.getPath()))) continue;
                String value = UFile.getFile2String(f.getPath());
                EngineUtils.install(value, InstallMode.替换及不提示归类, isRs -> {
                });

            }
        }

        // After all engines are installed, the engine core and the search fragment are refreshed
        // on the UI thread through App.run.
        App.run(a -> {
            MSouCore.upAll();
            a.nBrowser.getSearchFt().reload();
        });


    }


    /**
     * 保存脚本
     */
    private static void saveScript(String dir) {
        // Only runs when the script folder exists; a zip error is printed and the backup continues
        // without script.zip.
        try {
            String script = AppConfig.scriptPath;
            if (!UFile.has(script)) return;

            ZipUtils.ZipFolder(script,dir + "script.zip");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void resumeScript(String dir) {
        String zippath = dir + "script.zip";
        if (!UFile.has(zippath)) return;

        try {

            // Entries are validated against the script folder before they are unzipped over it; on
            // failure the dialog uses App.getCtx directly rather than App.run.
            checkZipEntries(zippath, AppConfig.scriptPath);
            ZipUtils.UnZipFolder(zippath, AppConfig.scriptPath);
        } catch (Exception e) {
            e.printStackTrace();
            DiaTools.text(App.getCtx(),"解析数据包失败\n\n" + e.toString());
        }

    }


    private static void saveBookmark(String dir) {
        // All bookmarks are exported as one HTML text and restored with installBookmark.
        String host = BookmarkUtils.getBookHtmlWord();
        UFile.outTextFile(dir,"bookmark.html",host);
    }

    private static void resumeBookamrk(final String dir) {
        String path = dir + "bookmark.html";
        if (!UFile.has(path)) return;

        String data = UFile.getFile2String(path);
        BookmarkUtils.installBookmark(data);
    }

    /**
     * Returns true only when the rule folder exists and was zipped; start ignores the result.
     */
    private static boolean saveAdblock(String dir) {
        try {
            String adrule = AppConfig.adRulePath;
            if (!UFile.has(adrule)) return false;

            ZipUtils.ZipFolder(adrule,dir + "adblock.madp");

            return true;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return false;
    }

    private static void resumeAdblock(String dir) {

        String zippath = dir + "adblock.madp";
        if (!UFile.has(zippath)) return;

        try {
            // Adg.inin is reached only after the entry check and the unzip both succeed; any
            // exception skips it and shows the error through App.run.
            checkZipEntries(zippath, AppConfig.adRulePath);
            ZipUtils.UnZipFolder(zippath, AppConfig.adRulePath);
            Adg.inin();
        } catch (Exception e) {
            e.printStackTrace();
            App.run(a -> DiaTools.text(a,"解析数据包失败\n\n" + e.toString()));
        }
    }






}
