/*
 * Builds a home screen of shortcut tiles stored as HomeSql rows in LitePal, plus an input entry, a
 * QR scan button and an optional background image. reload() clears the list and reads the rows on
 * a worker thread, posting each one to the UI thread, where addItem turns it into an ItemList with
 * a built-in icon, a downloaded or local bitmap, or a random color. A tap opens a tile by its type
 * unless edit mode is on; a long press or the add tile turns edit mode on, and taps then show a
 * menu to rename, change the icon or delete. startEdit and cancelEdit keep the isEditing flag, the
 * trailing add tile, the delete badges and the blank-area listener registered with App in step.
 */
package cn.nr19.mbrowser.ui.page.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.m.cn.Fun;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.wellalix.activity.ScanActivity;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.app.data.config.setup.MSetupKeys;
import cn.nr19.mbrowser.app.helper.AppHelper;
import cn.nr19.mbrowser.app.helper.BuiltUrlHelper;
import cn.nr19.mbrowser.fun.net.Net;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.sql.HomeSql;
import cn.nr19.mbrowser.ui.diapage.editor.TextEditor;
import cn.nr19.mbrowser.ui.diapage.home.AddHomeItemvV;
import cn.nr19.mbrowser.ui.diapage.record.RecordUtils;
import cn.nr19.mbrowser.ui.page.core.Page;
import cn.nr19.mbrowser.ui.page.core.PageUtils;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UFile;
import cn.nr19.utils.android.UView;

import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.List;

import org.litepal.LitePal;

@SuppressLint("ViewConstructor")
public class HomePage extends Page {

    /**
     * Root view inflated in onStart; it stays null until then, so setOnTouchListener ignores calls
     * made earlier.
     */
    private View mRoot;
    private ImageView mBackImage;

    public HomePage(@NonNull MainActivity activity) {
        super(activity);
    }

    @Override
    public void onStart() {
        mRoot = inflate(ctx, R.layout.homepage,null);
        setView(mRoot);

        // Forces the frame to the full window height instead of letting it size to its content.
        mRoot.findViewById(R.id.frame).setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MyApp.winInfo.height));
        nPageInfo.u1 = 1;
        nPageInfo.u2 = 9;
        nPageInfo.u3 = 6;
        nPageInfo.u4 = 4;
        nPageInfo.name = "主页";
        //输入框
        mRoot.findViewById(R.id.inputTt).setOnClickListener(v -> {
            //输入栏
            MFn.showInputView(-1,null);
        });
        //二维码
        mRoot.findViewById(R.id.erweima).setOnClickListener(v -> { saoma(); });
       //logo
        mRoot.findViewById(R.id.logo).setOnClickListener(v -> {
            MFn.showInputView(-1,null);
        });
        mList = mRoot.findViewById(R.id.listview);
        // Five tiles per row.
        mList.nRowSize = 5;
        mList.inin(R.layout.homepage_item,1);
        mList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The add tile: outside edit mode, startEdit appends a trailing add tile, so the lone
            // placeholder at index 0 (shown when the list is empty) is removed; for example [add]
            // becomes [add, add], then [add].
            if(isAddButton(mList.get(position)))
            {
                if(!isEditing){
                    //首先启动编辑
                    startEdit();
                    //删除首位加号按钮
                    if(mList.size() > 0 && isAddButton(mList.get(0)))
                        mList.delItem(0);
                }
                // The add dialog opens in both modes; the return keeps the add tile away from the
                // edit menu and openItem.
                new AddHomeItemvV().show();
                return;
            }
            if(isEditing){
                //在编辑状态下 点击弹窗
                DiaTools.redio_mini(ctx,UView.getX(view),UView.getY(view),i->{
                    switch (i){
                        case 0:{
                            // Empty input is ignored; otherwise the name changes in memory, the
                            // list refreshes, and only the name column of the row with this sqlId
                            // is updated.
                            TextEditor.show(TextEditor.TIPS_TEXT,"设置标题",mList.getName(position),n->{
                                if(J.empty(n))
                                    return;
                                mList.get(position).name = n;
                                mList.re();
                                //入库
                                ContentValues values = new ContentValues();
                                values.put("name",n);
                                LitePal.update(HomeSql.class,values,mList.get(position).sqlId);
                            });
                        } break;
                        case 1: {
                            // The result listener is set on the activity before the picker starts
                            // with request code 10; the picked image URI is stored as a local icon
                            // and reload() rebuilds every tile.
                            ctx.nSelectResultListener = img_uri -> {
                                //入库
                                ContentValues values = new ContentValues();
                                values.put("iconIsNetFile",false);
                                values.put("icon",img_uri);
                                LitePal.update(HomeSql.class,values,mList.get(position).sqlId);
                                //刷新界面
                                reload();
                            };ctx.startActivityForResult(new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 10);
                        } break;
                        case 2:{
                            // The entered URL is stored as the icon with iconIsNetFile true, so
                            // addItem downloads it on the next reload.
                            TextEditor.show(TextEditor.TIPS_URL,"设置网络图标",null,url->{
                                ContentValues values = new ContentValues();
                                values.put("iconIsNetFile",true);
                                values.put("icon",url);
                                LitePal.update(HomeSql.class,values,mList.get(position).sqlId);
                                //刷新界面
                                reload();
                            });
                        }break;
                        case 3:{
                            delItem(position);
                            return;
                        }
                    }
                    },new String[]{"设置标题","设置图标","设置网络图标","删除"});
                
            }else {
                //单击打开项目
                openItem(mList.get(position));
            }
        });
        // Only real tiles start edit mode on long press; the add tile is left to the click
        // handler.
        mList.nAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            if (!isAddButton(mList.get(position))) {
                startEdit();
            }
            return false;
        });
        mList.nAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // R.id.button is the delete badge child view that edit mode shows on each tile.
            if(view.getId() == R.id.button)
                delItem(position);
        });
        //背景
        mBackImage = mRoot.findViewById(R.id.backimage);
        //加载
        reload();
        //就绪
        ready();
    }

    /**
     * 加载网址
     */
    private void loadUrl(String url){
        //标准url
        if(!BuiltUrlHelper.open(url))
            MFn.loadUrl(url,false);
    }

    /*** 是否为加号按钮
     */
    private boolean isAddButton(ItemList i){
        // The add tile is recognised by a null name together with the add-item image.
        return i.name == null && i.imgId == R.mipmap.ic_additem;
    }

    /** 加载点击针对的item
     */
    private void openItem(ItemList itemList) {
        //获取对象信息
        HomeSql sql = LitePal.find(HomeSql.class, itemList.sqlId);
        // The row can be gone if it was deleted after the list was built.
        if(sql==null){
            M.echo2("打开姿势有误或本项目对应数据已失效。");
            return;
        }
        // type2 comes from sql.type in addItem: 1 does nothing, 110 and 2 open sql.value as a URL,
        // 3 and 4 open a bookmark or history record by valueId, 5 loads valueId through PageUtils;
        // other types do nothing.
        switch (itemList.type2) {
            case 1:
                break;
            case 110:
            case 2:
                loadUrl(sql.value);
                break;
            case 3:
                RecordUtils.openBookmark(sql.valueId);
                break;
            case 4:
                RecordUtils.openHistory(sql.valueId);
                break;
            case 5:
                PageUtils.load_qn(sql.valueId, 1);
                break;
        }
    }

    /** 删除项目
     */
    private void delItem(int position) {
        //删除sql
        LitePal.delete(HomeSql.class,mList.get(position).sqlId);
        //移除列表
        mList.delItem(position);
        //如果空集合 恢复添加按钮
        if(mList.size() == 0){
            // The database row goes first, then the tile; an emptied list gets the placeholder add
            // tile so the page always has something to tap.
            ItemList itemList = new ItemList();
            itemList.imgId = R.mipmap.ic_additem;
            mList.add(itemList);
        }
    }

    private void startEdit() {
        // Repeat calls return here, so the trailing add tile is appended only once.
        if(isEditing)return;
        //设置监听空白区域
        App.DisplayNullback(true, v -> {
            cancelEdit();
        });
        setConXY();
        isEditing = true;
        for (ItemList i:mList.getList()){
            // A non-null button string shows the delete badge; cancelEdit sets it back to null.
            i.button = " ";
        }
        //添加控件
        ItemList itemList = new ItemList();
        itemList.imgId = R.mipmap.ic_additem;
        mList.add(itemList);
        mList.re();
    }

    //设置空白区域范围
    private void setConXY() {
        // The region is the list's window bounds stretched 100 px above and below: a list at y 300
        // with height 600 gives y 200 to 1000.
        int[] xy = new int[2];
        mList.getLocationInWindow(xy);
        float x1 = xy[0];
        float y1 = xy[1] - 100;
        App.setNullBackContent(x1,y1,x1+mList.getWidth(),y1+mList.getHeight()+200);
    }

    /**
     * Shared by the click handlers, addItem and onBack.
     */
    private boolean isEditing;
    public void cancelEdit() {
        isEditing = false;
        //关闭监听
        App.DisplayNullback(false,null);
        //去除删除图标
        for (ItemList i:mList.getList()){
            i.button = null;
        }
        //删除加号控件
        if(mList.getName(mList.size()-1) == null)
            mList.delItem(mList.size() - 1);
        //列表空集合判断
        if(mList.size() == 0)
            mList.add(new ItemList(null,R.mipmap.ic_additem));
        mList.re();
    }

    private IListView mList;

    @Override
    public void reload() {
        // Clearing, each addItem and the final refresh are posted to the UI thread in that order,
        // so the clear runs before any tile is added, while the database query itself stays off
        // the UI thread.
        new Thread(()->{
            ctx.runOnUiThread(()->{
                mList.getList().clear();
            });

            List<HomeSql> all = LitePal.findAll(HomeSql.class);

            for (HomeSql i:all) {

                ctx.runOnUiThread(()->{
                    addItem(i);
                });

            }
            ctx.runOnUiThread(()->{
                // An empty table leaves only the placeholder add tile.
                if(all.size()==0){
                    ItemList itemList = new ItemList();
                    itemList.imgId = R.mipmap.ic_additem;
                    mList.add(itemList);
                }
                mList.re();
            });
        }).start();
        //设置背景
        ctx.runOnUiThread(()->{
            // The background shows only when the setting is on and the stored file path exists; in
            // every other case it is hidden.
            if(MSetupUtils.get(MSetupKeys.EnableHomeBackImage,false)){
                String part = MSetupUtils.get(MSetupKeys.HomeBackImageFileUrl, "");
                if(UFile.has(part)){
                    mBackImage.setVisibility(View.VISIBLE);
                    mBackImage.setImageURI(Uri.fromFile(new File(part)));
                }else {
                    mBackImage.setVisibility(View.GONE);
                }
            }else {
                mBackImage.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 增加主页项目
     */
    private void addItem(HomeSql sql){
        // Writes the row back through LitePal before building its tile.
        sql.save();
        //末位加号按钮
        if(mList.size() > 0 && isAddButton(mList.get(mList.size()-1))){
            mList.delItem(mList.size() - 1);
        }
        ItemList itemList = new ItemList();
        itemList.type2 = sql.type;
        itemList.name = sql.name;
        itemList.sqlId = sql.id;
        //编辑状态下显示删除图标
        if(isEditing){
            itemList.button = "";
        }
        //内置的图标
        if(sql.iconId != 0){

            // With a non-zero iconId, the three dia: values get fixed icons and any other value
            // uses iconId itself.
            if(J.eq(sql.value,"dia:qz")){
                itemList.imgId = R.mipmap.ic_home_app;
            }else if(J.eq(sql.value,"dia:bookmark")){
                itemList.imgId = R.mipmap.ic_home_bookmark;
            }else if(J.eq(sql.value,"dia:history")){
                itemList.imgId = R.mipmap.ic_home_history;
            }else {
                itemList.imgId = sql.iconId;
            }

        }else if(!J.empty(sql.icon) && sql.iconIsNetFile){
            //网络资源路径
            new Thread(()->{
                // Runs on a worker thread using the app cache; the bitmap is set and the list
                // refreshed on the UI thread, and null bytes leave the tile with no image.
                byte[] bb = Net.getByte(AppHelper.getCache(),sql.icon);
                if(bb != null){
                    Bitmap bmp = BitmapFactory.decodeByteArray(bb,0,bb.length);
                    ctx.runOnUiThread(()->{
                        itemList.imgBmp = bmp;
                        mList.re();
                    });
                }
            }).start();
        }else if(!J.empty(sql.icon) && !sql.iconIsNetFile && UFile.has(sql.icon)){
            //本地资源路径
            Bitmap bm = BitmapFactory.decodeFile(sql.icon);
            // A local file is decoded at once on the calling UI thread.
            itemList.imgBmp = bm;
        }else {
            // Fallback: a background color picked at random from ten ARGB values, each with alpha
            // 0xF0, using indexes 0 to 9.
            int[] color = {0xF09C9C9C,0xF0913F84,0xF0DF294F,0xF0FEAB45,0xF0FE844F,0xF08F8AF3,0xF00086F1,0xF0BB683C,0xF0D9AF6C,0xF0828EBA};
            itemList.imgBackColor = color[Fun.随机数(0,color.length-1)];
        }
        // The blank area is recomputed as the list grows; in edit mode the add tile comes back
        // only while there are fewer than 10 items, so 9 tiles plus the add tile make 10.
        mList.add(itemList);
        //更新删除图标的XY
        setConXY();
        //10个上限
        if(isEditing && mList.size()<10)
            mList.add(new ItemList(null,R.mipmap.ic_additem));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        if(mRoot == null)return;
        mRoot.findViewById(R.id.relative).setClickable(true);
        // The same listener goes on the container and the list so touches on either reach it.
        mRoot.findViewById(R.id.relative).setOnTouchListener(l);
        mList.setOnTouchListener(l);
    }

    public boolean onBack() {
        // Back while editing is consumed by leaving edit mode.
        if(isEditing){
            cancelEdit();
            return true;
        }
        return false;
    }

    /* **********************扫码************************** */
    public void saoma(){
        // Asks for camera permission; once granted, the scan activity starts with request code 6,
        // otherwise a message is shown.
        RxPermissions.getInstance(MyApp.ctx).request(Manifest.permission.CAMERA)
                .subscribe(granted -> {
                   if(granted) {
                       Intent intent = new Intent(ctx, ScanActivity.class);
                       MyApp.getAty().startActivityForResult(intent, 6);
                   }else{
                       M.echo("扫码开启失败，请给予相机权限！");
                   }
        });
    }

}
