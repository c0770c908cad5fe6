/*
 * Scans storage under /mnt/ on a background thread for files ending in ".m5", parses each with
 * Gson into a QuickMenuSql, and lists them for import into the LitePal database. onStart builds
 * the view and starts load. GetFiles lists the top directory and hands each visible subdirectory
 * to GetFiles2, which recurses within a depth limit; both pass matching files to addItem. addItem
 * marks a file as already installed when a saved row has the same sign, and every view change made
 * during the scan goes through MyApp.handler. install saves a new entry directly, and opens a
 * JenDia dialog to replace, keep both or cancel when the entry is already installed.
 */
package cn.nr19.mbrowser.ui.page.urlpage.child;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.m.cn.CnFile;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.or.list.install.InstallEvent;
import cn.nr19.mbrowser.or.list.install.InstallItem;
import cn.nr19.mbrowser.or.list.install.InstallListView;
import cn.nr19.mbrowser.or.list.install.InstallState;
import cn.nr19.mbrowser.sql.QuickMenuSql;
import cn.nr19.mbrowser.ui.diapage.setup.quick.QuickMenuUtils;
import cn.nr19.mbrowser.ui.page.core.ChildPage;

import com.google.gson.Gson;

import java.io.File;
import java.util.List;

import org.litepal.LitePal;

/**
 * m5菜单导入界面
 */
public class M5InstallView extends ChildPage{

    public M5InstallView(@NonNull MainActivity context) {
        super(context);
    }

    /**
     * mTips is the loading panel shown while scanning; its tipstext view shows the directory being
     * read.
     */
    private View mRoot,mTips;
    private TextView mTitle;
    /**
     * Holds one InstallItem per parsed file; click positions index into it for install.
     */
    private InstallListView mList;

    @Override
    protected void onStart() {
        // View.inflate with this as root attaches the layout to this page and returns the root, so
        // mRoot is this page itself.
        mRoot = inflate(getContext(), R.layout.msou_install,this);
        mTips = mRoot.findViewById(R.id.loadTips);
        mTitle = mRoot.findViewById(R.id.title);
        mTitle.setText("悬浮菜单功能导入");

        mList = mRoot.findViewById(R.id.list);
        mList.inin(0);

        // Only taps on the install child start an install; toForce is false, so a row marked end
        // always goes to the dialog.
        mList.getAdapter().setOnItemChildClickListener((adapter, view, position) -> {
            if ( view.getId() == R.id.install ){
                install(position,false);
            }
        });

        load();
    }

    public void load() {
        // Directory listing and file reading happen on this thread; view changes are posted
        // through MyApp.handler.
        new Thread(()->{
            GetFiles("/mnt/",true);
        }).start();
    }

    /**
     * Read before each entry by both walkers and reset to false when GetFiles starts; a return
     * caused by it skips the post that hides the tips panel.
     */
    private boolean isStop;
    private void GetFiles(String Path, boolean IsIterative) //搜索目录，是否进入子文件夹
    {

        MyApp.handler.post(()->{
            mTips.setVisibility(View.VISIBLE);

            ((TextView)findViewById(R.id.tipstext)).setText(Path);
        });

        isStop = false;

        // listFiles returns null when the path is not a readable directory; the panel is hidden
        // and nothing is added.
        File[] files=new File(Path).listFiles();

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
                // Case-sensitive check of the last three characters: "/mnt/a/menu.m5" matches,
                // "menu.M5" does not.
                if ( f.getPath().substring(f.getPath().length() - 3).equals(".m5") ){ //判断扩展名
                    addItem(f.getPath());
                }

                // When not iterative, the loop stops after the first plain file, matched or not;
                // load always passes true.
                if ( !IsIterative ) break; // 如果不是搜索子文件夹 直接退出
            }
            else if (f.isDirectory() && !f.getPath().contains("/."))
            {
                // Any path containing "/." is skipped, so hidden folders such as "/mnt/a/.cache"
                // and everything under them are never read.
                GetFiles2(f.getPath(),IsIterative);
            }
        }

        // Reached only after every nested GetFiles2 call has returned, so the panel stays up for
        // the whole walk.
        MyApp.handler.post(()->{
            mTips.setVisibility(View.GONE);
        });
    }

    private void GetFiles2(String Path, boolean IsIterative) //搜索目录，是否进入子文件夹
    {

        // Depth guard: count ends as the number of '/' after index 0 plus one, and the walk stops
        // once it passes 6. "/mnt/a/b/c/d/e" gives 6 and is read; "/mnt/a/b/c/d/e/f" gives 7 and
        // is skipped.
        int count = 0;
        int vi = 0;
        while (vi != -1){

            vi ++;

            vi = Path.indexOf("/",vi);

            count++;

            if ( count > 6 ) return;
        }

        MyApp.handler.post(()->{
            ((TextView)findViewById(R.id.tipstext)).setText(Path);
        });

        File[] files=new File(Path).listFiles();

        if ( files == null ) return;

        for (File f : files) {
            if (isStop) return ;

            if (f.isFile())
            {
                if ( f.getPath().substring(f.getPath().length() - 3).equals(".m5") ){
                    addItem(f.getPath());
                }
                // Unlike GetFiles, a non-iterative walk leaves this directory with return after
                // its first plain file.
                if ( !IsIterative ) return ;
            }
            else if (f.isDirectory() && !f.getPath().contains("/."))
            {
                GetFiles2(f.getPath(),IsIterative);
            }
        }
    }

    /**
     * Runs on the scanning thread; any exception, such as malformed JSON, is printed and the file
     * gets no row.
     */
    private void addItem( String msg ) {
        M.log("addpath",msg);
        try {
            String t = CnFile.getFile2String(App.getCtx(),msg);
            M.log("t",t);
            QuickMenuSql qz = new Gson().fromJson(t,QuickMenuSql.class);

            // Gson returns null for empty text, so an empty file adds nothing.
            if ( qz == null ) return;

            InstallItem item = new InstallItem();
            // The sign is the only duplicate key: a file without one always shows as not
            // installed.
            if ( qz.getSign() != null ){
                List<QuickMenuSql> qos = LitePal.where("sign=?",qz.getSign()).find(QuickMenuSql.class);
                // Only the first matching row is used; its id in i1 is what Replace overwrites,
                // and state end routes install to the dialog.
                if ( qos.size() > 0 ) {
                    item.i1 = qos.get(0).getId();
                    item.installState = InstallState.end;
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
            // The parsed entity is kept here and is the same object install later saves.
            item.o1 = qz;

            MyApp.handler.post(()-> mList.add(item));

            M.log("addin");
        }catch (Exception b){
            b.printStackTrace();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
        // The list also gets the listener so touches landing on it reach l too; mList is set in
        // onStart, which must have run first.
        mList.setOnTouchListener(l);
    }

    private void install(final int position, boolean toForce) {
        InstallItem item = mList.get(position);
        // The row shows its in-progress state until event.end clears the flag.
        mList.get(position).isInstallIng = true;
        mList.getAdapter().notifyItemChanged(position);

        // Only success moves the row to end; a failed or cancelled install keeps the old state so
        // it can be tried again.
        InstallEvent event = (b)->{
            mList.get(position).isInstallIng = false;
            if ( b) item.installState = InstallState.end;
            mList.getAdapter().notifyItemChanged(position);
        };

        final QuickMenuSql entity = (QuickMenuSql) item.o1;
        // With toForce false this is just state != end: a row in state no is saved at once, a row
        // in state end opens the dialog. addItem here sets only no or end.
        if ( item.installState != InstallState.end && !(toForce && item.installState == InstallState.up) ){
            event.end(entity.save());
        }else{

            JenDia.text(getContext(),null
                    ,"数据重复，是否替换原有数据？"
                    ,"替换"
                    ,"保留"
                    ,"取消",new JenDia.OnClickListener() {
                        @Override
                        public void onClick(int which, DialogInterface dialog) {
                            switch (which){
                                // Replace: the parsed entity is saved under the existing row's id.
                                case 0://update
                                    if ( item.i1 > 0 ) entity.assignBaseObjId(item.i1);
                                    boolean b = entity.save();
                                    event.end(b);
                                    break;
                                case 1:
                                    // LitePal treats an id of zero or below as unsaved, so this
                                    // save inserts a second row beside the stored one.
                                    entity.assignBaseObjId(-1);

                                    // The copy gets the sign QuickMenuUtils.getSign computes for
                                    // it instead of the imported one.
                                    entity.setSign(QuickMenuUtils.getSign(entity) );

                                    boolean s = entity.save();
                                    event.end(s);
                                    break;
                                // Cancel, and any other button value, clears the in-progress flag
                                // without changing the state.
                                case 2://cancal
                                    event.end(false);
                                    break;
                                default:
                                    event.end(false);
                                    break;
                            }
                        }
                    });
        }
    }
}
