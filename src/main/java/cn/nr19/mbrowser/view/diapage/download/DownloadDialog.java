/*
 * Lists the saved download records as a page, lets the user open or install finished files, lets
 * the user pause or resume the others through the download service, and deletes records. init
 * builds the list and its click handlers, then asks the activity for the service binder. Once the
 * binder arrives, ininList loads every DownloadSql row into items through get, and setListener
 * subscribes to state changes so matching rows are rebuilt in place. Rows and records share an id,
 * so each handler re-reads the record by the row's id before acting, and onDestroy removes the
 * subscription.
 */
package cn.nr19.mbrowser.view.diapage.download;

import android.view.View;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.view.activity.BrowserActivity;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.download.DownloadService;
import cn.nr19.mbrowser.download.DownloadSql;
import cn.nr19.mbrowser.utils.qm.QmUtils;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage3;
import cn.nr19.mbrowser.view.search.engine.EngineUtils;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.utils.UApkUtils;
import cn.nr19.u.utils.UUrl;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
  下载管理
 */
public class DownloadDialog extends DiaPage3 {

    /**
     * Each row mirrors one DownloadSql record: id is the record id, type2 its state, t the full
     * file path, and buttonValue the icon that decides what the row button does.
     */
    private IListView mDownList;
    /**
     * Null until the activity's binder callback in init runs; the button handler and setListener
     * return early while it is null.
     */
    private DownloadService.Binder downloadService;

    @Override
    protected void init() {
        super.init();
        mDownList = new IListView(ctx);
        mDownList.inin(R.layout.download_item);

        // A click on a finished row (state 5) installs or opens the file according to its
        // extension; a click on a row in any other state opens the same menu as the row's more
        // button.
        mDownList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            IListItem item;
            // A stale position or a null row, left where get found the file missing, ends the
            // click here.
            try {
                item = mDownList.get(position);
                if(item == null) {
                    return;
                }
            } catch (Exception e) {
                return;
            }
            if(mDownList.get(position).type2 == 5) {
                // The record is re-read so that a row whose database entry is already gone does
                // nothing.
                DownloadSql mSql = LitePal.find(DownloadSql.class, mDownList.get( position).id);
                if(mSql == null) return;

                // For "mqz" the file's text goes to QmUtils.install; the dialog closes only if no
                // exception is thrown, otherwise it stays open with a failure message.
                if(mDownList.get( position).type.equals("mqz")) {
                    try {
                        QmUtils.install(ctx,
                                UFile.getFile2String(
                                        new File(mDownList.get(position).t)
                                )
                        );
                        dismiss();
                    } catch (Exception e) {
                        App.echo("安装失败");
                    }
                    return;
                } else if(mDownList.get( position).type.equals("msou")) {
                    try {
                        String js = UFile.getFile2String(new File(mDownList.get(position).t));
                        // The install result arrives later through the callback, which shows
                        // success or failure.
                        EngineUtils.install_msou_tips(App.getAty(), js, bl -> {
                            if(bl) {
                                App.echo("安装完毕");
                            } else {
                                App.echo("安装失败");
                            }
                        });
                    } catch (Exception e) {
                        App.echo("安装失败");
                    }
                    return;
                } else if(mDownList.get( position).type.equals("apk")) {
                    try {
                        // Any exception is only reported; "install" is logged whether or not the
                        // installer started.
                        UApkUtils.installApp(App.getAty(), new File(mDownList.get( position).t));
                    } catch (Exception e) {
                        e.printStackTrace();
                        App.echo("安装失败");
                    }
                    App.log("install");
                    return;
                }

                // Every other extension falls through to a generic open of the file path.
                UFile.open(ctx, mDownList.get( position).t);
            } else {
                showMenu(view.findViewById(R.id.button), position);
            }
        });

        // The row button acts by its icon: the down icon (states 2, 4, 6) resumes, the pause icon
        // (states 0, 1, 7, 8, 10) pauses, and any other value, such as the more icon on finished
        // rows, opens the menu.
        mDownList.nAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if(view.getId() == R.id.button) {
                if(downloadService == null) {
                    return;
                }
                if(mDownList.get( position) == null) {
                    return;
                }
                DownloadSql mSql = LitePal.find(DownloadSql.class, mDownList.get( position).id);
                if(mSql == null) return;
                switch (mDownList.get( position).buttonValue) {
                    case R.mipmap.ic_download_down:
                        downloadService.getService().resume( mSql.id);
                        break;
                    case R.mipmap.ic_download_pause:
                        downloadService.getService().pause( mSql.id);
                        break;
                    default:
                        showMenu(view, position);
                        break;
                }
            }
        });
        setView(mDownList);
        setName("下载管理");

        // The list loads once the binder exists, before state updates are wired up.
        ((BrowserActivity) ctx).nBrowser.getDownloadService(binder -> {
            this.downloadService = binder;
            ininList();
            setListener();
        });
    }

    /**
     * Registers a single state listener on the service; a change to one record rebuilds only the
     * rows with that id and refreshes those positions.
     */
    private void setListener() {
        if(downloadService == null) {
            return;
        }

        downloadService.getService().setStateChangeListener(mSql -> {

            for(int i=0;i< mDownList.getList().size();i++) {
                if( mDownList.get(i) == null) {
                    continue;
                }
                if( mDownList.get(i).id == mSql.id) {
                    // Passing the existing item skips get's state-1 check and reuses the object;
                    // if the file has vanished, get deletes the record and returns null, so the
                    // slot becomes null, which other loops here skip.
                    mDownList.getList()
                            .set(i,get(
                            mDownList.get(i),
                            mSql
                    ));
                    mDownList.re(i);
                }
            }

        });
    }

    /**
     * Rebuilds the list from all records, newest id first within each group; for example ids 9
     * (done), 8 (downloading) and 7 (done) list as 8, 9, 7.
     */
    private void ininList() {

        mDownList.clear();

        // finished downloads are listed after the unfinished ones
        List<DownloadSql> lastList = new ArrayList<>();

        List<DownloadSql> dbSqls =  LitePal
                .order("id desc")
                .find(DownloadSql.class);

        for(DownloadSql sql : dbSqls) {
            if(sql.state == 5) {
                lastList.add(sql);
            } else {
                // A null item means get deleted this record because its file is missing.
                IListItem item = get(null,sql);
                if(item == null) {
                    continue;
                }
                mDownList.add(item);
            }
        }

        for(DownloadSql sql : lastList) {
            IListItem item = get(null,sql);
            if(item == null) {
                continue;
            }
            mDownList.add(item);
        }

    }

    /**
     * Fills an item from a record and returns it, or deletes the record and returns null when the
     * file at parentPath/name is missing. When a new item is built, a record stored as downloading
     * (1) that the service is not running is saved back as paused (2).
     */
    private IListItem get(IListItem item, DownloadSql sql) {
        if(item == null) {
            item = new IListItem();
            if(sql.state == 1) {
                boolean isIngDown = downloadService!=null?
                        downloadService.getService().isDownloadIng(sql.id)
                        :false;
                App.log("不是下载中噢");
                if(!isIngDown) {
                    sql.state =  2;
                    sql.save();
                }
            }
        }

        item.buttonType = 1;
        item.name = sql.name;
        item.id = sql.id;
        item.imgId = R.drawable.ic_file;
        item.t = sql.parentPath + "/" + sql.name;
        // This check runs for every state, so a record whose file is missing is deleted whenever
        // this method builds its row.
        if(!UFile.has(item.t)) {
            sql.delete();
            return null;
        }
        // m3u8 downloads show raw cur and total counts instead of byte sizes.
        if(sql.m3u8) {
            item.msg2 = sql.cur+" / "+sql.total;
        } else {
            item.msg2 =  getMSize(sql.cur)+" / "+ getMSize(sql.total);
        }
        // The row click handler reads type2 to tell finished rows from the rest.
        item.type2 = sql.state;

        switch (sql.state) {
            case 0:
                item.msg = "等待下载";
                item.buttonValue = R.mipmap.ic_download_pause;
                break;
            case 1:
                item.msg = "下载中";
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
            case 5:
                item.msg = "完毕";
                item.buttonValue = R.mipmap.ic_menu_more;
                // type is set only for finished rows and picks the install path on click; apk rows
                // show the package's icon and app name, with the file name moved to msg.
                item.type = UUrl.getFileExt(item.name);
                if(item.type.equals("apk")) {
                    item.imgdw = UApkUtils.getApkIcon(ctx,item.t);
                    App.log("item",item.imgdw==null);
                    item.name = UApkUtils.getApkName(ctx,item.t);
                    item.msg = sql.name;
                    item.msg2 = null;
                } else {
                    item.msg2 = getMSize(sql.cur);
                }
                break;
            case 6:
                item.msg = "停止";
                item.buttonValue = R.mipmap.ic_download_down;
                break;
            case 7:

                item.msg = "重试";
                item.buttonValue = R.mipmap.ic_download_pause;
                break;
            case 8:
                item.msg = "解析中";
                item.buttonValue = R.mipmap.ic_download_pause;
                break;
            case 10:
                item.msg = "加载中";
                item.buttonValue = R.mipmap.ic_download_pause;
                break;
            default:
                break;
        }

        return item;
    }

    /**
     * Opens a small menu at the view's position whose choice index means: 0 delete this record, 1
     * delete all finished records, 2 delete every record.
     */
    public void showMenu(View view, int position) {
        List<IListItem> ml = new ArrayList<>();
        ml.add(new IListItem("删除该记录"));
        ml.add(new IListItem("删除已完成"));
        ml.add(new IListItem("删除所有记录"));

        // The record is read once when the menu opens, and the closures below use this copy.
        final DownloadSql mSql = LitePal.find(DownloadSql.class, mDownList.get( position).id);
        if(mSql == null) return;

        DiaTools.redio_mini(
                ctx,
                UView.getX(view),
                UView.getY(view),
                ml,
                s -> {
                    switch (s) {
                        case 0:
                            // If the file exists the user chooses: 0 also deletes the file, 1
                            // removes only the record, 2 cancels.
                            File file = new File(mSql.parentPath+"/"+mSql.name);
                            if(UFile.has(file)) {
                                DiaTools.text(
                                        ctx,
                                        null,
                                        "是否同时删除下载文件",
                                        "确认",
                                        "仅删记录","不删了",
                                        (t, d) -> {
                                            // 不删了 leaves the task untouched.
                                            if(t == 2) return;
                                            // The task is paused before its record and row are
                                            // removed.
                                            downloadService.getService().pause(mSql.id);
                                            if(t == 0) {
                                                UFile.del(file);
                                            }
                                            LitePal.delete(DownloadSql.class, mSql.id);
                                            mDownList.delItem(position);
                                            App.echo("删除完毕");
                                        }
                                );
                            } else {
                                // With no file on disk the record is removed at once, without a
                                // prompt.
                                downloadService.getService().pause(mSql.id);
                                LitePal.delete(DownloadSql.class, mSql.id);
                                mDownList.delItem(position);
                                App.echo("删除完毕");
                            }

                            break;
                        case 1:
                            DiaTools.text(
                                    ctx,
                                    null,
                                    "是否同时删除已下载文件",
                                    "确认",
                                    "仅删记录","不删了",
                                    (t, d) -> {
                                        if(t == 2) return;
                                        // Finished records are taken from the database by state,
                                        // not from the rows on screen.
                                        for(DownloadSql sql : LitePal.where("state=5")
                                                .find(DownloadSql.class)) {
                                                    if(t == 0) {
                                                        UFile.del(sql.parentPath+"/"+sql.name);
                                                    }
                                                    sql.delete();
                                        }
                                        // Instead of removing rows one by one, the whole list is
                                        // reloaded; the state listener is detached first and
                                        // registered again after the reload.
                                        downloadService.getService().setStateChangeListener(null);
                                        ininList();
                                        setListener();
                            });
                            break;
                        case 2:
                            DiaTools.text(
                                    ctx,
                                    null,
                                    "是否同时删除已下载文件",
                                    "确认",
                                    "仅删记录","不删了",
                                    (t, d) -> {
                                        if(t == 2) return;
                                        // Everything is paused before any file or record is
                                        // removed. Only files of rows currently listed are
                                        // deleted; a null row (its file already gone) is skipped.
                                        downloadService.getService().pauseAll();
                                        if(t == 0) {
                                            for(IListItem item : mDownList.getList()) {
                                                if(item == null) continue;
                                                UFile.del(new File(item.t));
                                            }
                                        }
                                        LitePal.deleteAll(DownloadSql.class);
                                        mDownList.clear();
                            });
                            break;
                    }
                }
        );

    }

    /**
     * Turns a byte count into text, dividing by 1024 per unit and formatting with two decimals;
     * e.g. 500 gives "500B", 1536 gives "1.50KB", 5242880 gives "5.00MB". GB is the largest unit,
     * so larger values stay in GB.
     */
    private String getMSize(long temp) {
        if(temp<1024) {
            return temp+"B";
        }
        double tmp = temp /1024.0;
         if(tmp < 1024) {
            return String.format("%.2f", tmp)
                    + "KB";
        }
        tmp= tmp/1024;
        if(tmp < 1024) {
            return String.format("%.2f", tmp)
                    + "MB";
        }
        tmp= tmp/1024;
        return String.format("%.2f", tmp)
                + "GB";
    }

    /**
     * Removing the listener stops the service from calling into this dialog's list after it is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(downloadService != null)  {
            downloadService.getService().setStateChangeListener(null);
        }
    }
}
