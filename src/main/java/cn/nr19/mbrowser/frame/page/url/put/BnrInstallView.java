/*
 * Searches storage under "/mnt/" on a background thread for ".bnr" files, parses each as JSON into
 * a skill record, and lists it with a state telling whether it is new, already installed, or newer
 * than the stored copy. Scan results reach the list only through posts to the main handler, since
 * the walk runs off the UI thread. GetFiles walks the top level and shows the progress tip;
 * GetFiles2 recurses with a depth limit; both stop early once isStop is set. Tapping a row's
 * install button runs install, which may ask whether to replace the stored skill, and reloads the
 * skill list after a success.
 */
package cn.nr19.mbrowser.frame.page.url.put;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.sql.BfnSql;
import cn.nr19.mbrowser.frame.function.bnr.BugUtils;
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

public class BnrInstallView extends ChildView {

    private InstallListView mList;
    private View mRoot;
    private View mTips;
    private TextView mTipsText;
    private TextView mTitle;
    /**
     * Shared between the scan thread and its callers; checked before each entry so a scan can be
     * cut short.
     */
    private boolean isStop;

    public BnrInstallView(Activity context) {
        super(context);
    }

    @Override
    protected void init() {
        mRoot = inflate(getContext(), R.layout.page_install,this);
        mTips = mRoot.findViewById(R.id.loadTips);
        mTitle = mRoot.findViewById(R.id.title);
        mTitle.setText("小虫技能导入");
        mTipsText = mRoot.findViewById(R.id.tipstext);
        mList = mRoot.findViewById(R.id.list);
        mList.inin(0);
        mList.nAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()){
                case R.id.install:
                    install(position,false);
                    break;
            }
        });
        load();
    }



    /*
      Load
     */
    public void load(){
        // The scan runs on a new thread because it touches the file system and the database for
        // every match.
        new Thread(() -> GetFiles("/mnt/", true)).start();
    }

    private void GetFiles(String Path, boolean IsiteraTive)
    {
        // Views may only be changed on the main thread, so the tip is updated through the handler.
        App.getHandler().post(()->{
            mTips.setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.tipstext)).setText(Path);
        });
        // Cleared at each scan start so a previous stop does not end the new scan at once.
        isStop = false;
        File[] files=new File(Path).listFiles();
        if(files == null){
            App.getHandler().post(()->{
                mTips.setVisibility(View.GONE);
            });
            return;
        }
        for(File f:files)
        {
            if(isStop)
                return;
            if(f.isFile())
            {
                // The suffix test is case-sensitive: "a.BNR" is not matched.
                if(f.getPath().substring(f.getPath().length() - 4).equals(".bnr") ) {
                    addItem(f.getPath());
                }
                // With IsiteraTive false the walk ends after the first file met at this level,
                // whether it matched or not.
                if(!IsiteraTive)
                    break;
            }else
            {
                if(f.isDirectory() && !f.getPath().contains("/."))
                {
                    GetFiles2(f.getPath(), IsiteraTive);
                }

            }
        }
        // Reached only when the top-level loop finishes; a stop leaves the tips showing.
        App.getHandler().post(()->{
            mTips.setVisibility(View.GONE);
        });
    }

    // 目录层级过深时不再继续查找
    private void GetFiles2(String Path, boolean IsiteraTive)
    {
        // Counts path segments and skips deeper directories: "/mnt/a/b" counts 3 (slashes at 4 and
        // 6, then -1); with seven or more segments the count exceeds 6 and the method returns
        // before listing.
        int file_path = 0;
        int file_number = 0;
        while (file_path != -1){
            file_path++;
            file_path = Path.indexOf("/",file_path);
            file_number++;
            if(file_number > 6)
                return;
        }
        App.getHandler().post(()->{
            mTipsText.setText(Path);
        });
        File[] files=new File(Path).listFiles();
        if(files == null)
            return;
        for(File f:files)
        {
            if(isStop)
                break;
            if(f.isFile())
            {
                if(f.getPath().substring(f.getPath().length() - 4).equals(".bnr") ) {
                    addItem(f.getPath());
                }
                if(!IsiteraTive)
                    return;
            }else
            {
                if(f.isDirectory() && !f.getPath().contains("/."))
                {
                    GetFiles2(f.getPath(), IsiteraTive);
                }

            }
        }
    }

    /**
     * Runs on the scan thread; unreadable files or invalid JSON throw inside the try and are
     * skipped.
     */
    private void addItem(String path){
        try{
            String json = UFile.getFile2String(path);
            BfnSql sql = new Gson().fromJson(json, BfnSql.class);
            if(sql == null)
                return;
            // -1 marks the record as new until a stored skill with the same sign is found.
            sql.assignBaseObjId(-1);
            InstallItem item = new InstallItem();
            if(sql.getSign() == null){
                item.installState = InstallState.no;
            }else {
                // A record without a sign cannot be matched and always counts as not installed.
                List<BfnSql> ls = LitePal.where("sign=?",sql.getSign()).find(BfnSql.class);
                if(ls.size() > 0){
                    sql.assignBaseObjId(ls.get(0).getId());
                    // An equal or lower version counts as installed; only a strictly higher file
                    // version offers an update.
                    if(sql.getVersion() <= ls.get(0).getVersion()){
                        item.installState = InstallState.end;
                    }else {
                        item.installState = InstallState.up;
                    }
                }else {
                    item.installState = InstallState.no;
                }
            }
            item.name = sql.getName();
            item.msg = path;
            item.o1 = sql;
            App.getHandler().post(() -> mList.add(item));
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private void install(int pos,boolean replace){
        InstallItem item = mList.get(pos);
        // The installing flag is set before the work starts so the row shows progress until the
        // callback clears it.
        mList.get(pos).isInstallIng = true;
        mList.getAdapter().notifyItemChanged(pos);
        // On success the row becomes installed and the skill list is reloaded; on failure only the
        // progress flag is cleared.
        InstallEvent e = success -> {
            mList.get(pos).isInstallIng = false;
            if(success)
                item.installState = InstallState.end;
            mList.getAdapter().notifyItemChanged(pos);
            if(success)
                Manager.reloadBnrFunctionList();
        };

        BfnSql sql = (BfnSql)item.o1;
        // The click handler passes replace as false, so an update installs directly and only an
        // already installed skill asks first.
        if(item.installState == InstallState.end || (replace && item.installState == InstallState.up)){
            // Choice 0 keeps the stored id and overwrites that record; choice 1 resets the id to
            // -1 so the file is added beside the stored one.
            DiaTools.text(getContext(), null, "是否替换原有技能？", "确定", "保留全部", "取消", (which, dialog) -> {
                switch (which){
                    case 0://确定
                        BugUtils.install(sql,e);
                        break;
                    case 1://保留全部
                        sql.assignBaseObjId(-1);
                        BugUtils.install(sql,e);
                        break;
                    default:
                        e.end(false);
                        break;
                }
            }, dialog -> e.end(false));
        }else {
            BugUtils.install(sql,e);
        }

    }


    /**
     * The listener is also set on the inner list so touches on the rows reach it.
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
        mList.setOnTouchListener(l);
    }
}
