/*
 * Editor for a 轻站 site that works on a scratch copy under AppConfig.tmpPath: main.json plus one
 * mou/<sign>.json per module. onCreateView settles the scratch folder, reusing it from the
 * arguments or creating it and writing it back. It then opens an existing site via inin or starts
 * a new one, and builds nManagerListener, the shared callback through which the drawer menu and
 * module fragments read nJson and add, remove and open modules. One module fragment is shown at a
 * time in nCurDisplayFragment. onSave writes main.json, copies the folder to
 * AppConfig.qmPath/<sign> and updates the QmSql row and engine; onDestroyView deletes the scratch
 * folder.
 */
package cn.nr19.mbrowser.view.main.pageview.qm;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.sql.QmSql;
import cn.nr19.mbrowser.fn.qm.edit.OnQmEditMangerListener;
import cn.nr19.mbrowser.fn.qm.edit.QmEditMenuFragment;
import cn.nr19.mbrowser.fn.qm.edit.QmEditMouFragment;
import cn.nr19.mbrowser.fn.qm.item.QmItemMainJson;
import cn.nr19.mbrowser.fn.qm.mou.impl.QmMou;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.utils.qm.QmManager;
import cn.nr19.mbrowser.utils.qm.QmUtils;
import cn.nr19.mbrowser.view.main.page.Page;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;

import com.google.gson.Gson;

import org.litepal.LitePal;

public class QmEditorPage extends Page {

    /**
     * Always gives the page a Bundle, because onCreateView writes tmpPath into getArguments().
     */
    public static QmEditorPage newItem(Bundle args) {
        QmEditorPage page = new QmEditorPage();
        if(args!=null) {
            page.setArguments(args);
        } else {
            page.setArguments(new Bundle());
        }
        return page;
    }

    private View mRoot;

    // edit 根目录
    private String nTmpPath;
    
    /**
     * In-memory main.json; its mou map holds module sign → type, and every module listed should
     * have a file under mou/.
     */
    private QmItemMainJson nJson;

    // 编辑时打开的签名
    private String openSign;

    private DrawerLayout mDrawer;
    private FrameLayout mContentFrame;

    // 主菜单
    private QmEditMenuFragment mMenu;
    // 当前显示中的 Fragment
    private Fragment nCurDisplayFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.qm_editor_page,null);
        getPageItem();
        this.nPageItem.name = "轻站工作台";

        // Writing the generated path back into the arguments lets a recreated page find the same
        // scratch folder.
        if(getArguments()!=null&&getArguments().getString("tmpPath")!=null) {
            nTmpPath = getArguments().getString("tmpPath");
        } else {
            nTmpPath = AppConfig.tmpPath + "qm/" + System.currentTimeMillis() + "/";
            getArguments().putString("tmpPath",nTmpPath);
        }
        // The folders are created before inin copies the existing site into them.
        UFile.newDir(nTmpPath);
        UFile.newDir(nTmpPath + "mou");
        UFile.newDir(nTmpPath + "assets");

        if(!J.empty(getArguments().getString("sign"))) {
            inin(getArguments().getString("sign"));
        } else {
            nJson = new QmItemMainJson();
            // A new site's sign is the MD5 of the current milliseconds with "qm" appended.
            nJson.sign = Fun.getMD5(System.currentTimeMillis() + "qm");
        }

        nManagerListener = new OnQmEditMangerListener() {
            // 获取主要数据
            @Override
            public QmItemMainJson getItem() {
                return nJson;
            }

            @Override
            public boolean canMou(String sign) {
                return nJson.mou.containsKey(sign);
            }


            // Prefers the shown module fragment's save() result when its sign matches, so edits
            // not yet on disk are included. Otherwise it reads the scratch file, and returns null
            // when neither exists.
            @Override
            public QmMou getMou(String sign) {
                if(nCurDisplayFragment instanceof QmEditMouFragment) {
                    QmMou mou = ((QmEditMouFragment) nCurDisplayFragment).save();
                    if(mou != null&& mou.sign.equals(sign)) return mou;
                }

                String path = nTmpPath + "mou/" + sign + ".json";
                if(UFile.has(path)) {
                    return new Gson().fromJson(UFile.getFile2String(path),QmMou.class);
                }

                return null;
            }

            @Override
            public String getVal(String name) {
                return nJson.val.get(name);
            }

            @Override
            public void putVal(String name, String val) {
            }

            @Override
            public void removeMou(String mouSign) {
                // When the shown fragment is editing this module's file, it is marked notSave and
                // the content area is cleared before the file is deleted, so that fragment does
                // not write it back.
                if(nCurDisplayFragment instanceof QmEditMouFragment && nCurDisplayFragment.getArguments()!=null
                        && J.eq(getTmpPath() + "mou/" + mouSign + ".json",nCurDisplayFragment.getArguments().getString("path"))) {
                    ((QmEditMouFragment) nCurDisplayFragment).notSave = true;
                    setCurDispalyContent("首页",null);
                }
                UFile.del(getTmpPath() + "mou/" + mouSign + ".json");
                nJson.mou.remove(mouSign);
            }

            @Override
            public void addMou(QmMou mou) {
                // Registers the module, writes its file, and only then opens it, since displayMou
                // points the fragment at that file.
                nJson.mou.put(mou.sign,mou.type);
                UFile.outTextFile(getTmpPath()+"mou/"+mou.sign+".json",new Gson().toJson(mou));
                setDisplayItem(1,mou.sign);
            }

            @Override
            public void setDisplayItem(int type, String sign) {

                mDrawer.closeDrawers();

                // Types 0 and 1 both open a module; any other type only closes the drawer.
                if(type == 0 ||type == 1) {
                    displayMou(sign);
                }

            }

            @Override
            public void mouChange(String sign, QmMou data) {
                // An empty sign is ignored, so no blank key enters the module map.
                if(J.empty(sign)) return;
                nJson.mou.put(sign,data.type);
            }

            @Override
            public String getTmpPath() {
                return nTmpPath;
            }
        };

        initView();

        return mRoot;
    }

    private OnQmEditMangerListener nManagerListener;

    /**
     * Starts an empty site with the same sign when main.json is missing from the site folder.
     */
    public void inin(String sign) {
        // Set before the existence check, so even a missing site keeps its sign for the later save
        // and DB lookup.
        openSign = sign;
        
        String qm = AppConfig.qmPath+sign+"/";

        if(!UFile.has(qm+"main.json")) {
            DiaTools.text(ctx,"对应的轻站已不存在");
            nJson = new QmItemMainJson();
            nJson.sign = sign;
            return;
        }
        
        // 加载工作文件夹
        UFile.copyFolder(qm,nTmpPath);
        // 获取 Json
        String json = UFile.getFile2String(qm + "main.json");
        // Read from the site folder after copying, so nJson matches the main.json now in the
        // scratch folder.
        nJson = new Gson().fromJson(json,QmItemMainJson.class);

    }

    private void initView() {

        mRoot.findViewById(R.id.btReturn).setOnClickListener(view -> Manager.goBack());

        mRoot.findViewById(R.id.btDebug).setOnClickListener(view -> onDebug());

        mRoot.findViewById(R.id.btSave).setOnClickListener(view -> onSave());

        mRoot.findViewById(R.id.btMenu).setOnClickListener(view -> mDrawer.openDrawer(Gravity.RIGHT));

        mDrawer = mRoot.findViewById(R.id.qm_editor_drawer);
        mContentFrame = mRoot.findViewById(R.id.contentFrame);

        // 显示主菜单
        mMenu = new QmEditMenuFragment();
        mMenu.inin(nManagerListener);
        getChildFragmentManager().beginTransaction().add(R.id.menuFrame,mMenu).show(mMenu).commit();

    }

    /**
     * Removes the previous fragment in its own transaction before adding the new one; passing null
     * just clears the content area.
     */
    private void setCurDispalyContent(String title, Fragment fragment) {

        // 追加新的内容
        if(nCurDisplayFragment != null) {
            getChildFragmentManager().beginTransaction().hide(nCurDisplayFragment).remove(nCurDisplayFragment).commit();
        }

        nCurDisplayFragment = fragment;

        if(nCurDisplayFragment != null) {
            getChildFragmentManager().beginTransaction().add(R.id.contentFrame,nCurDisplayFragment).show(nCurDisplayFragment).commit();
        }


    }

    private void displayMou(String sign) {

        if(J.empty(sign)) {
            setCurDispalyContent("为选择版块", null);
            return;
        }

        // The same path format that removeMou compares against the fragment's "path" argument.
        String curPath = nTmpPath + "mou/" + sign + ".json";

        if(!UFile.has(curPath)) {
            nManagerListener.getMou(sign);
        }

        // The fragment gets the listener and, in its arguments, the module's scratch path under
        // "path".
        QmEditMouFragment fragment = new QmEditMouFragment();
        fragment.inin(nManagerListener);

        Bundle bundle = new Bundle();
        bundle.putString("path",curPath);
        fragment.setArguments(bundle);

        setCurDispalyContent(sign,fragment);

    }

    // 保存文件
    private void onSave() {

        // The shown module is saved first, so its file is current before the folder is copied.
        if(nCurDisplayFragment instanceof QmEditMouFragment) {
            // 保存版块状态
            ((QmEditMouFragment)nCurDisplayFragment).save();
        }

        // 保存主文件
        if(mMenu!=null) {
            // mMenu is set in initView, so main.json is written once the view has been built.
            nJson.coreId = 8;
            UFile.outTextFile(nTmpPath+"main.json",new Gson().toJson(nJson));
        }

        // 复制到指定文件夹
        if(UFile.copyFolder(nTmpPath,AppConfig.qmPath+nJson.sign)) {

            // When the sign changed since opening, the old site folder is deleted, but only after
            // the copy succeeded.
            if(openSign!=null&&!J.eq(nJson.sign,openSign)) {
                // 删除原记录
                UFile.del(AppConfig.qmPath+openSign);
            }

            QmSql item = null;

            // The row is looked up by the old sign, so a rename updates the same row; a new site
            // gets a new row.
            if(openSign!=null) {
                item = LitePal.where("sign=?",openSign).findFirst(QmSql.class);
            }

            if(item ==null) item = new QmSql();
            item.name = nJson.name;
            item.sign = nJson.sign;
            item.version = nJson.version;
            item.icon = nJson.icon;
            item.save();

            QmUtils.initEngine(item,nJson.search,false);

            openSign = nJson.sign;
            App.echo("已保存");
        } else {
            App.echo("保存失败");
        }

    }

    /**
     * Saves first, so loadQm opens the fresh copy; when a module is shown, its sign is passed so
     * the site opens at that module, and a null save() stops with a message.
     */
    private void onDebug() {
        onSave();

        Bundle args = new Bundle();
        args.putString("sign",nJson.sign);

        String mouSign = null;

        if(nCurDisplayFragment instanceof QmEditMouFragment) {

            QmMou mou = ((QmEditMouFragment)nCurDisplayFragment).save();

            if(mou==null){
                App.echo2("当前模块已损坏或加载失败，请重新打开。");
                return;
            }

            mouSign = mou.sign;
            args.putString("mou",mou.sign);

        }

        QmManager.loadQm(ctx,nJson.sign,mouSign,null,false);

    }

    @Override
    public void onResume() {
        super.onResume();
        mRoot.setFocusableInTouchMode(true);
        mRoot.requestFocus();
        // A back-key release closes the open right drawer and consumes the event; otherwise the
        // key passes on.
        mRoot.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && mDrawer.isDrawerOpen(Gravity.RIGHT)) {
                mDrawer.closeDrawers();
                return true;
            }
            return false;
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the scratch folder is removed; the copy under qmPath stays, and anything not saved
        // is lost.
        UFile.del(nTmpPath);
    }

    private void displayVal(String sign) {
    }
}
