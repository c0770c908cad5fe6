/*
 * Opens light-site projects stored under AppConfig.qmPath, each a folder with main.json and one
 * mou/<name>.json per module. The loadQm overloads form a chain: a row id resolves to a sign, and
 * a sign resolves to its home module. A sign plus a module name then either runs a built-in '#'
 * target at once or reads the module file on a worker thread. The last overload merges project
 * values into the host and dispatches by module type on the UI thread. Errors are shown by dialog
 * or App.echo, not returned to the caller.
 */
package cn.nr19.mbrowser.utils.qm;

import android.content.Context;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.sql.QmSql;
import cn.nr19.mbrowser.fn.old.function.FunUtils;
import cn.nr19.mbrowser.fn.old.function.qz.core.mou.QMTarget;
import cn.nr19.mbrowser.fn.qm.item.QmHost;
import cn.nr19.mbrowser.fn.qm.item.QmItemMainJson;
import cn.nr19.mbrowser.fn.qm.mou.fun.comic.QMNComicRead;
import cn.nr19.mbrowser.fn.qm.mou.fun.player.QMNPlayer;
import cn.nr19.mbrowser.fn.qm.mou.fun.player2.QMNPlayer2;
import cn.nr19.mbrowser.fn.qm.mou.fun.read1.QMNRead1;
import cn.nr19.mbrowser.fn.qm.mou.fun.read2.QMNRead2;
import cn.nr19.mbrowser.fn.qm.mou.fun.tread.QMNTRead;
import cn.nr19.mbrowser.fn.qm.mou.impl.QmMou;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.view.main.pageview.qm.QmPage;
import cn.nr19.mbrowser.view.main.pageview.video.VideoType;
import cn.nr19.mbrowser.view.main.pageview.video.item.VideoItem;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.item.OItem;
import cn.nr19.u.item.OItemUtils;
import cn.nr19.u.utils.J;

import com.google.gson.Gson;

import org.litepal.LitePal;

public class QmManager {

    public static void loadQm(Context ctx,String sign,String key){
        QmItemMainJson item = getItem(sign);
        // Opens the project's search module with the query put into the host as the KEY variable.
        if (item == null) return;
        QmHost host = new QmHost();
        host.vars.add(new OItem("KEY",key));
        loadQm(ctx,sign,item.search,host,false);
        return;
    }

    public static QmItemMainJson loadQm(Context ctx,int id){
        // Only the sign column is loaded.
        QmSql sql = LitePal.select("sign").where("id=" + id).findFirst(QmSql.class);
        if (sql == null){
            DiaTools.text(ctx,"轻站已不存在");
            return null;
        }
        return loadQm(ctx,sql.sign);
    }

    /**
     * 加载轻站，指定首页模块
     */
    public static QmItemMainJson loadQm(Context ctx,String sign){
        // Each check below shows its own dialog and stops. The home name must be set and present
        // in the module map of main.json. The result is null on every path, including after a
        // successful start.
        String dir = AppConfig.qmPath + sign;
        if (!UFile.has(dir)){
            DiaTools.text(ctx,"找不到对应轻站。");
            return null;
        }
        String json = UFile.getFile2String(dir + "/main.json");
        if (J.empty(json)){
            DiaTools.text(ctx,"找不到对应轻站。");
            return null;
        }
        QmItemMainJson item = null;
        try {
            item = new Gson().fromJson(json, QmItemMainJson.class);
        }catch (Exception e){
            DiaTools.text(ctx,"解析轻站失败，项目可能已被损坏。");
            return null;
        }
        if (J.empty(item.home)){
            DiaTools.text(ctx,"未设定首页模块");
            return null;
        }
        if (item.mou == null){
            DiaTools.text(ctx,"找不到首页模块《"+item.home+"》,请重新设定。");
            return null;
        }
        if (item.mou.get(item.home) == null){
            DiaTools.text(ctx,"找不到首页模块《"+item.home+"》,请重新设定。");
            return null;
        }
        loadQm(ctx,item.sign,item.home,null, false);
        return null;
    }

    /**
     * 加载指定轻站模块
     * @param sign 轻站签名
     * @param tMou 模块签名
     */
    public static void loadQm(Context ctx, String sign, String tMou, QmHost host, boolean isBase){

        if (J.empty(sign) || J.empty(tMou)){
            App.echo("未设定目标模块");
            return ;
        }

        //特殊指令
        if (tMou.substring(0, 1).equals("#")){

            try {

                // The text after '#' must name a QMTarget; an unknown name makes valueOf throw,
                // which is caught and ends the call. Targets with no case below leave the switch
                // and go on to the module lookup, using the '#' name as a file name.
                final String s = tMou.substring(1);
                QMTarget target = QMTarget.valueOf(s);

                // The home module is opened with no host; then there is no url or name.
                String url = host == null ? null : OItemUtils.getValue(host.vars, "url");
                String title = host == null ? null : OItemUtils.getValue(host.vars, "name");


                switch (target){

                    case  链接管理:
                        // Link handling needs only a non-null url, while the image, browser and
                        // player cases also reject an empty one.
                        if (url == null){
                            App.echo("目标地址是空的。");
                            return;
                        }

                        FunUtils.link(ctx, url);

                        return;

                    case 搜索:
                        Manager.showSearchFrame(title);
                        return;

                    case 图片:
                    case 浏览框:
                        if (J.empty(url)) {
                            App.echo("目标地址是空的.");
                            return;
                        }
                        Manager.load(url);
                        return;

                    case 播放器:
                        if (J.empty(url)) {
                            App.echo("目标地址是空的。");
                            return;
                        }
                        VideoItem item = new VideoItem();
                        item.videoType = VideoType.single;
                        item.url = url;

                        // The title is trimmed; without one the VideoItem keeps its default name.
                        if (title != null) {
                            item.name = title.trim();
                        }

                        Manager.load_video(item, false);
                        return;
                }

            }catch (Exception e){
                e.printStackTrace();
                return;
            }

        }

        // Module and project files are read off the UI thread, and the dialog for a missing module
        // is posted back to it.
        App.thread(()-> {
            QmMou item = getMou(sign, tMou);

            if (item == null) {
                App.uiThread(()-> DiaTools.text(ctx,"找不到项目模块《"+tMou+"》，请确认是否已设置。"));
                return;
            }

            QmItemMainJson qItem = getItem(sign);

            loadQm(ctx,qItem,item,host,isBase);
        });
    }


    public static boolean loadQm(Context ctx, QmItemMainJson qItem, QmMou tMou, QmHost host,
                                boolean isBase){

        if (qItem == null){
            App.uiThread(()-> DiaTools.text(ctx,"找不到轻站"));
            return false;
        }

        // Each key and value from the project's val map is put into the host vars, creating a host
        // if none was given, so module code sees project values alongside the caller's.
        if (qItem.val != null){
            if (host == null){
                host = new QmHost();
            }
            for (String s : qItem.val.keySet()) {
                host.vars = OItemUtils.putItem(host.vars,new OItem(s, qItem.val.get(s)));
            }
        }

        // Effectively final copy, needed because the lambda below captures it.
        QmHost finalHost = host;

        App.uiThread(()->{

            // Type codes with no case here open a generic QmPage, and the listed codes hand off to
            // their reader or player. Nothing comes back from inside the lambda, so true only
            // means the dispatch was queued.
            switch (tMou.type){

                default:
                    Manager.load(QmPage.newInstance(qItem.sign,tMou.sign,finalHost),isBase);
                    break;

                case 28:
                    QMNRead1.run3(ctx, qItem.sign, tMou, finalHost,isBase);
                    break;

                case 25:
                    QMNRead1.run(ctx, qItem.sign, tMou, finalHost,isBase);
                    break;

                case 29:
                    QMNTRead.run(ctx, qItem.sign, tMou, finalHost,isBase);
                    break;

                case 13:

                    QMNRead2.run(ctx, qItem.sign, tMou, finalHost,isBase);
                    break;

                case 30:
                    QMNComicRead.run(ctx, qItem.sign, tMou, finalHost, isBase);
                    return;

                case 11:
                    QMNPlayer.run(ctx, qItem.sign, tMou, finalHost, isBase);
                    return;

                case 22:
                    QMNPlayer2.run(ctx, qItem.sign, tMou, finalHost, isBase);
                    return;



            }

        });


        return true;
    }

    public static QmItemMainJson getItem(String sign){
        try {
            // A read or parse failure shows a dialog through App.run and yields null.
            String json = UFile.getFile2String(AppConfig.qmPath + sign + "/main.json");
            return new Gson().fromJson(json, QmItemMainJson.class);
        }catch (Exception e){
            App.run(aty-> DiaTools.text(aty,"打开轻站失败\n\n项目已损坏"));
            return null;
        }

    }

    public static QmMou getMou(String sign,String name){
        // A missing file or bad JSON gives null with no message; callers such as loadQm report it.
        String dir = AppConfig.qmPath + sign + "/mou/" + name + ".json";
        if (!UFile.has(dir)){
            return null;
        }
        try {
            String json = UFile.getFile2String(dir);
            return new Gson().fromJson(json, QmMou.class);
        }catch (Exception e){
            return null;
        }
    }

    public static QmMou getMou(QmItemMainJson item, String mouName){
        if (item == null){
            return null;
        }
        return getMou(item.sign,mouName);
    }

    public static void closeItem(String sign){

    }

    /**
     * 获取已设定的值
     */
    public static String getVal(String na, String key) {
        return QmUtils.getVal(na,key);
    }
}
