/*
 * Scans storage under /mnt/ on a background thread for files ending in ".msou" or ".MSOU", reads
 * each as text, parses it with Gson into an MSouItem and lists it for installation. GetFiles lists
 * the top directory and sends visible subdirectories to GetFiles2, which recurses within a depth
 * limit; both feed matching paths to addItem. addItem marks a file as installed when an EngineSql
 * row of type 3 has the same sign, and keeps the raw text on the row. install hands that text to
 * EngineUtils.install_msou_tips and updates the row from its callback.
 */
package cn.nr19.mbrowser.ui.page.urlpage.child;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.m.cn.CnFile;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.or.list.install.InstallItem;
import cn.nr19.mbrowser.or.list.install.InstallListView;
import cn.nr19.mbrowser.or.list.install.InstallState;
import cn.nr19.mbrowser.sql.EngineSql;
import cn.nr19.mbrowser.ui.main.search.engine.EngineUtils;
import cn.nr19.mbrowser.ui.page.core.ChildPage;
import cn.nr19.mbrowser.ui.page.msou.core.MSouItem;
import cn.nr19.u.utils.J;

import com.google.gson.Gson;

import java.io.File;
import java.util.List;

import org.litepal.LitePal;

/**
 * M搜导入界面
 */
@SuppressLint("ViewConstructor")
public class MSouInstallView extends ChildPage {

    public MSouInstallView(@NonNull MainActivity context) {
        super(context);
    }

    /**
     * mTipsFrame is the loading panel; mTtTips shows the directory being read.
     */
    private View mTipsFrame;
    private TextView mTitle,mTtTips;
    private InstallListView mList;

    @Override
    protected void onStart() {
        // Views are looked up on this page, which the layout is attached to.
        inflate(getContext(), R.layout.msou_install,this);

        mTipsFrame = findViewById(R.id.loadTips);
        mTitle = findViewById(R.id.title);
        mTtTips = findViewById(R.id.tipstext);

        mList = findViewById(R.id.list);
        mList.inin(0);
        // Only taps on the install child start an install.
        mList.getAdapter().setOnItemChildClickListener((adapter, view, position) -> {
            if ( view.getId() == R.id.install ){
                install(position);
            }
        });

        // Any other tap on a row whose msg is null shows a notice instead of installing.
        mList.getAdapter().setOnItemClickListener((adapter, view, position) -> {
            if ( mList.get(position).msg == null )
            M.echo2("该项目已损坏或非M搜项目！");
        });

        load();
    }

    public void load() {
        // Walking and reading run on this thread; view changes go through MyApp.handler.
        new Thread(()->{
            GetFiles("/mnt/",true);
        }).start();
    }

    /**
     * Checked before each entry and reset when GetFiles starts; a return through it skips hiding
     * the panel.
     */
    private boolean isStop;
    private void GetFiles(String Path, boolean IsIterative) //搜索目录，是否进入子文件夹
    {

        MyApp.handler.post(()->{
            mTipsFrame.setVisibility(View.VISIBLE);
            mTtTips.setText(Path);
        });

        isStop = false;

        File[] files=new File(Path).listFiles();

        // A null listing (a missing or unreadable directory) skips the loop but still reaches the
        // post that hides the panel.
        if ( files != null ) {
            for (File f : files) {
                if (isStop) return;

                if (f.isFile())
                {
                    // Only the exact endings ".msou" and ".MSOU" match; "a.Msou" does not.
                    String ext = f.getPath().substring(f.getPath().length() - 5);
                    if ( ext.equals(".msou")||ext.equals(".MSOU") ){ //判断扩展名
                        addItem(f.getPath());
                    }

                    // A non-iterative scan stops after the first plain file; load always passes
                    // true.
                    if ( !IsIterative ) break; // 如果不是搜索子文件夹 直接退出
                }
                else if (f.isDirectory() && !f.getPath().contains("/."))
                {
                    // Paths containing "/." are skipped, so hidden folders are never read.
                    GetFiles2(f.getPath(),IsIterative);
                }
            }
        }

        MyApp.handler.post(()->{
            mTipsFrame.setVisibility(View.GONE);
        });
    }

    private void GetFiles2(String Path, boolean IsIterative) //搜索目录，是否进入子文件夹
    {

        // Depth guard: count is the number of '/' after index 0 plus one. "/mnt/a/b/c/d/e" gives 6
        // and is read; one level deeper gives 7 and is skipped.
        int count = 0;
        int vi = 0;
        while (vi != -1){

            vi ++;

            vi = Path.indexOf("/",vi);

            count++;

            if ( count > 6 ) return;
        }

        MyApp.handler.post(()->{
            mTtTips.setText(Path);
        });

        File[] files=new File(Path).listFiles();

        if ( files == null ) return;

        for (File f : files) {
            if (isStop) return;

            if (f.isFile())
            {

                String ext = f.getPath().substring(f.getPath().length() - 5);
                if ( ext.equals(".msou")||ext.equals(".MSOU") ){ //判断扩展名
                    addItem(f.getPath());
                }
                // Here a non-iterative walk leaves the directory after its first plain file.
                if ( !IsIterative ) return ;
            }
            else if (f.isDirectory() && !f.getPath().contains("/."))
            {
                GetFiles2(f.getPath(),IsIterative);
            }
        }
    }

    /**
     * Runs on the scanning thread; exceptions such as malformed JSON are printed and the file gets
     * no row.
     */
    private void addItem( String msg ) {
        try {
            String t = CnFile.getFile2String(App.getCtx(),msg);
            if ( J.empty(t) ) return;

            InstallItem item = new InstallItem();
            MSouItem qz = new Gson().fromJson(t,MSouItem.class);

            if ( qz == null ) return;

            // A row starts as not installed and moves to end only when the sign is non-empty and
            // matches a stored engine.
            item.installState = InstallState.no;
            if ( !J.empty(qz.sign) ){
                // The type is bound as the string "3", the engine type these files are checked
                // against.
                List<EngineSql> qos = LitePal.where("sign=? and type=?",qz.sign,Integer.toString(3) ).find(EngineSql.class);
                if ( qos.size() > 0 ) {
                    item.installState = InstallState.end;
                    item.i1 = qos.get(0).getId();
                }
            }

            item.name = qz.name;
            item.msg = msg;
            // The raw text, not the parsed item, is what install passes on.
            item.t1 = t;

            MyApp.handler.post(()-> mList.add(item));
        }catch (Exception b){
            b.printStackTrace();
        }

        // Also runs after an exception, but the early returns above skip it.
        MyApp.handler.post(()->{
            mList.getAdapter().notifyDataSetChanged();
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
        // Touches on the list reach the same listener; mList comes from onStart.
        mList.setOnTouchListener(l);
    }

    /**
     * No state check here: duplicates and confirmation are left to EngineUtils.install_msou_tips,
     * whose callback clears the in-progress flag and marks the row end on success.
     */
    private void install(final int position) {
        InstallItem item = mList.get(position);
        mList.get(position).isInstallIng = true;
        mList.getAdapter().notifyItemChanged(position);

        EngineUtils.install_msou_tips(getContext(), item.t1,(b)->{
            item.isInstallIng = false;
            if ( b) item.installState = InstallState.end;
            mList.getAdapter().notifyItemChanged(position);
        });
    }
}
