/*
 * Scans storage under /mnt/ on a background thread for ".mqz" files, parses each with Gson into a
 * QItem, and lists them for import as QSql rows through LitePal. GetFiles lists the top directory
 * and passes each visible subdirectory to GetFiles2, which recurses within a depth limit; both
 * hand matching files to addItem. addItem compares the file's sign and version with any saved QSql
 * row to mark it new, newer or already installed, and posts the row through MyApp.handler. install
 * converts the QItem with QUtils.tQItem2QSql, saves it and calls QUtils.reEngine on success,
 * asking first through a JenDia dialog when the entry is already installed.
 */
package cn.nr19.mbrowser.ui.page.urlpage.child;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.m.cn.CnFile;
import cn.nr19.browser.core.App;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fun.qz.core.QItem;
import cn.nr19.mbrowser.fun.qz.core.QUtils;
import cn.nr19.mbrowser.or.list.install.InstallEvent;
import cn.nr19.mbrowser.or.list.install.InstallItem;
import cn.nr19.mbrowser.or.list.install.InstallListView;
import cn.nr19.mbrowser.or.list.install.InstallState;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.mbrowser.ui.page.core.ChildPage;

import com.google.gson.Gson;

import java.io.File;
import java.util.List;

import org.litepal.LitePal;

/**
 * 轻站导入界面
 */
@SuppressLint("ViewConstructor")
public class MQZInstallView extends ChildPage{

    public MQZInstallView(@NonNull MainActivity context) {
        super(context);
    }

    private View mRoot,mTips;
    /**
     * mTipsText is cached for GetFiles2; GetFiles looks the same view up by id.
     */
    private TextView mTitle,mTipsText;
    private InstallListView mList;

    @Override
    protected void onStart() {
        // inflate with this as root returns this page, so mRoot is the page itself.
        mRoot = inflate(getContext(), R.layout.msou_install,this);
        mTips = mRoot.findViewById(R.id.loadTips);
        mTitle = mRoot.findViewById(R.id.title);
        mTitle.setText("轻站导入");

        mTipsText = mRoot.findViewById(R.id.tipstext);

        mList = mRoot.findViewById(R.id.list);
        mList.inin(0);

        // Only taps on the install child start an install, always with toForce false.
        mList.nAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if ( view.getId() == R.id.install ){
                install(position,false);
            }
        });

        // Called last so the views the scan posts to are already found.
        load();
    }

    public void load() {
        // Listing and reading run on this thread; views are changed only through posts to
        // MyApp.handler.
        new Thread(()->{
            GetFiles("/mnt/",true);
        }).start();
    }

    /**
     * Checked before each entry by both walkers and reset when GetFiles starts; returning through
     * it skips the post that hides the tips panel.
     */
    private boolean isStop;
    private void GetFiles(String Path, boolean IsIterative) //搜索目录，是否进入子文件夹
    {

        MyApp.handler.post(()->{
            mTips.setVisibility(View.VISIBLE);

            ((TextView)findViewById(R.id.tipstext)).setText(Path);
        });

        isStop = false;

        File[] files=new File(Path).listFiles();

        // listFiles gives null for a path that is not a readable directory; the panel is hidden
        // and nothing is listed.
        if ( files == null ) {
            MyApp.handler.post(()->{
                mTips.setVisibility(View.GONE);
            });
            return;
        }
        for (File f : files) {
            if (isStop) return;

            if (f.isFile())
            {
                // Case-sensitive check of the last four characters: "site.mqz" matches, "site.MQZ"
                // does not.
                if ( f.getPath().substring(f.getPath().length() - 4).equals(".mqz") ){ //判断扩展名
                    addItem(f.getPath());
                }

                // A non-iterative scan stops after the first plain file, matched or not; load
                // always passes true.
                if ( !IsIterative ) break; // 如果不是搜索子文件夹 直接退出
            }
            else if (f.isDirectory() && !f.getPath().contains("/."))
            {
                // Paths containing "/." are skipped, so hidden folders and their contents are
                // never read.
                GetFiles2(f.getPath(),IsIterative);
            }
        }

        // Reached after all nested GetFiles2 calls return, so the panel covers the whole walk.
        MyApp.handler.post(()->{
            mTips.setVisibility(View.GONE);
        });
    }

    private void GetFiles2(String Path, boolean IsIterative) //搜索目录，是否进入子文件夹
    {

        // Depth guard: count becomes the number of '/' after index 0 plus one, and the walk stops
        // once it passes 6, so "/mnt/a/b/c/d/e" is read while "/mnt/a/b/c/d/e/f" (count 7) is not.
        int count = 0;
        int vi = 0;
        while (vi != -1){

            vi ++;

            vi = Path.indexOf("/",vi);

            count++;

            if ( count > 6 ) return;
        }

        MyApp.handler.post(()->{
            mTipsText.setText(Path);
        });

        File[] files=new File(Path).listFiles();

        if ( files == null ) return;

        for (File f : files) {
            if (isStop) return ;

            if (f.isFile())
            {
                if ( f.getPath().substring(f.getPath().length() - 4).equals(".mqz") ){
                    addItem(f.getPath());
                }
                // Here a non-iterative walk returns from the directory after its first plain file.
                if ( !IsIterative ) return ;
            }
            else if (f.isDirectory() && !f.getPath().contains("/."))
            {
                GetFiles2(f.getPath(),IsIterative);
            }
        }
    }

    /**
     * Parses one file as a QItem and adds a row. A null parse result is skipped, and any exception
     * is logged, so that file simply does not appear.
     */
    private void addItem( String msg ) {
        try {
            String t = CnFile.getFile2String(App.getCtx(),msg);
            QItem qz = new Gson().fromJson(t,QItem.class);

            if ( qz == null ) return;

            InstallItem item = new InstallItem();
            // Without a sign the file is always treated as new.
            if ( qz.getSign() != null ){
                List<QSql> qos = LitePal.where("sign=?",qz.getSign()).find(QSql.class);
                if ( qos.size() > 0 ) {
                    // i1 keeps the first matching row's id so install can hand that row to
                    // tQItem2QSql.
                    item.i1 = qos.get(0).getId();
                    // Versions decide between end and up: with version 3 stored, a file at 3 or 2
                    // is end, and a file at 4 is up.
                    if ( qz.getVersion() <= qos.get(0).getVersion() ){
                        item.installState = InstallState.end;
                    }
                    else{
                        item.installState = InstallState.up;
                    }
                }
                else{
                    item.installState = InstallState.no;
                }
            }
            else{
                item.installState = InstallState.no;
            }
            item.name = qz.getName();
            item.msg = msg;
            // The parsed QItem is kept for install, which casts it back.
            item.o1 = qz;

            MyApp.handler.post(()-> mList.add(item));
        }catch (Exception b){
            b.printStackTrace();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
        // Touches on the list reach the same listener; mList comes from onStart, which must run
        // first.
        mList.setOnTouchListener(l);
    }

    private void install(final int position, boolean toForce) {
        InstallItem item = mList.get(position);
        // The row shows as in progress until event.end clears the flag.
        mList.get(position).isInstallIng = true;
        mList.getAdapter().notifyItemChanged(position);

        // Only success marks the row end; failure or cancel keeps the old state so it can be
        // retried.
        InstallEvent event = (b)->{
            mList.get(position).isInstallIng = false;
            if ( b) item.installState = InstallState.end;
            mList.getAdapter().notifyItemChanged(position);
        };

        final QItem qItem = (QItem) item.o1;
        // toForce is always false here, so rows in state no and up are converted and saved at
        // once, and only state end opens the dialog.
        if ( item.installState != InstallState.end && !(toForce && item.installState == InstallState.up) ){
            // For an up row, i1 holds the stored row's id, so the lookup returns that row and it
            // is passed in with the parsed item.
            QSql qSql = QUtils.tQItem2QSql(LitePal.find(QSql.class,item.i1),qItem);
            boolean b = qSql.save();

            // The engine refresh runs only after a successful save.
            if ( b ){
                QUtils.reEngine(qSql);
            }

            event.end(b);
        }else{

            JenDia.text(getContext(),null
                    ,"数据重复，是否替换原有数据？"
                    ,"替换"
                    ,"保留"
                    ,"取消",(which, dialog) -> {
                        switch (which){
                            case 0://update
                                // Replace takes the same path as a direct install, with the stored
                                // row found by i1.
                                QSql qSql = QUtils.tQItem2QSql(LitePal.find(QSql.class,item.i1),qItem);
                                boolean b = qSql.save();
                                if ( b ){
                                    QUtils.reEngine(qSql);
                                }
                                event.end(b);
                                break;
                            case 1:
                                // Keep passes null instead of the stored row, so the conversion
                                // starts from the parsed item alone.
                                QSql qSql1 = QUtils.tQItem2QSql(null,qItem);
                                b = qSql1.save();
                                if ( b ){
                                    QUtils.reEngine(qSql1);
                                }
                                event.end(b);
                                break;
                            // Cancel and any other value clear the flag without changing the
                            // state.
                            case 2://cancal
                                event.end(false);
                                break;
                            default:
                                event.end(false);
                                break;
                        }
                    });
        }
    }
}
