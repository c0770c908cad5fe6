/*
 * Lists the download records stored through LitePal as rows of an IListView inside a dialog page,
 * and lets the user resume, pause, open, install or delete them. ininList reads every DownloadSql
 * record and turns each into an ItemList through get(), which also deletes records whose file no
 * longer exists. A row's type2 holds the record state and its buttonValue holds the icon chosen
 * for that state, and the two click handlers branch on these fields. Once the download service
 * binder arrives, setListener pushes each state change back through get() into the matching rows,
 * and onDestroy removes that listener.
 */
package cn.nr19.mbrowser.frame.diapage.download;

import android.view.View;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.download.DownloadService;
import cn.nr19.mbrowser.download.DownloadSql;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage3;
import cn.nr19.mbrowser.frame.function.qz.core.QUtils;
import cn.nr19.mbrowser.frame.main.search.engine.EngineUtils;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.utils.UApkUtils;
import cn.nr19.u.utils.UUrl;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i_list.IListView;
import cn.nr19.u.view_list.i_list.ItemList;
import cn.nr19.u.view_list.i.IListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class DownloadDialog extends DiaPage3 {

    /**
     * Rows are ItemList objects built by get(). A row can become null when a state update finds
     * its file gone, because setListener stores get()'s null result, so the handlers skip null
     * rows.
     */
    private IListView mDownList;
    /**
     * Stays null until the binder callback in init runs; the child-click handler and setListener
     * do nothing while it is null.
     */
    private DownloadService.Binder downloadService;

    @Override
    protected void init() {
        super.init();
        mDownList = new IListView(ctx);
        mDownList.inin(R.layout.download_item);
        mDownList.nAdapter.setOnItemClickListener((adapter, view, i) -> {
            if ( mDownList.get(i) == null ) return;
            // type2 is the record state copied by get(), and 5 is the finished state. Finished
            // rows are dispatched on item.type, the file extension, which get() sets only for that
            // state.
            if ( mDownList.get(i).type2 == 5) {
                DownloadSql record = LitePal.find(DownloadSql.class, mDownList.get(i).id);
                // A row whose record has vanished from the database is ignored.
                if ( record == null ) return;
                if ( mDownList.get(i).type.equals("mqz")) {
                    try {
                        // The file at item.t is read whole as text and handed to QUtils.install2;
                        // the dialog closes only when no exception is thrown.
                        String data = UFile.getFile2String(new File(mDownList.get(i).t));
                        QUtils.install2(data);
                        dismiss();
                    } catch (Exception e) {
                        App.echo("安装失败");
                    }
                    return;
                }

                // 本地MSOU
                if ( mDownList.get(i).type.equals("msou")) {
                    try {
                        String data = UFile.getFile2String(new File(mDownList.get(i).t));
                        // The callback reports completion whatever its success flag is; only an
                        // exception from reading the file or starting the install shows the
                        // failure message.
                        EngineUtils.install_msou_tips(App.aty, data, new EngineUtils.OnEngineAddEvent() {
                            @Override
                            public void addEnd(boolean success) {
                                App.echo("安装完毕");
                            }
                        });
                    }catch ( Exception e ){
                        App.echo("安装失败");
                    }
                    return;
                }

                if ( mDownList.get(i).type.equals("apk")) {
                    try {
                        UApkUtils.installApp(App.aty, new File(mDownList.get(i).t));
                    } catch (Exception e) {
                        e.printStackTrace();
                        App.echo("安装失败");
                    }
                    // This log line runs after both a successful and a failed install.
                    App.log("install");
                    return;
                }

                //下载完成
                UFile.open(ctx,mDownList.get(i).t);
            } else {
                // Unfinished rows open the same menu as the button, anchored at the row's
                // R.id.button view.
                showMenu(view.findViewById(R.id.button),i);
            }
        });
        // The button's action follows the icon get() chose: the down icon (paused, error, stopped)
        // resumes, the pause icon (waiting, running, loading, parsing, retry) pauses, and any
        // other icon, such as a finished row's menu icon, opens the menu.
        mDownList.nAdapter.setOnItemChildClickListener((adapter,view, i) -> {
            if ( downloadService == null || mDownList.get(i) == null) return;
            DownloadSql record = LitePal.find(DownloadSql.class, mDownList.get(i).id);
            if ( record == null ) return;
            switch (mDownList.get(i).buttonValue) {
                case R.mipmap.ic_download_down: // 继续下载
                    downloadService.getService().resume(record.id);
                    break;
                case R.mipmap.ic_download_pause: // 暂停下载
                    downloadService.getService().pause(record.id);
                    break;
                default:
                    showMenu(view,i);
                    break;
            }
        });
        setView(mDownList);
        setName("下载管理");

        // Loading runs on the calling thread before the service binding below sets the listener.
        ininList();
        App.aty.getDownloadService(binder -> {
            // The binder is stored before setListener runs, since setListener returns early while
            // it is null.
            this.downloadService = binder;
            setListener();
        });
    }

    private void setListener() {
        if ( downloadService == null ) return;
        downloadService.getService().setStateChangeListener(record -> {
            // Every row carrying the record's id is rebuilt in place and refreshed at its own
            // position, not only the first match.
            for (int i=0;i<mDownList.getList().size();i++) {
                if (mDownList.get(i) == null) continue;
                if (mDownList.get(i).id == record.id) {
                    // get() fills and returns the same ItemList, or returns null after deleting
                    // the record when its file is missing, which leaves a null row.
                    mDownList.getList().set(i, get(mDownList.get(i), record));
                    mDownList.re(i);
                }
            }
        });
    }

    private void ininList(){
        mDownList.clear();

        // 已完成的记录放到列表末尾
        List<DownloadSql> overs = new ArrayList<>();
        // Records come newest id first; finished ones (state 5) are held back and appended after,
        // each group keeping descending id order. For ids 7 (finished), 6, 5 (finished), 4 the
        // rows read 6, 4, 7, 5.
        for (DownloadSql record:LitePal.order("id desc").find(DownloadSql.class)) {
            if ( record.state == 5 ) {
                overs.add(record);
                continue;
            }
            ItemList item = get(new ItemList(),record);
            // A null item means get() found no file and deleted the record, so nothing is added.
            if ( item != null )
                mDownList.add(item);
        }
        for ( DownloadSql over:overs ) {
            ItemList item = get(new ItemList(),over);
            if ( item != null )
                mDownList.add(item);
        }
    }

    /**
     * Fills item in place from record and returns it. The file check comes before the state check,
     * so a record in any state whose file is absent is deleted and null is returned.
     */
    private ItemList get(ItemList item, DownloadSql record) {
        item.buttonType = 1;
        item.name = record.name;
        item.id = record.id;
        item.imgId = R.drawable.ic_file;
        // The full path is parentPath, a slash and name, the same form showMenu builds when
        // deleting files.
        item.t = record.parentPath + "/" + record.name;

        if ( !UFile.has(item.t) ) {
            record.delete();
            return null;
        }

        // m3u8 progress is shown as the raw numbers, e.g. 3 / 120; other downloads go through
        // getMSize, so cur 1536 and total 2097152 give 1.50KB / 2.00MB.
        if (record.m3u8) {
            item.msg2 = record.cur + " / " + record.total;
        } else {
            item.msg2 = getMSize(record.cur) + " / " + getMSize(record.total);
        }
        item.type2 = record.state;
        // Each listed state sets a label and a button icon. A state not listed leaves msg and
        // buttonValue as they were, which for a row reused by setListener means the previous
        // state's values.
        switch (record.state) {
            case 10:
                item.msg = "加载中";
                item.buttonValue = R.mipmap.ic_download_pause;
                break;
            case 0:
                item.msg = "等待下载";
                item.buttonValue = R.mipmap.ic_download_pause;
                break;
            case 1:
                item.msg = "RUN";
                item.buttonValue = R.mipmap.ic_download_pause;
                break;
            case 2:
                item.msg = "暂停";
                item.buttonValue = R.mipmap.ic_download_down;
                break;
            case 4:
                item.msg = "错误";
                item.buttonValue = R.mipmap.ic_download_down;
                break;
            case 8:
                item.msg = "解析中";
                item.buttonValue = R.mipmap.ic_download_pause;
                break;
            case 5:
                item.msg = "完毕";
                item.buttonValue = R.mipmap.ic_menu_more;
                // item.type is the extension of the file name and is set only for finished rows.
                item.type = UUrl.getFileExt(item.name);
                if ( item.type.equals("apk")) {
                    // An apk row shows the icon and app name read from the package, moves the file
                    // name into msg and drops the size line.
                    item.imgdw =  UApkUtils.getApkIcon(ctx,item.t);
                    App.log("item",item.imgdw==null);
                    item.name = UApkUtils.getApkName(ctx,item.t);
                    item.msg = record.name;
                    item.msg2 = null;
                }else
                    item.msg2 = getMSize(record.cur);
                break;
            case 7:
                item.msg = "重试";
                item.buttonValue = R.mipmap.ic_download_pause;
                break;
            case 6:
                item.msg = "停止";
                item.buttonValue = R.mipmap.ic_download_down;
                break;
        }
        return item;
    }

    public void showMenu(View v,int i) {
        List<IListItem> items = new ArrayList<>();
        items.add(new IListItem("删除该记录"));
        items.add(new IListItem("删除已完成"));
        items.add(new IListItem("删除所有记录"));
        // The record is looked up before the popup opens, and without it no menu appears. Index i
        // is fixed at this moment and later used to drop the row.
        DownloadSql record = LitePal.find(DownloadSql.class,mDownList.get(i).id);
        if ( record == null ) return;
        DiaTools.redio_mini(ctx, UView.getX(v), UView.getY(v), items, which -> {
            switch (which) {
                case 0: // 删除该记录

                    File file = new File(record.parentPath + "/" + record.name);
                    // The keep-or-delete-file question is asked only when the file exists;
                    // otherwise the record is removed at once.
                    if ( UFile.has(file) ) {
                        DiaTools.text(ctx, null, "是否同时删除下载文件","确认", "仅删记录", "不删了", (choice, di) -> {
                            // "不删了" (choice 2) leaves the download untouched. Choice 0 also
                            // deletes the file; choice 1 deletes only the record.
                            if (choice == 2) return;
                            // The task is paused through the service before its record and row are
                            // removed.
                            downloadService.getService().pause(record.id);
                            if (choice == 0) {
                                UFile.del(file);
                            }
                            LitePal.delete(DownloadSql.class, record.id);
                            mDownList.delItem(i);
                            App.echo("删除完毕");
                        });
                    } else {
                        downloadService.getService().pause(record.id);
                        LitePal.delete(DownloadSql.class, record.id);
                        mDownList.delItem(i);
                        App.echo("删除完毕");
                    }
                    break;
                case 1: //删除已完成
                    DiaTools.text(ctx, null, "是否同时删除已下载文件", "确认", "仅删记录", "不删了", (choice, di) -> {
                        if (choice == 2) return;
                        // Finished records are found by their state in the database, not from the
                        // rows shown.
                        for (DownloadSql re : LitePal.where("state=5").find(DownloadSql.class)) {
                            if (choice == 0) {
                                UFile.del(re.parentPath + "/" + re.name);
                            }
                            re.delete();
                        }
                        // The listener is taken off while ininList rebuilds the rows and set again
                        // afterwards.
                        downloadService.getService().setStateChangeListener(null);
                        ininList();
                        setListener();
                    });
                    break;
                case 2://删除所有记录
                    DiaTools.text(ctx, null, "是否同时删除已下载文件", "确认", "仅删记录", "不删了", (choice, di) -> {
                        if (choice == 2) return;
                        // Every task is paused before any file or record is removed.
                        downloadService.getService().pauseAll();
                        if (choice == 0) {
                            // Files are deleted only for rows in the list (a null row, whose file
                            // is already gone, is skipped). The line below removes every record,
                            // including unlisted ones.
                            for (ItemList it : mDownList.getList()) {
                                if ( it == null ) continue;
                                UFile.del(new File(it.t));
                            }
                        }
                        // The whole table is emptied and the list cleared, so the dialog shows no
                        // rows.
                        LitePal.deleteAll(DownloadSql.class);
                        mDownList.clear();
                    });
                    break;
            }
        });
    }

    // 格式化文件大小
    private String getMSize(long i){
        // Each band is picked by integer division and printed with two decimals: 1536 gives
        // 1.50KB, and 1048575 stays in the KB band (1048575 / 1024 = 1023) yet prints as
        // 1024.00KB. String.format uses the default locale, so the decimal mark can differ.
        if ( i < 1024 ) {
            return i + "B";
        } else if ( i / 1024 < 1024) {

            return String.format("%.2f",( i / 1024d)) + "KB";
        } else {
            if ( i / 1024 / 1024 < 1024) {
                return String.format("%.2f", (i / 1024d / 1024d)) + "MB";
            } else {
                return String.format("%.2f", (i / 1024d / 1024d / 1024d)) + "GB";
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadService!=null) {
            // Removes the state listener so the service no longer updates rows of a dialog that is
            // gone; before the binder arrives there is nothing to remove.
            downloadService.getService().setStateChangeListener(null);
        }
    }
}
