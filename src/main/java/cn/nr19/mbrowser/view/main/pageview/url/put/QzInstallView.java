/*
 * Scans shared storage on a background thread for ".mqz" files and ".qm" archives and lists them
 * as installable items. A ".mqz" file is read directly as JSON into a QItem. A ".qm" file is
 * unzipped into a per-view temporary folder, and its main.json is parsed as a QmItemMainJson. For
 * both kinds, the sign and version are compared with any stored QmSql row to mark the row as not
 * installed, installed, or upgradable. Tapping a row offers install, upgrade or uninstall, plus
 * deleting the source file. onKill stops the scan and removes the temporary folder.
 */
package cn.nr19.mbrowser.view.main.pageview.url.put;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.sql.QmSql;
import cn.nr19.mbrowser.fn.old.page.impl.ChildView;
import cn.nr19.mbrowser.fn.qm.item.QItem;
import cn.nr19.mbrowser.fn.qm.item.QmItemMainJson;
import cn.nr19.mbrowser.utils.qm.QmUtils;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.event.InstallMode;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.install.InstallItem;
import cn.nr19.u.view_list.install.InstallListView;
import cn.nr19.u.view_list.install.InstallState;

import com.google.gson.Gson;
import com.leo618.zip.IZipCallback;
import com.leo618.zip.ZipManager;

import java.io.File;

import org.litepal.LitePal;

public class QzInstallView extends ChildView {
    private View mRoot;
    InstallListView mList;
    private View mTips;
    private TextView mTitle,mTipsText;

    /**
     * onKill sets this flag, and the scan loops return at the next entry once it is set.
     */
    private boolean isStop;

    public QzInstallView(Activity ctx) {
        super(ctx);
    }

    @Override
    protected void init() {
        mRoot = inflate(getContext(), R.layout.page_install,this);

        mTips = mRoot.findViewById(R.id.loadTips);
        mTitle = mRoot.findViewById(R.id.title);
        mTitle.setText("轻站导入");
        mTipsText = mRoot.findViewById(R.id.tipstext);
        mList = (InstallListView) mRoot.findViewById(R.id.list);
        mList.inin(0);
        // The row's child button acts at once, while a tap on the whole row opens the menu below
        // instead.
        mList.nAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            onClickItem(position);
        });
        mList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The first menu label follows the row state: no gives 安装, end gives 卸载, and up gives
            // 升级.
            String msg = "安装";

            switch (mList.get(position).installState){
                case no:
                    msg = "安装";
                    break;
                case end:
                    msg = "卸载";
                    break;
                case up:
                    msg = "升级";
                    break;
            }

            // The popup opens at the tapped view's position. Option 0 runs the same action as the
            // button. Option 1 asks for confirmation and deletes the source file at item.msg only
            // when the dialog reports 0.
            DiaTools.redio_mini(ctx, UView.getX(view), UView.getY(view), pos -> {

                switch (pos){
                    case 0:
                        onClickItem(position);
                        break;
                    case 1:
                        DiaTools.text(ctx, "将删除文件，数据不可逆，是否确认删除", (ok, fun) -> {
                            if(ok==0){
                                UFile.del( mList.get(position).msg );
                            }
                        });
                        break;
                }
            },new String[]{msg,"删除"});

        });

        load();
    }

    public void load() {
        new Thread(()->GetFiles(AppConfig.sdcard,true)).start();
    }

    private void GetFiles(String path, boolean isRecursive) {
        App.log("path",path);

        App.uiThread(()->{
            mTips.setVisibility(View.VISIBLE);
            TextView tips = findViewById(R.id.tipstext);
            tips.setText(path);
        });
        isStop = false;
        File[] dirs = null;
        dirs = new File(path).listFiles();
        if(dirs==null) {
            App.uiThread(()->mTips.setVisibility(View.GONE));
            return;
        }
        for (File f : dirs) {
            if(isStop) return;
            if(f.isFile()){
                // The extension chooses the parser, and files with any other extension are
                // ignored.
                String ext = UUrl.getFileExt(f.getPath());
                if(J.eq(ext,"mqz")){
                    addItemMqz(f.getPath());
                }else if(J.eq(ext,"qm")){
                    addItemQm(f.getPath());
                }

                // When isRecursive is false, the walk stops after the first regular file, whatever
                // its type.
                if(isRecursive==false) break;
            }else if(f.isDirectory()){
                if(f.getPath().contains("/.")) continue;
                GetFiles2(f.getPath(),isRecursive);
            }
        }
        App.uiThread(()->{
            mTips.setVisibility(View.GONE);
        });
    }

    private void GetFiles2(String path, boolean isRecursive) {

        // 路径层级过深时不再继续查找
        int index = 0;
        int sum = 0;
        // This guard works like the one in the msou view but with a limit of 6. Paths with 6 or
        // more slashes after the first character are skipped, for example
        // "/storage/emulated/0/a/b/c/d".
        while (index != -1)
        {
            index ++;
            index = path.indexOf("/",index);
            if(++sum > 6)
                return;
        }

        App.uiThread(()->mTipsText.setText(path));
        File[] dirs = null;
        dirs = new File(path).listFiles();
        if(dirs==null) return;
        for (File f : dirs) {
            if(isStop) return;
            if(f.isFile()){
                String ext = UUrl.getFileExt(f.getPath());
                if(J.eq(ext,"mqz")){
                    addItemMqz(f.getPath());
                }else if(J.eq(ext,"qm")){
                    addItemQm(f.getPath());
                }

                if(isRecursive==false) return;
            }else if(f.isDirectory()){
                if(f.getPath().contains("/.")) continue;
                GetFiles2(f.getPath(),isRecursive);
            }
        }
    }


    private void addItemMqz(String file) {
        try {
            String s = UFile.getFile2String(file);
            QItem item1 = new Gson().fromJson(s,QItem.class);
            if(item1==null)
                return;
            InstallItem item = new InstallItem();
            if(item1.sign != null){
                // Only id and version are loaded, and the stored id is kept in item.version. A
                // file version at or below the stored one gives end, and a higher one gives up.
                // For example, file version 3 against stored version 2 gives up. No stored row, or
                // no sign, gives no.
                QmSql one = LitePal.select("id","version").where("sign=?", item1.sign).findFirst(QmSql.class);
                if(one!=null){
                    item.version = one.id;
                    if(item1.version <= one.version){
                        item.installState = InstallState.end;
                    }else{
                        item.installState = InstallState.up;
                    }
                }else {
                    item.installState = InstallState.no;
                }
            }else {
                item.installState = InstallState.no;
            }
            // The label is prefixed with the extension, for example "[mqz] name". t1 records the
            // source kind, which onClickItem uses to choose how to install.
            item.name = "["+UUrl.getFileExt(file)+"] " + item1.name;
            item.msg = file;
            item.sign = item1.sign;
            item.t1 = "mqz";
            App.uiThread(()->mList.add(item));
        }catch (Exception e){
            App.log("错误啊",e.toString());
            e.printStackTrace();
        }
    }

    private void addItemQm(String file) {
        // The temporary root is created once per view and shared by every archive. Each archive
        // gets its own subfolder named "a" plus the MD5 of its path, so archives with the same
        // inner file names do not overwrite each other.
        if(tmpPath==null)
            tmpPath = AppConfig.tmpPath+"qm2"+System.currentTimeMillis()+"/";

        final String FstmpPath = tmpPath+"a"+ Fun.getMD5(file)+"/";

        // Unzipping runs on App.thread. Only onFinish does any work, and a failed unzip adds no
        // row.
        App.thread(()->{
            ZipManager.unzip(file, FstmpPath, new IZipCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(int percentDone) {

                }

                @Override
                public void onFinish(boolean success) {
                    if(success){
                        try{
                            // main.json must sit at the top level of the archive. If it is missing
                            // or unparsable, an exception is thrown and the file is logged and
                            // skipped.
                            String str = UFile.getFile2String(FstmpPath + "main.json");
                            QmItemMainJson qm = new Gson().fromJson(str, QmItemMainJson.class);
                            App.log("inin json",qm == null,str.length());
                            if(qm==null)
                                return;

                            InstallItem item = new InstallItem();
                            if(qm.sign != null){
                                QmSql one = LitePal.select("id","version").where("sign=?", qm.sign).findFirst(QmSql.class);
                                if(one!=null){
                                    item.version = one.id;
                                    if(qm.version <= one.version){
                                        item.installState = InstallState.end;
                                    }else{
                                        item.installState = InstallState.up;
                                    }
                                }else {
                                    item.installState = InstallState.no;
                                }
                            }else {
                                item.installState = InstallState.no;
                            }
                            item.name = "["+UUrl.getFileExt(file)+"] " + qm.name;
                            item.msg = file;
                            item.t1 = "qm";
                            item.sign = qm.sign;

                            // The row is added through App.run, which checks that mList exists
                            // before adding.
                            App.run(ctx->{
                                if(mList==null) return;
                                mList.add(item);
                            });
                        }catch (Exception e){
                            App.log("错误啊",e.toString());
                            e.printStackTrace();
                        }

                    }
                }
            });
        });
    }

    /**
     * For no or up, the item is installed in replace mode. A ".mqz" item passes the file's text,
     * and a ".qm" item passes the archive File. The callback sets end and redraws the row through
     * mList.re. For end, the stored item is deleted by sign and the row goes back to no.
     */
    private void onClickItem(int pos) {
        InstallItem item = mList.get(pos);
        switch (item.installState){
            case no:
            case up:
                if(item.t1.equals("mqz")){
                    QmUtils.install(ctx, UFile.getFile2String(item.msg), InstallMode.替换, (ok)->{
                        item.installState = InstallState.end;
                        mList.re(pos);
                    });
                }else{
                    QmUtils.install(ctx, new File(item.msg), InstallMode.替换, (ok)->{
                        item.installState = InstallState.end;
                        mList.re(pos);
                    });
                }
                break;
            case end:
                QmUtils.delItem(item.sign);
                item.installState = InstallState.no;
                mList.re(pos);
                break;
        }

    }

    /**
     * This stays null until the first ".qm" file is found, so onKill deletes a folder only when
     * one was used.
     */
    private String tmpPath;
    @Override
    public void onKill() {
        super.onKill();
        // Setting isStop makes any scan still running return at its next entry. Unzips that were
        // already started are not stopped here.
        isStop = true;
        if(tmpPath!=null)
            UFile.del(tmpPath);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
        // The listener is also set on the list so that touches landing on it reach the same
        // handler.
        mList.setOnTouchListener(l);
    }
}
