/*
 * Shows download records from the LitePal database as one list page in a bottom-sheet dialog and
 * drives DownloadService from it. onStart builds the list, loads every record and registers a
 * receiver for mbrowser_download broadcasts, which update or add rows while the dialog is open;
 * the receiver is unregistered on dismiss. Rows carry the record id, and each action re-reads the
 * record by that id first. update maps a record's numeric state to a status label and button icon,
 * and that icon in turn decides whether a button tap pauses or resumes.
 */
package cn.nr19.mbrowser.ui.diapage.download;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import cn.m.cn.CnFile;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.download.DownloadAction;
import cn.nr19.download.DownloadItem;
import cn.nr19.download.DownloadService;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.ui.diapage.dia.DiaPage;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class DownloadVv extends DiaPage{

    private DownReceiver receiver;
    private IListView mDownList;
    @Override
    public void onStart() {
        mDownList = new IListView(ctx);
        mDownList.inin(R.layout.down_item);
        // A tap on a finished row (state 5) opens its file from the record's directory and name; a
        // tap on any other row shows the menu anchored at the row's button view.
        mDownList.getAdapter().setOnItemClickListener((adapter, view, position) -> {
            if (mDownList.get(position).type2 == 5) {
                DownloadItem item = LitePal.find(DownloadItem.class,mDownList.get(position).id);
                if (item == null) {
                    return;
                }
                UFile.open(ctx,item.getDir(),item.getName());
            }else {
                showMenu(view.findViewById(R.id.button),position);
            }
        });
        // A button tap re-reads the record. Finished records get the menu; others get a service
        // intent whose action follows the icon that update set. The download icon (states 2, 4, 6)
        // sends RESUMED and any other icon sends PAUSE, so a paused row (state 2) resumes.
        mDownList.getAdapter().setOnItemChildClickListener((adapter, view, position) -> {
            DownloadItem item = LitePal.find(DownloadItem.class,mDownList.get(position).id);
            if (item != null) {
                if (item.getState() == 5) {
                    showMenu(view,position);
                }else {
                    Intent intent = new Intent(ctx, DownloadService.class);
                    intent.putExtra("item",item);
                    if (mDownList.get(position).buttonValue == R.mipmap.ic_download_down) {
                        intent.setAction(DownloadAction.RESUMED.name());
                    }else {
                        intent.setAction(DownloadAction.PAUSE.name());
                    }
                    ctx.startService(intent);
                }
            }
        });
        // The receiver is registered only after the first load, and it stays registered until the
        // dialog is dismissed.
        addView("下载管理",mDownList,0);
        reDownloadList();
        receiver = new DownReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("mbrowser_download");
        ctx.registerReceiver(receiver,filter);
        mDia.setOnDismissListener(dialog -> {
            ctx.unregisterReceiver(receiver);
        });
    }

    /**
     * Matches the broadcast record to a row by id. The first match is rebuilt in place and
     * redrawn, and an unmatched record is added as a new row through addItem; broadcasts without a
     * record are ignored.
     */
    public class DownReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadItem item = (DownloadItem) intent.getSerializableExtra("item");
            if (item == null) return;
            boolean is = false;
            for (int i=0;i<mDownList.getList().size();i++) {
                if (mDownList.get(i).id == item.getId()) {
                    is = true;
                    mDownList.getList().set(i,update(mDownList.get(i),item));
                    mDownList.re(i);
                    break;
                }
            }
            if (!is) {
                addItem(item);
            }
        }
    }


    /**
     * Clears the rows and adds every stored record in the order LitePal returns them. Active
     * records are inserted at index 0, so they end up reversed: active records A then B show as B,
     * A above the rest.
     */
    private void reDownloadList() {
        mDownList.clear();
        List<DownloadItem> list = LitePal.findAll(DownloadItem.class);
        for (DownloadItem downloadItem : list) {
            addItem(downloadItem);
        }
    }
    private void addItem(DownloadItem item){
        ItemList itemList = new ItemList();
        update(itemList,item);
        switch (item.getState()) {
            // 等待下载、下载中、重试、加载中的任务排在最前
            case 0:
            case 1:
            case 7:
            case 10:
                mDownList.add(itemList,0);
                break;
                default:
                    mDownList.add(itemList);
                    break;
        }

    }

    /**
     * Fills the given row in place and returns the same object. msg2 shows current and total size,
     * so 512 of 2048 bytes gives 512B / 2.00KB. States not listed below leave msg and buttonValue
     * as they were.
     */
    private ItemList update(ItemList itemList,DownloadItem item) {
        itemList.buttonType = 1;
        itemList.name = item.getName();
        itemList.id = item.getId();
        itemList.msg2 = getMSize(item.getCurSize()) + " / " + getMSize(item.getTotalSize());
        itemList.type2 = item.getState();
        switch (item.getState()) {
            case 0:
                itemList.msg = "等待下载";
                itemList.buttonValue = R.mipmap.ic_download_pause;
                break;
            case 10:
                itemList.msg = "加载中";
                itemList.buttonValue = R.mipmap.ic_download_pause;
                break;
            case 1:
                itemList.msg = "ing.";
                itemList.buttonValue = R.mipmap.ic_download_pause;
                break;
            case 2:
                itemList.msg = "暂停";
                itemList.buttonValue = R.mipmap.ic_download_down;
                break;
            case 4:
                itemList.msg = "下载错误";
                itemList.buttonValue = R.mipmap.ic_download_down;
                break;
            case 6:
                itemList.msg = "停止";
                itemList.buttonValue = R.mipmap.ic_download_down;
                break;
            case 7:
                itemList.msg = "重试";
                itemList.buttonValue = R.mipmap.ic_download_pause;
                break;
            case 5:
                itemList.msg = "下载完毕";
                itemList.buttonValue = R.mipmap.ic_menu_more;
                break;
        }
        return itemList;
    }
    /**
     * Removes only the first row with the record's id; with no match, nothing changes.
     */
    private void delRow(DownloadItem item) {
        for (int i=0;i<mDownList.getList().size();i++) {
            if (mDownList.get(i).id == item.getId()) {
                mDownList.delItem(i);
                return;
            }
        }
    }

    /**
     * If the record is already gone from the database, the list is reloaded and no menu appears.
     * The menu result is dispatched by option name, so the labels here and in the cases below must
     * match.
     */
    public void showMenu(View v,int p) {
        List<ItemList> list = new ArrayList<>();
        list.add(new ItemList("删除记录"));
        list.add(new ItemList("删除已完成"));
        list.add(new ItemList("删除所有记录"));
        DownloadItem item = LitePal.find(DownloadItem.class,mDownList.get(p).id);
        if (item == null) {
            reDownloadList();
            return;
        }
        DiaTools.redio_mini(ctx, UView.getX(v), UView.getY(v), list, i -> {
            switch (list.get(i).name) {
                case "删除记录":
                    if (CnFile.has(item.getDir() + "/" + item.getName())) {
                        // This dialog is asked only when the file exists on disk. Choice 0 also
                        // deletes the file, 2 cancels, and any other choice keeps the file. The
                        // record is deleted through the service with DEL, and its row is removed
                        // here at once.
                        JenDia.text(ctx, null, "是否同时删除下载文件", "确认", "仅删记录", "不删了", (i1, dialog) -> {
                            if (i1 == 2) return;
                            if (i1 == 0) {
                                CnFile.del(item.getDir() + "/" + item.getName());
                            }
                            Intent intent = new Intent(ctx, DownloadService.class);
                            intent.setAction(DownloadAction.DEL.name());
                            intent.putExtra("item",item);
                            ctx.startService(intent);
                            // Removes the row whose id matches the deleted record.
                            delRow(item);
                            M.echo("删除完毕");
                        });
                    }else {
                        Intent intent = new Intent(ctx, DownloadService.class);
                        intent.setAction(DownloadAction.DEL.name());
                        intent.putExtra("item",item);
                        ctx.startService(intent);
                        delRow(item);
                        M.echo("删除完毕");
                    }

                    break;
                case "删除已完成":
                    // Deletes finished records (state 5) straight from the database rather than
                    // through the service, then reloads the list; choice 0 also removes each file.
                    JenDia.text(ctx,null, "是否同时删除已下载文件","确认","仅删记录","不删了",(i1, dialog) -> {
                        if (i1 == 2) return;
                        List<DownloadItem> items = LitePal.where("state="+ UText.to(5)).find(DownloadItem.class);
                        for (DownloadItem downloadItem : items) {
                           if (i1 == 0) CnFile.del(downloadItem.getDir() + "/" + downloadItem.getName());
                            downloadItem.delete();
                        }
                        reDownloadList();
                    });
                    break;
                case "删除所有记录":
                    JenDia.text(ctx, null, "是否同时删除已下载文件", "确认", "仅删记录", "不删了", (i1, dialog) -> {
                        // Returns on choice 2 or -1. Otherwise it sends DELALL to the service and
                        // also deletes every stored record from the database here, removing files
                        // on choice 0, then reloads the list.
                        if (i1 == 2 || i1 == -1) return;
                        mDownList.clear();
                        Intent intent = new Intent(ctx, DownloadService.class);
                        intent.setAction(DownloadAction.DELALL.name());
                        ctx.startService(intent);
                        List<DownloadItem> items = LitePal.findAll(DownloadItem.class);
                        for (DownloadItem downloadItem : items) {
                            if (i1 == 0)
                                CnFile.del(downloadItem.getDir() + "/" + downloadItem.getName());
                            downloadItem.delete();
                        }
                        reDownloadList();
                    });
                    break;
            }
        });

    }

    @SuppressLint("DefaultLocale")
    private String getMSize(long curSize) {
        if (curSize < 1024){
            return curSize+"B";
        }else {
            double size = curSize/1024.0;
            if (size < 1024) {
                return String.format("%.2f",size)+"KB";
            }else {
                size = size/1024.0;
                if (size<1024) {
                    return String.format("%.2f",size)+"MB";
                }else {
                    size = size/1024.0;
                    return String.format("%.2f",size)+"GB";
                }
            }
        }
    }
}
