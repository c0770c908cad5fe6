/*
 * Searches storage under "/mnt/" on a background thread for ".msou" files, reads each as a search
 * engine definition and lists it as installed or not by matching its sign against stored engines.
 * The scan follows the same split as the skill importer: GetFiles shows the tip and walks the top
 * level, GetFiles2 recurses with a depth limit, and every view change is posted to the main
 * handler. The raw JSON is kept on each row so install can pass it on unchanged.
 */
package cn.nr19.mbrowser.frame.page.url.put;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.mbrowser.frame.function.msou.core.MSouItem;
import cn.nr19.mbrowser.frame.main.search.engine.EngineUtils;
import cn.nr19.mbrowser.frame.page.impl.ChildView;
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

    private InstallListView mList;
    private View mRoot;
    private View mTips;
    private TextView mTipsText;
    private TextView mTitle;
    private boolean isStop;

    public MsouInstallView(Activity context) {
        super(context);
    }

    @Override
    protected void init() {
        mRoot = inflate(getContext(), R.layout.page_install,this);
        mTips = mRoot.findViewById(R.id.loadTips);
        mTitle = mRoot.findViewById(R.id.title);
        mTitle.setText("快搜引擎导入");
        mTipsText = mRoot.findViewById(R.id.tipstext);
        mList = mRoot.findViewById(R.id.list);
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



    /*
      Load
     */
    public void load(){
        // The walk and the database lookups run off the UI thread.
        new Thread(() -> GetFiles("/mnt/", true)).start();
    }

    private void GetFiles(String Path, boolean IsiteraTive)
    {
        App.getHandler().post(()->{
            mTips.setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.tipstext)).setText(Path);
        });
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
            // Returning here skips hiding the tips.
            if(isStop){
                return;
            }
            if(f.isFile())
            {
                // The suffix test is case-sensitive and covers exactly five characters, ".msou".
                if(f.getPath().substring(f.getPath().length() - 5).equals(".msou") ) {
                    addItem(f.getPath());
                }
                if(!IsiteraTive){
                    break;
                }
            }else
            {
                if(f.isDirectory() && !f.getPath().contains("/."))
                {
                    GetFiles2(f.getPath(), IsiteraTive);
                }

            }
        }
        App.getHandler().post(()->{
            mTips.setVisibility(View.GONE);
        });
    }

    // 目录层级过深时不再继续查找
    private void GetFiles2(String Path, boolean IsiteraTive)
    {
        // Same segment count as the skill importer but one level deeper: "/mnt/a/b/c/d/e/f" (7
        // segments) is listed, while eight segments return before listing.
        int file_path = 0;
        int file_number = 0;
        while (file_path != -1){
            file_path++;
            file_path = Path.indexOf("/",file_path);
            file_number++;
            if(file_number > 7)
                return;
        }
        App.getHandler().post(()->{
            mTipsText.setText(Path);
        });
        File[] files=new File(Path).listFiles();
        if(files == null){
            return;
        }
        for(File f:files)
        {
            if(isStop){
                break;
            }
            if(f.isFile())
            {
                if(f.getPath().substring(f.getPath().length() - 5).equals(".msou") ) {
                    addItem(f.getPath());
                }
                if(!IsiteraTive){
                    return;
                }
            }else
            {
                if(f.isDirectory() && !f.getPath().contains("/."))
                {
                    GetFiles2(f.getPath(), IsiteraTive);
                }

            }
        }
    }

    private void addItem(String path){
        try{
            String json = UFile.getFile2String(path);
            // An empty file is skipped before parsing.
            if(J.empty(json)){
                return;
            }
            InstallItem item = new InstallItem();
            MSouItem msou = new Gson().fromJson(json,MSouItem.class);
            if(msou == null){
                return;
            }
            item.installState = InstallState.no;
            if(!J.empty(msou.sign)){
                // Only stored engines of type 3 with the same sign count as installed; the type is
                // passed as the text "3" because the query takes string arguments.
                List<EngineSql> ls = LitePal.where("sign=? and type=?",msou.sign, Integer.toString(3)).find(EngineSql.class);
                if(ls.size() > 0){
                    item.installState = InstallState.end;
                    // The id of the matching stored engine is kept on the row in i1.
                    item.i1 = ls.get(0).getId();
                }
            }
            item.name = msou.name;
            item.msg = path;
            // The unparsed JSON is stored so install hands the exact file contents to the engine
            // installer.
            item.t1 = json;
            App.getHandler().post(() -> mList.add(item));
        }catch (Exception e){
            e.printStackTrace();
        }
        // The early returns above skip this refresh; it runs after a row was posted or after a
        // caught exception.
        App.getHandler().post(()->{
            mList.getAdapter().notifyDataSetChanged();
        });
    }


    private void install(int pos){
        InstallItem item = mList.get(pos);
        mList.get(pos).isInstallIng = true;
        mList.getAdapter().notifyItemChanged(pos);
        // The row stays in progress until the callback; only a success marks it installed.
        EngineUtils.install_msou_tips(getContext(), item.t1, success -> {
            item.isInstallIng = false;
            if(success)
                item.installState = InstallState.end;
            mList.getAdapter().notifyItemChanged(pos);
        });
    }


    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
        mList.setOnTouchListener(l);
    }
}
