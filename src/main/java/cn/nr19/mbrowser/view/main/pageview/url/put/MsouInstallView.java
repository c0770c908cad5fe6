/*
 * Scans shared storage on a background thread for files whose path ends in ".msou" and lists each
 * one that parses as an MSouItem. A file is marked installed when an EngineSql row of type 3 with
 * the same sign already exists. The folder walk updates a loading hint and the list through
 * App.uiThread. Pressing a row's install button hands the file's raw JSON to
 * EngineUtils.install_msou_tips and redraws that row as the install runs and when it completes.
 */
package cn.nr19.mbrowser.view.main.pageview.url.put;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.mbrowser.fn.old.page.impl.ChildView;
import cn.nr19.mbrowser.view.main.pageview.msou.core.MSouItem;
import cn.nr19.mbrowser.view.search.engine.EngineUtils;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.utils.J;
import cn.nr19.u.view_list.install.InstallItem;
import cn.nr19.u.view_list.install.InstallListView;
import cn.nr19.u.view_list.install.InstallState;

import com.google.gson.Gson;

import java.io.File;
import java.util.List;

import org.litepal.LitePal;

public class MsouInstallView extends ChildView {
    private View mRoot;
    private InstallListView mList;
    private View mTips;
    private TextView mTitle,mTipsText;

    /**
     * The scan loops check this flag before each entry, and GetFiles resets it to false at the
     * start.
     */
    private boolean isStop;

    public MsouInstallView(Activity ctx) {
        super(ctx);
    }

    @Override
    protected void init() {
        mRoot = inflate(getContext(), R.layout.page_install,this);

        mTips = mRoot.findViewById(R.id.loadTips);
        mTitle = mRoot.findViewById(R.id.title);
        mTitle.setText("快搜引擎导入");
        mTipsText = mRoot.findViewById(R.id.tipstext);
        mList = (InstallListView) mRoot.findViewById(R.id.list);
        mList.inin(0);
        mList.nAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()){
                case R.id.install:
                    install(position);
                    break;
            }
        });

        load();
    }

    public void load() {
        // The walk runs on a new plain thread, so every view change inside it is posted with
        // App.uiThread.
        new Thread(()->GetFiles(AppConfig.sdcard,true)).start();
    }

    private void GetFiles(String path, boolean isRecursive) {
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
            // When isStop is set, the walk returns at once and skips the final step that hides the
            // hint.
            if(isStop) return;
            if(f.isFile()){
                if(f.getPath().substring(f.getPath().length()-5).equals(".msou"))
                    addItem(f.getPath());

                // When isRecursive is false, the loop ends after the first regular file, whether
                // or not it matched. load always passes true.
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
        // This depth guard counts the slashes after the first character. The loop runs once for
        // each slash plus once more when indexOf returns -1. For example,
        // "/storage/emulated/0/a/b/c/d/e" has 7 such slashes, so sum reaches 8 and the folder is
        // skipped. A path with 6 such slashes is still scanned.
        while (index != -1)
        {
            index ++;
            index = path.indexOf("/",index);
            if(++sum > 7)
                return;
        }

        // The hint text shows the folder being scanned.
        App.uiThread(()->mTipsText.setText(path));
        File[] dirs = null;
        dirs = new File(path).listFiles();
        if(dirs==null) return;
        for (File f : dirs) {
            if(isStop) return;
            if(f.isFile()){
                if(f.getPath().substring(f.getPath().length()-5).equals(".msou"))
                    addItem(f.getPath());

                if(isRecursive==false) return;
            }else if(f.isDirectory()){
                if(f.getPath().contains("/.")) continue;
                GetFiles2(f.getPath(),isRecursive);
            }
        }
    }

    /**
     * 添加列表项
     */
    private void addItem(String file) {
        try {
            // Empty files are skipped. Malformed JSON throws inside this try, and the exception is
            // printed.
            String s = UFile.getFile2String(file);
            if(J.empty(s)){
                return;
            }
            InstallItem item = new InstallItem();
            MSouItem msou = new Gson().fromJson(s,MSouItem.class);
            if(msou==null)
                return;

            item.installState = InstallState.no;

            // A match is looked up by sign with type "3". The first match's id is stored in
            // item.version, and its presence marks the row installed. A missing or empty sign
            // leaves the state as no.
            if (!J.empty(msou.sign)) {
                List<EngineSql> sqls = LitePal
                        .where("sign=? and type=?",msou.sign, Integer.toString(3))
                        .find(EngineSql.class);

                if (sqls.size() > 0) {
                    item.installState = InstallState.end;
                    item.version = sqls.get(0).id;
                }

            }
            item.name = msou.name;
            item.msg = file;
            // t1 carries the raw file text, because install later passes it to EngineUtils.
            item.t1 = s;
            App.uiThread(()->mList.add(item));
        }catch (Exception e){
            e.printStackTrace();
        }

        // The item is added on the UI thread, and the adapter is told on the UI thread. This
        // runs even after a caught exception.
        App.uiThread(()->mList.getAdapter().notifyDataSetChanged());
    }

    private void install(int pos){
        InstallItem item = mList.get(pos);
        // The row is marked as installing and redrawn before the asynchronous install starts. The
        // callback clears the flag, sets the state to end only when ok is true, and redraws the
        // same position.
        mList.get(pos).isInstallIng = true;
        mList.getAdapter().notifyItemChanged(pos);
        EngineUtils.install_msou_tips(getContext(),item.t1,(ok)->{
            item.isInstallIng = false;

            if(ok){
                item.installState = InstallState.end;
            }

            mList.getAdapter().notifyItemChanged(pos);
        });
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
        // The listener is also set on the list so that touches landing on it reach the same
        // handler.
        mList.setOnTouchListener(l);
    }
}
