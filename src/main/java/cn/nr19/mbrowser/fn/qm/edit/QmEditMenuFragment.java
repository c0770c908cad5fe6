/*
 * Builds the editor's index page from the project configuration returned by the manager: basic
 * attributes, the home and search interfaces, and the module, constant and asset lists. Every edit
 * is written straight into that configuration object or sent through manager calls, and the
 * matching list row is updated afterwards. Tapping a module, constant or asset asks the manager to
 * show it, with display type 1, 2 or 3 respectively. Assets are copied into or renamed under the
 * manager's temporary path plus "assets/", and a removed constant also deletes its file under
 * "val/". The manager must be set through inin before the view is created.
 */
package cn.nr19.mbrowser.fn.qm.edit;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fn.qm.item.QmItemMainJson;
import cn.nr19.mbrowser.fn.qm.mou.impl.QmMou;
import cn.nr19.mbrowser.utils.qm.QmUtils;
import cn.nr19.mbrowser.view.main.pageview.PageUtils;
import cn.nr19.mbrowser.widget.TextEditor;
import cn.nr19.u.DiaTools;
import cn.nr19.u.Pw;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.fileselect.UFileSelectDialog;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;
import cn.nr19.u.view_list.list_ed.EdListItem;
import cn.nr19.u.view_list.list_ed.EdListView;

import java.util.List;

public class QmEditMenuFragment extends QmEditChileFramege {

    //接口列表
    @BindView(R.id.interfaceList)
    EdListView mInterface;

    //作者等信息列表
    @BindView(R.id.qzInfoList)
    EdListView mAttr;

    //模块列表
    @BindView(R.id.moulist)
    IListView mMouList;

    //常量列表
    @BindView(R.id.valList)
    IListView mValList;

    //资源列表
    @BindView(R.id.assetsList)
    IListView mAssetsList;

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater,
                             @androidx.annotation.Nullable ViewGroup container,
                             @androidx.annotation.Nullable Bundle savedInstanceState) {
        // Without a manager no data can be shown, so a plain error view is returned and nothing is
        // bound.
        if(nEditManager == null) return PageUtils.createErrView(ctx,"页面已丢失");
        View v = inflater.inflate(R.layout.qm_edit_index,null);
        ButterKnife.bind(this,v);
        // initView reads the bound list fields, so it has to run after ButterKnife.bind.
        initView();
        return v;
    }

    @OnClick({R.id.addMou,R.id.addVal,R.id.addAssets})
    void onClick(View v){
        switch (v.getId()){
            case R.id.addMou:
                //添加新模块
                DiaTools.input(ctx, "添加模块", "模块标识(标题)", (text, extra) -> {
                    // An empty sign is rejected, and so is a sign the manager already resolves to
                    // a module, so each module key stays unique.
                    if(J.empty(text)) {
                        App.echo("标题不可为空");
                        return;
                    }
                    if( nEditManager.getMou(text) != null) {
                        App.echo("标题重复");
                        return;
                    }
                    // A new module starts with only its sign set and is registered with the
                    // manager before its row is added to the list.
                    QmMou mou = new QmMou(); mou.sign = text;
                    nEditManager.addMou(mou);
                    mMouList.add(new IListItem(text));
                });
                break;
            case R.id.addVal:
                //添加常量
                DiaTools.input(ctx, "添加常量", "常量名称", (text, extra) -> {
                    if(J.empty(text)) {
                        App.echo("常量标识不可为空");
                        return;
                    }
                    // A non-null value means the constant name is already taken; an existing empty
                    // value still counts as taken.
                    if(nEditManager.getVal(text) != null){
                        DiaTools.text(ctx,"添加失败，常量已存在。");
                        return;
                    }
                    // The constant is stored with an empty value right away, so it exists even if
                    // the editor that follows is closed without saving; saving overwrites it with
                    // the edited text.
                    nEditManager.putVal(text,"");
                    mValList.add(new IListItem(text));
                    TextEditor.show(ctx,"常量编辑："+text,null,(text1)->{
                        nEditManager.putVal(text,text1);
                    });
                });
                break;
            case R.id.addAssets:
                // Asset import is gated on the write-storage permission; when it is refused, only
                // a message is shown.
                Pw.get(granted -> {
                    if( !granted ){
                        DiaTools.text(ctx,"引用资源失败，需要文件读写权限");
                        return;
                    }
                    UFileSelectDialog.show(ctx, null, path -> {
                        String name = UText.getFileName(path);
                        // The suggested name is the picked file's own name, and the user may
                        // change it before the copy.
                        DiaTools.input(ctx, "重命名", "文件命名", name,(text, extra) -> {
                            // Names are checked against the rows already listed, so two assets
                            // can't share a file name in the assets folder.
                            for ( IListItem i : mAssetsList.getList()){
                                if( i.name.equals(text)){
                                    DiaTools.text(ctx,"添加失败，资源已存在。");
                                    return;
                                }
                            }
                            // 复制到工作目录 assets/ 下，再记入项目与资源列表
                            if (UFile.copyFile(path, nEditManager.getTmpPath()+"assets/"+text)) {
                                QmItemMainJson item = nEditManager.getItem();
                                // The assets list may be absent in a loaded configuration, so it
                                // is created on first use.
                                if (item.assets == null) item.assets = new java.util.ArrayList<>();
                                item.assets.add(text);
                                mAssetsList.add(new IListItem(text));
                            }
                        });
                    });
                },Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
        }

    }

    /**
     * Fills each list from the manager's current configuration and wires its handlers. The click
     * handlers use the row position p to decide which field to edit, so the order in which rows
     * are added matters.
     */
    private void initView() {
        QmItemMainJson item = nEditManager.getItem();
        /**
         * 基础信息
         */
        mAttr.inin();
        // Rows 0 to 4 are name, info, version, sign and base-URL prefix; the click and switch
        // handlers below depend on exactly this order.
        mAttr.add(new EdListItem(0,"名称",item.name));
        mAttr.add(new EdListItem(0,"简介",item.info));
        mAttr.add(new EdListItem(0,"版本",UText.to(item.version)));
        mAttr.add(new EdListItem(0,"标识",item.sign));
        // The base-URL row uses item type 2, and its value reaches the configuration only through
        // the switch listener at position 4.
        mAttr.add(new EdListItem(2,"补充链接前缀",UText.to(item.baseUrl)));

        mAttr.nAdapter.setOnItemClickListener((s, view, p) -> {
            switch (p){
                //标题
                case 0:
                    DiaTools.input(ctx,"名称","",(text, extra) -> {
                        nEditManager.getItem().name = text;
                        mAttr.setValue(p,text);
                    });
                    break;
                case 1:
                    DiaTools.input(ctx,"简介","",(text, extra) -> {
                        nEditManager.getItem().info = text;
                        mAttr.setValue(p,text);
                    });
                    break;
                case 2:
                    DiaTools.input_num(ctx,"轻站版本ID",mAttr.get(p).value,new DiaTools.OnDiaListener(){
                        @Override
                        public void enter(String text, String text2) {
                            // The text from the number dialog is parsed with UText.toInt before it
                            // is stored, while the row shows the raw text.
                            nEditManager.getItem().version = UText.toInt(text);
                            mAttr.setValue(p,text);
                        }
                    });
                    break;
                case 3:
                    // Option 0 confirms. The new sign is the MD5 of the current time in
                    // milliseconds, so each regeneration gives a different value.
                    DiaTools.text(ctx, "是否重新生成标识", (which, view1) -> {
                        if( which == 0) {
                            nEditManager.getItem().sign = Fun.getMD5(Long.toString(System.currentTimeMillis()));
                            mAttr.setValue(p, nEditManager.getItem().sign);
                        }
                    });
                    break;
            }
        });
        // Only position 4 (the base-URL row) reacts to the switch; it stores the checked state as
        // the baseUrl flag.
        mAttr.nAdapter.setOnSwitchCheckedChangeListener((isChecked, p) -> {
            switch (p){
                case 4:
                    item.baseUrl = isChecked;
                    break;
            }
        });
        /**
         * 接口列表
         */
        mInterface.inin();
        mInterface.add(new EdListItem(0,"主页",item.home));
        mInterface.add(new EdListItem(0,"搜索",item.search));
        // Row 0 picks the home module and row 1 picks the search module. Both choices come from
        // the names of the modules currently defined.
        mInterface.nAdapter.setOnItemClickListener((s, view, p) -> {
            List<String> names = QmUtils.getMou(nEditManager.getItem().mou);
            // With no modules defined there is nothing to choose, so a hint is shown and no popup
            // opens.
            if( names.size() == 0){
                App.echo2("请先定义模块");
                return;
            }
            // The popup opens at the horizontal touch position and at the tapped row's vertical
            // position.
            DiaTools.redio_mini_strs(ctx,mInterface.nDownPositionX,UView.getY(view),names,position -> {
                //主页
                if( p == 0)
                    nEditManager.getItem().home = names.get(position);
                //搜索
                else if( p == 1 )
                    nEditManager.getItem().search = names.get(position);
                // The row value is set and the row refreshed, so the chosen module name appears at
                // once.
                mInterface.setValue(p,names.get(position));
                mInterface.re(p);
            });
        });
        /**
         * 模块列表
         */
        mMouList.inin(R.layout.item_tt);
        mMouList.nAdapter.setOnItemClickListener((s, view, p) -> {
            nEditManager.setDisplayItem(1,mMouList.getName(p));
        });
        // The long-press menu maps option 0 to edit, 1 to rename, 2 to clone and 3 to delete, in
        // the order of the string array passed below.
        mMouList.nAdapter.setOnItemLongClickListener((s, view, p) -> {
            DiaTools.redio_mini(ctx, mMouList.nDownX, UView.getY(view), position -> {
                //编辑
                if( position == 0 ){
                    nEditManager.setDisplayItem(1,mMouList.getName(p));
                }
                //重命名
                else if( position == 1 ){
                    DiaTools.input(ctx, "重命名", "标识", mMouList.getName(p),(text, extra) -> {
                        if(J.empty(text)) {
                            App.echo("不可为空");
                            return;
                        }
                        // The module view is cleared before any check, so a rename dialog always
                        // closes the open module, even when the name is unchanged or rejected.
                        nEditManager.setDisplayItem(1,null);
                        if( text.equals(mMouList.getName(p))) return;
                        // Duplicates are checked against the listed names. For example, renaming
                        // "a" to "b" while "b" is listed stops here.
                        for (IListItem i : mMouList.getList()){
                            if( i.name.equals(text)){
                                App.echo("标题（标识）重复");
                                return;
                            }
                        }
                        // The old sign is read before the row is renamed, because afterwards
                        // getName(p) returns the new name.
                        String oldSign = mMouList.getName(p);
                        QmMou Mou = nEditManager.getMou(oldSign);
                        if(Mou == null) {
                            App.echo("失败");
                            return;
                        }
                        Mou.sign = text;
                        // The module is added under its new sign before the old key is removed, so
                        // the manager holds it under at least one key throughout; the editor then
                        // reopens it under the new sign.
                        nEditManager.addMou(Mou);
                        mMouList.setName(p,text);
                        nEditManager.removeMou(oldSign);
                        nEditManager.setDisplayItem(1,text);
                    });
                }
                //克隆
                else if( position == 2 ){
                    DiaTools.input(ctx, "新标题(标识)", "",(text, extra) -> {
                        // This check also covers null, unlike the add and rename dialogs, which
                        // use J.empty.
                        if(text == null || text.isEmpty()) {
                            App.echo("克隆失败，模块标题不能为空");
                            return;
                        }
                        if( nEditManager.getMou(text) != null) {
                            App.echo2("标题重复");
                            return;
                        }
                        // The source module is looked up by the long-pressed row's name, then
                        // re-registered under the typed sign and listed as a new row.
                        QmMou Mou = nEditManager.getMou(mMouList.get(p).name);
                        Mou.sign = text;
                        nEditManager.addMou(Mou);
                        mMouList.add(new IListItem(text));
                    });
                }
                //删除
                else if( position == 3) {
                    // Option 0 of this confirm dialog deletes. The display is cleared first so the
                    // module being removed is no longer shown, then the manager entry and the row
                    // are removed.
                    DiaTools.text(ctx, null, "是否确认删除该模板" + mMouList.getName(p), "确认", "取消", (i, v1) -> {
                        if( i == 0 ){
                            nEditManager.setDisplayItem(1,null);
                            nEditManager.removeMou(mMouList.getName(p));
                            mMouList.delItem(p);
                        }
                    });
                }
            },new String[]{"编辑","重命名","克隆","删除"});
            return true;
        });
        // Module keys are copied to an array and listed in the map's iteration order; each map
        // value is kept on the row's type2.
        if( item.mou != null ) {
            Object[] keys = item.mou.keySet().toArray();
            for (Object o : keys){
                IListItem i = new IListItem((String)o);
                i.type2 = item.mou.get( o );
                mMouList.add(i);
            }
        }
        /**
         * 常量列表
         */
        mValList.inin(R.layout.item_tt);
        mValList.nAdapter.setOnItemClickListener((s, view, p) -> {
            String key = mValList.getName(p);
            // Saving writes the edited text directly into the configuration's val map under the
            // same key.
            TextEditor.show(ctx,"常量编辑："+key,nEditManager.getVal(key),(text)->{
                nEditManager.getItem().val.put(key,text);
            });
            // The constant is shown in the manager's display as type 2 while the editor dialog is
            // open.
            nEditManager.setDisplayItem(2,mValList.getName(p));
        });
        mValList.nAdapter.setOnItemLongClickListener((s, view, p) -> {
            DiaTools.text(ctx,"删除确认",(i, view1) -> {
                if( i == 0 ) {
                    //先取名称，删除列表项后该位置已是其他项
                    String key = mValList.getName(p);
                    nEditManager.getItem().val.remove(key);
                    mValList.delItem(p);
                    // The constant's file at getTmpPath()+"val/"+key+".json" is deleted along with
                    // the configuration entry and the row.
                    UFile.del(nEditManager.getTmpPath()+"val/"+key+".json");
                }
            });
            return true;
        });
        if( item.val != null ) {
            Object[] keys = item.val.keySet().toArray();
            for (Object o : keys){
                IListItem i = new IListItem((String)o);
                mValList.add(i);
            }
        }
        /**
         * 资源列表
         */
        mAssetsList.inin(R.layout.item_i_auto_height);
        mAssetsList.nAdapter.setOnItemClickListener((s, view, p) -> {
            nEditManager.setDisplayItem(3,mAssetsList.getName(p));
        });
        // The asset menu maps option 0 to rename and option 1 to delete.
        mAssetsList.nAdapter.setOnItemLongClickListener((s, view, p) -> {
            DiaTools.redio_mini(ctx, mAssetsList.nDownX, UView.getY(view), i -> {
                if( i == 0 ){
                    //重命名
                    DiaTools.input(ctx, "重命名", "标题", mAssetsList.getName(p), (text, extra) -> {
                        // An unchanged name closes the dialog without touching the file; a name
                        // already listed is refused.
                        if( mAssetsList.getName(p).equals(text)) return;
                        for (IListItem q : mAssetsList.getList() ){
                            if( q.name.equals(text)){
                                DiaTools.text(ctx,"修改名称失败，对应名称资源已存在。");
                                return;
                            }
                        }
                        // The file is renamed inside the assets folder, for example from
                        // ".../assets/a.png" to ".../assets/b.png", and the row changes only if
                        // the rename succeeds.
                        String tmp = nEditManager.getTmpPath()+"assets/";
                        if( UFile.renameFile(tmp
                                +mAssetsList.getName(p)
                                ,tmp+text)){
                            mAssetsList.get(p).name = text;
                            mAssetsList.re(p);
                        }else {
                            App.echo("重命名失败");
                        }
                    });
                }else if( i == 1){
                    //删除
                    DiaTools.text(ctx,"删除确认",(i1, view1) -> {
                        if( i1 == 0 ) {
                            // Delete removes the file under the assets folder first, then the row.
                            UFile.del(nEditManager.getTmpPath()+"assets/"+mAssetsList.getName(p));
                            mAssetsList.delItem(p);
                        }
                    });
                }
            },new String[]{"重命名","删除"});
            return true;
        });
        // Assets are listed in the stored order; a missing list leaves the asset view empty.
        if( item.assets != null )
            for (String i : item.assets){
                mAssetsList.add(new IListItem(i));
            }
    }
}
