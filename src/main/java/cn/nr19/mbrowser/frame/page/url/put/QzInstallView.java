/*
 * Scans storage under /mnt/ on a background thread for .mqz files, parses each as JSON into a
 * QItem, and lists it with an install state found by matching its sign against stored QSql
 * records. The scan methods hand every view change to App.getHandler(), and the list's install
 * button runs install. install upgrades the item with QUpgradeUtils and saves it as a QSql record,
 * either over the matched record or from a null base, then calls QUtils.reEngine once the save
 * succeeds. The shared isStop flag is reset when a scan begins and checked before each directory
 * entry.
 */
package cn.nr19.mbrowser.frame.page.url.put;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.mbrowser.frame.function.qz.QUpgradeUtils;
import cn.nr19.mbrowser.frame.function.qz.core.QItem;
import cn.nr19.mbrowser.frame.function.qz.core.QUtils;
import cn.nr19.mbrowser.frame.page.impl.ChildView;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.view_list.install.InstallEvent;
import cn.nr19.u.view_list.install.InstallItem;
import cn.nr19.u.view_list.install.InstallListView;
import cn.nr19.u.view_list.install.InstallState;

import com.google.gson.Gson;

import java.io.File;
import java.util.List;

import org.litepal.LitePal;

public class QzInstallView extends ChildView {

    public QzInstallView(Activity activity) {
        super(activity);
    }

    private View mRoot,mTips;
    private TextView mTitle,mTipsText;
    private InstallListView mList;

    /**
     * Both scan methods return as soon as this is true; GetFiles sets it to false on entry, so
     * each new scan clears an earlier stop.
     */
    private boolean isStop;

    @Override
    protected void init() {

        // 加载布局
        mRoot = inflate(getContext(), R.layout.page_install, this);

        mTips   = mRoot.findViewById(R.id.loadTips);
        mTitle  = mRoot.findViewById(R.id.title);
        mTitle.setText("轻站导入");
        mTipsText = mRoot.findViewById(R.id.tipstext);
        mList = mRoot.findViewById(R.id.list);
        mList.inin(0);
        // Only a click on the child view with id install starts an installation, and position
        // selects the row.
        mList.nAdapter.setOnItemChildClickListener((adapter,view,position)->{
            switch (view.getId()){
                case R.id.install:
                    install(position);
                    break;
            }
        });

        // The scan starts as soon as the layout is built.
        load();

    }

    public void load() {
        // Listing and reading files runs off the calling thread. The walk starts at /mnt/ and
        // always descends into subdirectories.
        new Thread(()->GetFiles("/mnt/",true)).start();
    }

    // 遍历目录下面的所有文件
    private void GetFiles(String Path, boolean IsIterative) {
        // Posted because this method runs on the scan thread; shows the loading tip with the root
        // path.
        App.getHandler().post(()->{
            mTips.setVisibility(VISIBLE);
            TextView text = findViewById(R.id.tipstext);
            text.setText(Path);
        });
        isStop = false;
        File rf = new File(Path);
        File[] files = rf.listFiles(); // 列出所有文件
        // listFiles gives null when Path cannot be listed, so the tip is hidden and nothing is
        // scanned.
        if (files == null) {
            App.getHandler().post(()->{
                mTips.setVisibility(GONE);
            });
            return;
        }
        for (int i = 0; i < files.length; i++) {
            if(isStop) return;
            File file = files[i];
            if (file.isFile()) {
                // Matches on the last four characters of the full path, case-sensitively, so a.MQZ
                // is not picked up.
                if (file.getPath().substring(file.getPath().length() - 4).equals(".mqz")){
                    addItem(file.getPath());
                }
                // With IsIterative false, the loop stops at the first regular file, whether or not
                // it matched.
                if(!IsIterative)
                    break;
            } else if (file.isDirectory()) {//查询子目录
                // Skips any directory whose path contains a hidden segment such as /mnt/.cache,
                // and everything below it.
                if(!file.getPath().contains("/.")) {
                    GetFiles2(file.getPath(), IsIterative);
                }
            }
        }
        App.getHandler().post(()->{
            mTips.setVisibility(GONE);
        });
    }

    private void GetFiles2(String Path, boolean IsIterative) {
        // 目录层级超过限制则不再深入
        int paramInt=0,level = 0;
        // Counts the slashes after index 0, and level ends as that count plus one; the walk stops
        // once level passes 6. For /mnt/a/b/c/d/e (five later slashes) level reaches 6 and the
        // directory is scanned; /mnt/a/b/c/d/e/f reaches 7 and is skipped along with its subtree.
        while (paramInt != -1) {
            level++;
            paramInt=Path.indexOf("/",paramInt+1);
            if(level>6) return;
        }
        // Shows the directory being scanned; GetFiles2 never changes the tip's visibility.
        App.getHandler().post(()->{
            mTipsText.setText(Path);
        });
        File rf = new File(Path);
        File[] files = rf.listFiles(); // 列出所有文件
        if (files == null) return;
        int count = files.length;
        for (int i = 0; i < count; i++) {
            if(isStop) return;
            File file = files[i];
            if (file.isFile()) {
                if (file.getPath().substring(file.getPath().length() - 4).equals(".mqz")){
                    addItem(file.getPath());
                }
                if(!IsIterative)
                    break;
            } else if (file.isDirectory()) {//查询子目录
                if(!file.getPath().contains("/."))
                    GetFiles2(file.getPath(), IsIterative);
            }
        }
    }

    // 添加
    private void addItem(String msg) {
        // A file that cannot be read or parsed is logged and dropped, and the scan goes on.
        try {
            String data = UFile.getFile2String(msg);
            final Gson gson = new Gson();
            QItem item = null;
            item= gson.fromJson(data,QItem.class);
            // Gson returns null for empty content, and such a file adds no row.
            if(item==null) return;
            InstallItem nItem = new InstallItem();
            // A stored record with the same sign and an equal or higher version gives end, a lower
            // stored version gives up, and no sign or no match gives no. Example: file version 3
            // against stored 2 gives up; against stored 3 it gives end.
            if(item.getSign()!=null){
                List<QSql> list = LitePal.where("sign=?",item.getSign()).find(QSql.class);
                if(list.size()>0){
                    // i1 keeps the matched record's id, and install loads the base record by it.
                    nItem.i1 = list.get(0).getId();
                    if(item.getVersion() <= list.get(0).getVersion())
                        nItem.installState = InstallState.end;
                    else
                        nItem.installState = InstallState.up;
                }else{
                    nItem.installState = InstallState.no;
                }
            }else{
                nItem.installState = InstallState.no;
            }
            nItem.name = item.getName();
            nItem.msg = msg;
            // o1 holds the parsed QItem that install passes to QUpgradeUtils.up; msg keeps the
            // file path.
            nItem.o1 = item;
            // Posted because addItem runs on the scan thread.
            App.getHandler().post(() -> mList.add(nItem));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // 安装
    private void install(int i){
        InstallItem m = mList.get(i);
        // The row is flagged as installing and redrawn before any work, so the list shows
        // progress.
        mList.get(i).isInstallIng = true;
        mList.nAdapter.notifyItemChanged(i);
        // end clears the installing flag and sets the row to end only on success; a failure keeps
        // the state already set. The row is then redrawn.
        InstallEvent install = new InstallEvent() {
            @Override
            public void end(boolean isOK) {
                mList.get(i).isInstallIng = false;
                if(isOK){
                    m.installState = InstallState.end;
                }
                mList.getAdapter().notifyItemChanged(i);
            }
        };
        QItem newItem = QUpgradeUtils.up((QItem) m.o1);
        // A null result from QUpgradeUtils.up means the item cannot be used, so the row falls back
        // to state no and the install ends as failed.
        if(newItem==null){
            App.echo("项目已损坏");
            m.installState = InstallState.no;
            install.end(false);
            return;
        }
        // For a matched record (end or up), the user chooses: 0 overwrites the stored record, 1
        // saves from a null base instead, and 2 or any other index cancels.
        if(m.installState == InstallState.end || m.installState == InstallState.up) {
            DiaTools.text(getContext(), null, "数据重复，是否替换原有数据？", "替换", "保留", "取消", (chId, nDialog) -> {
                boolean t = false;
                switch (chId) {
                    case 0://替换
                        // Replace converts newItem onto the record loaded by i1, and reEngine runs
                        // only after a successful save.
                        QSql qsql = QUtils.tQItem2QSql(LitePal.find(QSql.class, m.i1), newItem);
                        t = qsql.save();
                        if (t) {
                            QUtils.reEngine(qsql);
                        }
                        install.end(t);
                        break;
                    case 1://保留
                        QSql qsql1 = QUtils.tQItem2QSql(null, newItem);
                        t = qsql1.save();
                        if (t) {
                            QUtils.reEngine(qsql1);
                        }
                        install.end(t);
                        break;
                    case 2:
                        install.end(false);
                        break;
                    default:
                        install.end(false);
                        break;
                }
            });
        }else {
            // State no saves at once without a prompt, still passing the record found by i1 as the
            // base.
            QSql qsql = QUtils.tQItem2QSql(LitePal.find(QSql.class, m.i1), newItem);
            boolean t = qsql.save();
            if(t)
                QUtils.reEngine(qsql);
            install.end(t);
        }
    }

    /**
     * Also sets the listener on the list, so touches that land on the list reach it as well.
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
        mList.setOnTouchListener(l);
    }
}
