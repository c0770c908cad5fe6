/*
 * Scans storage under /mnt on a background thread for files ending in .m2, parses each as a JSON
 * skill record and lists it with an install state. The state comes from comparing the file's sign
 * and version with rows already stored through LitePal: no match means not installed, an equal or
 * lower version means installed, and a higher one means an upgrade. Tapping an item's install
 * button runs BugUtils.install, asking first whether to replace a skill that is already installed.
 * Scanning runs off the UI thread, so every view update is posted through MyApp.handler.
 */
package cn.nr19.mbrowser.ui.page.urlpage.child;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.m.cn.CnFile;
import cn.nr19.browser.core.App;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.fun.bnr.BugUtils;
import cn.nr19.mbrowser.or.list.install.InstallEvent;
import cn.nr19.mbrowser.or.list.install.InstallItem;
import cn.nr19.mbrowser.or.list.install.InstallListView;
import cn.nr19.mbrowser.or.list.install.InstallState;
import cn.nr19.mbrowser.sql.BfnSql;
import cn.nr19.mbrowser.ui.page.core.ChildPage;

import com.google.gson.Gson;

import java.io.File;
import java.util.List;

import org.litepal.LitePal;

@SuppressLint("ViewConstructor")
public class M2InstallView extends ChildPage {

    private View mRoot;

    private InstallListView mList;

    private View mTips;
    private TextView mTitle;

    public M2InstallView(@NonNull MainActivity context) {
        super(context);
    }

    @Override
    protected void onStart() {
        mRoot = inflate(getContext(), R.layout.msou_install,this);

        mTips = mRoot.findViewById(R.id.loadTips);

        mTitle = mRoot.findViewById(R.id.title);
        mTitle.setText("小虫技能导入");

        mList = mRoot.findViewById(R.id.list);
        mList.inin(0);
        // Only taps on the child view with id install start an install; confirmUpgrade is false
        // here, so upgrades install without the replace prompt.
        mList.nAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if(view.getId() == R.id.install) {
                install(position,false);
            }
        });

        load();
    }

    public void load(){
        // The scan touches the file system and the database, so it runs on a new thread; each call
        // to load starts another scan.
        new Thread(()->{
            GetFiles("/mnt/", true);
        }).start();
    }

    /**
     * Both scan loops check this flag and abandon the walk when it is set; GetFiles resets it to
     * false at the start of each scan.
     */
    private boolean isStop;

    private void GetFiles(String Path, boolean IsIterative) {

        MyApp.handler.post(() -> {
            mTips.setVisibility(VISIBLE);
            ((TextView)findViewById(R.id.tipstext)).setText(Path);
        });

        isStop = false;

        // listFiles gives null for a missing or unreadable path.
        File[] files = new File(Path).listFiles();
        // With no listing, the progress tip is hidden and the scan ends.
        if(files == null) {
            MyApp.handler.post(() -> {
                mTips.setVisibility(GONE);
            });
            return;
        }
        for (File f : files) {
            if(isStop) {
                return;
            }
            if (f.isFile()) {
                // The extension check compares the last three characters of the full path, so it
                // is case-sensitive.
                if (f.getPath().substring(f.getPath().length() - 3).equals(".m2")) {
                    addItem(f.getPath());
                }
                // In non-recursive mode the loop stops at the first file, whatever its extension;
                // directories listed before that file are still descended.
                if (!IsIterative) {
                    break;
                }
            } else if (f.isDirectory() && !f.getPath().contains("/.")) {
                // Entries whose path contains "/." are skipped. Subdirectories go through
                // GetFiles2, which adds a depth limit and leaves hiding the tip to GetFiles.
                GetFiles2(f.getPath(), IsIterative);
            }
        }

        // The tip is hidden only after the whole tree is walked, because GetFiles2 recurses on
        // this same thread.
        MyApp.handler.post(() -> {
            mTips.setVisibility(GONE);
        });
    }

    private void GetFiles2(String Path, boolean IsIterative) {
        // 目录层级过深时不再继续查找
        int cout = 0;
        int _cout = 0;
        // Depth check that counts slashes after the first character. For /mnt/a/b/c/d/e/f it finds
        // 6 slashes plus the final -1 step, 7 rounds, and returns. For /mnt/a/b/c/d/e it needs 6
        // rounds and goes on.
        while (cout != -1) {
            cout++;
            cout = Path.indexOf("/",cout);
            if(++_cout > 6) {
                return;
            }
        }
        // Shows the directory being walked in the tip text.
        MyApp.handler.post(() -> {
            ((TextView)findViewById(R.id.tipstext)).setText(Path);
        });
        File[] files = new File(Path).listFiles();
        if(files == null) {
            return;
        }
        for (File f : files) {
            if(isStop) {
                return;
            }
            if (f.isFile()) {
                if (f.getPath().substring(f.getPath().length() - 3).equals(".m2")) {
                    addItem(f.getPath());
                }
                if (!IsIterative) {
                    break;
                }
            } else if (f.isDirectory() && !f.getPath().contains("/.")) {
                GetFiles2(f.getPath(), IsIterative);
            }
        }
    }

    private void addItem(String t) {
        try {
            String json = CnFile.getFile2String(App.getCtx(), t);

            // A file that is not valid JSON throws and is skipped by the catch; a null result, as
            // Gson gives for empty content, is dropped too.
            BfnSql sqlx = new Gson().fromJson(json,BfnSql.class);
            if(sqlx == null) return;
            // Id -1 marks the record as new; when a stored row has the same sign, the record takes
            // that row's id instead.
            sqlx.assignBaseObjId(-1);
            InstallItem item = new InstallItem();
            if(sqlx.getSign() != null) {
                List<BfnSql> sqls = LitePal.where("sign=?",sqlx.getSign()).find(BfnSql.class);
                if(sqls.size() > 0) {
                    sqlx.assignBaseObjId(sqls.get(0).getId());
                    // Example: with stored version 3, a file version of 3 or 2 gives end and a
                    // file version of 4 gives up.
                    if(sqlx.getVersion() <= sqls.get(0).getVersion()) {
                        item.installState = InstallState.end;
                    }else {
                        item.installState = InstallState.up;
                    }
                }else {
                    item.installState = InstallState.no;
                }
            }else {
                item.installState = InstallState.no;
            }
            item.name = sqlx.getName();
            // msg holds the file path and o1 the parsed record, which install reads back.
            item.msg = t;
            item.o1 = sqlx;

            // The list is changed only on the UI thread.
            MyApp.handler.post(() -> mList.add(item));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void install(int index,boolean confirmUpgrade) {
        InstallItem item = mList.get(index);
        // Marks the row busy and redraws it; the event clears the flag and redraws again however
        // the install ends.
        mList.get(index).isInstallIng = true;
        mList.getAdapter().notifyItemChanged(index);
        InstallEvent event = success -> {
            mList.get(index).isInstallIng = false;
            if(success) {
                item.installState = InstallState.end;
            }
            mList.getAdapter().notifyItemChanged(index);

            // 即时刷新功能列表
            if(success) MFn.refreshBugfun();

        };
        BfnSql sqlx = (BfnSql) item.o1;

        // Installed items, and upgrades when confirmUpgrade is set, ask first. The positive button
        // keeps the matched id, and the negative resets it to -1. The neutral button or a cancel
        // ends the event with false, which clears the busy flag.
        if(item.installState == InstallState.end || (confirmUpgrade && item.installState == InstallState.up)) {
            DiaTools.text(getContext(),null,"是否替换原有技能？", "确定", "保留全部", "取消", (dialog, which) -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    BugUtils.install(sqlx, event);
                }else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    sqlx.assignBaseObjId(-1);
                    BugUtils.install(sqlx, event);
                }else {
                    event.end(false);
                }
            }, dialog -> {
                event.end(false);
            });
            return;
        }

        BugUtils.install(sqlx, event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        super.setOnTouchListener(onTouchListener);
        // The list gets the same listener, so touches on it reach the listener too.
        mList.setOnTouchListener(onTouchListener);
    }
}
