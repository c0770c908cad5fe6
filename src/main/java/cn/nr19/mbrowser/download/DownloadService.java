/*
 * Bound Android service that runs file downloads and keeps their LitePal DownloadSql rows in step
 * with progress. Plain URLs go through an okdownload DownloadTask and M3U8 playlists through an
 * M3U8DownloadTask. Both kinds sit in nTaskList as TackItem entries while active. Their listener
 * callbacks update the row's state, cur and total, remove the entry when the download finishes,
 * fails or is cancelled, and pass the row to the single OnStateChangeListener. nTaskList is
 * created only in Binder.bindComplete, so a client must call that before adding, pausing or
 * resuming tasks, and pauseAll in onDestroy reads it too.
 */
package cn.nr19.mbrowser.download;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.download.m3u8.M3U8DownloadTask;
import cn.nr19.mbrowser.download.m3u8.bean.OnDownloadListener;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener3;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class DownloadService extends Service {

    /**
     * Holds one entry per download this service is running; an entry is removed on pause,
     * completion, cancellation or error. It is null until bindComplete runs.
     */
    public List<TackItem> nTaskList;

    /**
     * 刷新大小次数
     * 1 - 20，当到20后就存储
     */
    int refrseSize = 0;


    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new Binder, but every one works on this same service instance and its
        // task list.
        return new Binder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping every task here leaves their rows stored as paused rather than downloading.
        pauseAll();
    }

    public class Binder extends android.os.Binder {

        public void bindComplete() {
            //所有状态为下载状态的推为暂停状态
            ContentValues values = new ContentValues();
            // state=1 is DownloadState.downloading. Rows still in that state have no live task in
            // the fresh list, so they are switched to paused and saved one by one.
            List<DownloadSql> ds = LitePal.where("state=1").find(DownloadSql.class);
            for(DownloadSql ql : ds) {
                ql.state = DownloadState.pause;
                ql.save();
            }
            LitePal.updateAll(DownloadSql.class, values,"state=1");
            // Replacing the list drops any entries held before, without stopping their tasks.
            nTaskList = new ArrayList<>();
        }

        public void setData(String s) {

        }

        /**
         * Only url, name, total and the configured download folder are stored. state keeps its
         * default 0 (loading), which addDownload uses to detect new M3U8 URLs.
         */
        public boolean addDownload(String url, String name, String ext, String mimetype,String head,long total) {
            DownloadSql ql = new DownloadSql();
            ql.url = url;
            ql.name = name;
            ql.total = total;
            ql.parentPath = AppConfig.downloadPath;
            return getService().addDownload(ql);
        }

        public void pauseAll() {
            DownloadService.this.pauseAll();
        }


        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    public class TackItem {
        public DownloadTask task;
        public DownloadSql ql;
        public M3U8DownloadTask taskts;
        public String url;
    }

    /**
     * 添加下载任务
     */
    public boolean addDownload(DownloadSql ql) {

        try{
            // && binds tighter than ||. A new row in state 0 whose URL has an M3U8 extension takes
            // the M3U8 path and is flagged for later. A paused row that was never flagged goes to
            // okdownload even with that extension.
            if(ql.m3u8 || ql.state == DownloadState.loading && UUrl.isM3U8(UUrl.getFileExt(ql.url))) {

                ql.m3u8 = true;
                ql.save();
                return addM3U8Download(ql);
            }

            // Progress callbacks come at most once per second. The connection count comes from the
            // DownloadThreadSize setting, default 5. A file that is already complete is passed
            // over instead of downloaded again.
            DownloadTask task = new DownloadTask.Builder(ql.url,new File(ql.parentPath))
                    .setFilename(ql.name)
                    .setMinIntervalMillisCallbackProcess(1000)
                    .setPriority(0)
                    .setPreAllocateLength(true)
                    .setConnectionCount(MSetupUtils.get("DownloadThreadSize",5))
                    .setPassIfAlreadyCompleted(true)
                    .build();

            enqueue(ql,task);
            TackItem item = new TackItem();
            item.ql = ql;
            item.task = task;
            nTaskList.add(item);

            ql.save();

            return true;
        }catch (Exception e) {
            // The error state is reported here but not saved; onRefreshCall saves only on its
            // twentieth call.
            ql.state = DownloadState.error;
            onRefreshCall(ql);
            return false;
        }
    }

    /**
     * 暂停下载
     * @param id
     */
    public void pause(int id) {
        // Stops the first entry with this id, stores it as paused, and drops it from the list.
        for(int i = 0; i < nTaskList.size(); i++) {
            if(nTaskList.get(i).ql.id == id) {
                TackItem item = nTaskList.get(i);

                if(item.ql.m3u8) item.taskts.stop();
                else  item.task.cancel();
                item.ql.state = DownloadState.pause;
                item.ql.save();
                onRefreshCall(item.ql);
                nTaskList.remove(item);
                return;
            }
        }
    }

    /**
     * 是否处理下载中
     * @param id
     */
    public boolean isDownloadIng(int id) {
        // True only while the id has an entry in nTaskList, so paused, finished and failed
        // downloads count as not running.
        for(int i = 0; i < nTaskList.size(); i++) {
            if(nTaskList.get(i).ql.id == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * 暂停所有下载
     */
    public void pauseAll() {
        // Every task is stopped and its row saved as paused before the list is emptied in one
        // step.
        for(TackItem item : nTaskList) {

            if(item.ql.m3u8) item.taskts.stop();
            else  item.task.cancel();

            item.ql.state = DownloadState.pause;
            item.ql.save();
            onRefreshCall(item.ql);
        }
        nTaskList.clear();
    }

    /**
     * 继续下载
     * @param id
     */
    public void resume(int id) {
        App.log("aaa resume",id);
        // The row is loaded fresh from the database, so resume works even when no entry for it is
        // held.
        DownloadSql item = LitePal.find(DownloadSql.class, id);
        if(item == null) return;
        try{
            // pause() removes the entry, so a download paused through it has no entry here and is
            // added again through addDownload.
            TackItem ti = getItem(id);
            if(ti != null) {
                //暂停过，直接开启
                if(item.m3u8)
                    enqueue(ti.taskts,ti.ql);
                else
                    enqueue(item,ti.task);
            }else {
                //并没有暂停过，重新添加
                addDownload(item);
            }
        }catch (Exception e) {
            item.state = DownloadState.error;
            item.save();
            onRefreshCall(item);
        }

    }

    public void enqueue(DownloadSql item,DownloadTask task) {
        // Each callback works on the row object it was given, saves it, and notifies the listener.
        task.enqueue(new DownloadListener3() {
            @Override
            protected void started(DownloadTask task) {

            }

            @Override
            protected void completed(DownloadTask task) {
                // delTask saves the list's copy of the row before removing it; the completed state
                // is then saved on item itself.
                delTask(item.id);
                item.state = DownloadState.completed;
                item.save();
                DownloadService.this.onRefreshCall(item);
                // The dialog needs a live page or activity, which App.run supplies as p; the open
                // button uses the application context.
                App.run(p -> {
                    DiaTools.text(p,"下载完成",item.name,"打开","取消", (feg, dia) -> {
                        if(feg == 0) {
                            UFile.open(App.getCtx(),item.parentPath,item.name);
                        }
                    });
                });
            }

            @Override
            protected void canceled(DownloadTask task) {
                item.state = DownloadState.pause;
                item.save();
                delTask(item.id);
                DownloadService.this.onRefreshCall(item);
            }

            // The error state is saved and reported, and the entry is removed from nTaskList.
            @Override
            protected void error(DownloadTask task, Exception e) {
                item.state = DownloadState.error;
                item.errmsg = e.toString();
                item.save();
                delTask(item.id);
                DownloadService.this.onRefreshCall(item);
            }

            @Override
            protected void warn(DownloadTask task) {

            }

            @Override
            public void retry(DownloadTask task, ResumeFailedCause cause) {
                // On retry the entry stays in the list; only the state and cause are stored.
                item.state = DownloadState.retry;
                item.errmsg = cause.toString();
                item.save();
                DownloadService.this.onRefreshCall(item);
            }

            @Override
            public void connected(DownloadTask task, int blockCount, long currentOffset, long totalLength) {

            }

            @Override
            public void progress(DownloadTask task, long currentOffset, long totalLength) {
                // M3U8 rows keep zero here because their progress is counted by the M3U8 listener
                // instead. The row is saved on every call, at most about once a second given the
                // builder's interval.
                if(!item.m3u8) {
                    item.cur = currentOffset;
                    item.total = totalLength;
                }else {
                    item.cur = 0;
                    item.total = 0;
                }
                item.state = DownloadState.downloading;
                item.errmsg = "";
                item.save();

                DownloadService.this.onRefreshCall(item);
            }
        });
    }

    public void enqueue(M3U8DownloadTask task,DownloadSql item) {
        // These callbacks do not save the row directly. delTask saves the list's copy, which is
        // this same object when the task came from addM3U8Download, and onRefreshCall saves on
        // every twentieth call.
        task.download(item.url, new OnDownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long currentDownloadSize) {
                App.log("onProgress");
            }

            @Override
            public void onSuccess() {
                item.state = DownloadState.completed;
                DownloadService.this.onRefreshCall(item);
                DownloadService.this.delTask(item.id);
                App.log("onSuccess",item.id);
            }

            @Override
            public void onError(Throwable errorMsg) {
                App.log("onerror",errorMsg);
                item.state = DownloadState.error;
                item.errmsg = errorMsg.toString();
                DownloadService.this.onRefreshCall(item);
                DownloadService.this.delTask(item.id);
            }

            @Override
            public void onDownloading(long progress, int elelSize, int current) {
                // Progress is taken only while the task reports running, so late callbacks after
                // stop do not switch a paused row back to downloading.
                if(task.isRunning()) {

                    item.state = DownloadState.downloading;
                    item.cur = current;
                    item.total = elelSize;
                    onRefreshCall(item);

                    App.log("item.cur",item.total);
                }else {
                    App.log("stata",item.state);
                }
            }
        });
    }

    /**
     * 添加M3U8下载任务
     * @param ql
     */
    public boolean addM3U8Download(DownloadSql ql) {
        // The task is named by the row id, and the entry's url is set here only, which is what
        // onRefresh matches on.
        TackItem item = new TackItem();
        item.url = ql.url;
        item.ql = ql;
        M3U8DownloadTask task = new M3U8DownloadTask(UText.to(ql.id));

        // The temporary folder is keyed by the MD5 of the URL, so two downloads of the same URL
        // share it.
        task.setTempDir(AppConfig.downloadPath + "m3u8/" + Fun.getMD5(item.url));

        item.taskts = task;
        nTaskList.add(item);

        // merge is set in memory only; progress callbacks later switch it to downloading.
        ql.state = DownloadState.merge;

        task.setThreadCount(5);
        task.setSaveFilePath(ql.parentPath +"/"+ ql.name);
        enqueue(task,ql);

        return true;
    }

    private TackItem getItem(int id) {
        for(TackItem item : nTaskList) {
            if(item.ql.id == id) return item;
        }
        return null;
    }

    /**
     * Saving before removing makes the final state set by the callback persist.
     */
    private void delTask(int id) {
        for(int i = 0; i < nTaskList.size(); i++) {
            if(nTaskList.get(i).ql.id == id) {

                nTaskList.get(i).ql.save();

                nTaskList.remove(i);
            }
        }
    }

    /**
     * Matches on the row's url rather than its id.
     */
    private void delTask(String s) {
        for(int i = 0; i < nTaskList.size(); i++) {
            if(J.eq(nTaskList.get(i).ql.url , s)) {

                nTaskList.get(i).ql.save();

                nTaskList.remove(i);
            }
        }
    }

    /**
     * Matches TackItem.url, which only addM3U8Download sets, so only M3U8 entries are found. A
     * zero cur or total keeps the previous value.
     */
    private void onRefresh(String url,int state,long cur,long total,String errMgs) {
        for(int i = 0; i < nTaskList.size(); i++) {
            TackItem item = nTaskList.get(i);
            if(J.eq(item.url,url)) {
                item.ql.state = state;
                if(cur != 0) {
                    item.ql.cur = cur;
                }
                if(total != 0) {
                    item.ql.total = total;
                }
                item.ql.errmsg = errMgs;
                if(refrseSize == 20) {
                    item.ql.save();
                    refrseSize = 0;
                }
                item.ql.save();

                onRefreshCall(item.ql);

                return;
            }
        }
    }

    /**
     * The counter is shared by all tasks. After 19 calls for task A, the 20th call, even for task
     * B, saves B's row and resets the counter to 0.
     */
    private void onRefreshCall(DownloadSql item) {
        refrseSize++;
        if(refrseSize == 20) {
            item.save();
            refrseSize = 0;
        }
        if(nStateChangeListener != null) {
            nStateChangeListener.end(item);
        }

    }

    /**
     * Only one listener is held; setStateChangeListener replaces the previous one.
     */
    private OnStateChangeListener nStateChangeListener;

    public void setStateChangeListener(OnStateChangeListener v) {
        nStateChangeListener = v;
    }

    public interface OnStateChangeListener {
        void end(DownloadSql ql);
    }

}
