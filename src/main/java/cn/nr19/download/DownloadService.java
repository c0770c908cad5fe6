/*
 * Runs downloads stored as LitePal DownloadItem rows through OkDownload tasks. It is driven by
 * intents whose action is a DownloadAction name and whose "item" extra carries the item. Live
 * tasks sit in nDownloadTask keyed by item id, capped at nMaxDownloadSize, and refillQueue tops
 * the map up from rows in state 0 (loading). Every state change goes through setState, which saves
 * the row and broadcasts it. On error, completed or canceled, setState frees the slot and refills,
 * so finishing one download starts the next.
 */
package cn.nr19.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;

import cn.nr19.browser.core.App;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.u.utils.UFile;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener3;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.LitePal;

public class DownloadService extends Service{

    /**
     * Tasks currently enqueued, keyed by DownloadItem id; refillQueue compares its size with
     * nMaxDownloadSize.
     */
    private Map<Integer,DownloadTask> nDownloadTask;
    private int nMaxDownloadSize = 3;
    //默认3
    private int nDownloadThreadSize = 3;
    private boolean nCanGPRSDownload = true;

    /**
     * Set by DELALL and cleared by PUT and RESUMED; while it is true, refillQueue starts nothing.
     */
    private boolean isStop = false;

    @Override
    public void onCreate() {
        super.onCreate();

        //将未结束的任务全部置为暂停
        new Thread(()->{
            // After a restart, rows left in loading, runing, retry or start have no live task, so
            // they are marked pause. Since loading is state 0, queued rows also become paused and
            // stay out of refillQueue until RESUMED sets them back to loading.
            for (DownloadItem _item: LitePal.findAll(DownloadItem.class)) {
               int state = _item.getState();
               if(state != DownloadState.loading
                       && state != DownloadState.runing
                       && state != DownloadState.retry
                       && state != DownloadState.start){
                   continue;
               }
               _item.setState(DownloadState.pause);
               _item.save();
            }
        }).start();

        nDownloadTask = new HashMap<>();

    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent == null || intent.getAction() == null)
            return super.onStartCommand(intent, flags, startId);

        // Cancels and forgets every task, and isStop keeps refillQueue idle afterwards; the rest
        // of the method runs only if an item extra is also present.
        if(intent.getAction().equals(DownloadAction.DELALL.name())){
            isStop = true;
            for (Integer id: nDownloadTask.keySet()) {
                DownloadTask task = nDownloadTask.get(id);
                if(task != null)
                    task.cancel();
            }
            nDownloadTask.clear();
        }

        DownloadItem item = (DownloadItem) intent.getSerializableExtra("item");
        if(intent.getAction() == null || item == null)
            return super.onStartCommand(intent, flags, startId);

        // PUT does not use the item itself; refillQueue reads the queued rows from the database.
        if(intent.getAction().equals(DownloadAction.PUT.name())){
            isStop = false;
            refillQueue();
        }
        else if(intent.getAction().equals(DownloadAction.PAUSE.name())){
            DownloadTask task = nDownloadTask.get(item.getId());
            if(task != null){
                task.cancel();
                nDownloadTask.remove(item.getId());
            }
           // pause is not a terminal state in setState, so the freed slot is not refilled here.
           setState(item,DownloadState.pause);
        }
        else if(intent.getAction().equals(DownloadAction.RESUMED.name())){
            isStop = false;
            // Setting state 0 first makes the row eligible for the refillQueue query when no task
            // is held for it; a held task is enqueued again with a fresh listener.
            setState(item,DownloadState.loading);
            DownloadTask task = nDownloadTask.get(item.getId());
            if(task != null){
                task.enqueue(setLisetener(item));
            }
            //直接检查队列
            else{
                refillQueue();
            }
        }
        else if(intent.getAction().equals(DownloadAction.DEL.name())){

            DownloadTask task = nDownloadTask.get(item.getId());
            if(task != null){
                task.cancel();
                nDownloadTask.remove(item.getId());
            }
            //清除模型
            item.assignBaseObjId(item.getId());
            item.delete();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    //检查队列并尝试重新添加下载任务
    private void refillQueue(){

        //暂停不执行
        if(isStop || nDownloadTask.size() == nMaxDownloadSize){
            return;
        }

        List<DownloadItem> dls =
                LitePal.where("state=0").find(DownloadItem.class);

        if(dls.size() == 0){
            return;
        }

        // Example: with a cap of 3, one task running and five queued rows, the first two rows
        // start and the loop stops when the map reaches 3.
        int i = 0;
        while (true){
            //填满
            if(nDownloadTask.size() >= nMaxDownloadSize){
                break;
            }
            //没有多了
            if(dls.size() <= i){
                break;
            }
            //将队列尝试放入准备队列
            startDownload(dls.get(i));
            ++i;
        }
    }

    /**
     * Marking the row start first also takes it out of the state=0 query, so a later refill cannot
     * pick it twice.
     */
    private void startDownload(DownloadItem item){

        //正在启动
        setState(item,DownloadState.start);

        DownloadTask task =  new DownloadTask.Builder(item.getUrl(), new File(item.getDir()))
                .setFilename(item.getName())
                // the minimal interval millisecond for callback progress
                .setMinIntervalMillisCallbackProcess(600)
                .setPassIfAlreadyCompleted(false)
                .setPriority(0)
                .setPreAllocateLength(true)
                .setConnectionCount(3)
                .build();

        // Registered before enqueue so that setState, when a callback reports an end state, can
        // find and remove the task by id.
        nDownloadTask.put(item.getId(),task);

        //开始下载队列
        task.enqueue(setLisetener(item));

    }

    /**
     * Each listener is bound to one DownloadItem instance and mutates and saves that same object,
     * so sizes, messages and state build up on it.
     */
    public DownloadListener3 setLisetener(DownloadItem item){
        return new DownloadListener3() {

            @Override
            protected void started(@NonNull DownloadTask task) {

            }
            @Override
            public void connected(@NonNull DownloadTask task, int b, long l, long l1) {

            }

            @Override
            protected void completed(@NonNull DownloadTask task) {

                setState(item,DownloadState.completed);

                // The dialog is posted through MyApp.handler; choosing index 0 opens the finished
                // file from the item's dir and name.
                MyApp.handler.post(()->{

                    JenDia.text(
                            App.getCtx(),
                            "下载完成",
                            item.getName(),"打开","取消",(index,dialog)->{
                                if(index == 0)
                                    UFile.open(App.getCtx(),item.getDir(),item.getName());
                            });

                });

            }

            @Override
            protected void canceled(@NonNull DownloadTask task) {

                // The row is looked up again because DEL deletes it before cancellation reports
                // back; only a row that still exists is set to pause.
                DownloadItem _item = LitePal.find(DownloadItem.class,item.getId());
                if(_item != null)
                    setState(item, DownloadState.pause);
            }

            @Override
            protected void error(@NonNull DownloadTask task, @NonNull Exception e) {

                // The exception text is stored before setState, so it is saved and broadcast
                // together with the error state.
                item.setStateMsg(e.toString());

                //发送错误
                setState(item,DownloadState.error);

            }

            @Override
            protected void warn(@NonNull DownloadTask task) {

            }

            @Override
            public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {

                item.setStateMsg(cause.name());

                //重试
                setState(item,DownloadState.retry);

            }

            @Override
            public void progress(@NonNull DownloadTask task, long cl, long totalCL) {

                item.setCurSize(cl);
                item.setTotalSize(totalCL);
                // Progress that arrives after a pause leaves the state alone; otherwise each
                // callback, at most every 600 ms, saves the row and broadcasts runing.
                if(item.getState() == DownloadState.pause){

                }else {
                    setState(item,DownloadState.runing);
                }
            }
        };
    }

    private void setState(DownloadItem item,int state){

        // assignBaseObjId ties this object to its existing row so that save updates that row.
        item.assignBaseObjId(item.getId());
        item.setState(state);
        item.save();
        //发送加载状态
        Intent intents = new Intent("mbrowser_download");
        intents.putExtra("item",item);
        sendBroadcast(intents);

        //刷新下载列表
        if(state == DownloadState.error ||
                state == DownloadState.completed ||
                state == DownloadState.canceled){
            // End states free the task's slot and call refillQueue, so the next queued download
            // starts.
            int id = item.getId();
            nDownloadTask.remove(id);
            //重新添加下载队列
            refillQueue();
        }
    }

    @Override
    public void onDestroy() {

        // Cancels each live task; MainActivity.onDestroy reaches this through stopService.
        for (Integer _id: nDownloadTask.keySet()) {
            DownloadTask download = nDownloadTask.get(_id);
            download.cancel();
        }
        nDownloadTask.clear();
        super.onDestroy();
    }
}
