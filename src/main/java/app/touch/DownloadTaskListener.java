/*
 * Forwards M3U8 download callbacks to DownloadUtils. Progress goes through sendProgress, while
 * start and error are posted as Message objects to the handler that DownloadUtils exposes, tagged
 * with what codes 8 and 16.
 */
package app.touch;

import android.os.Message;

import cn.wellalix.config.sql.DownloadSql;
import cn.wellalix.utils.DownloadUtils;
import cn.wellalix.utils.m3u8.M3u8Task;

import app.download.task.M3u8Listener;

import org.jetbrains.annotations.NotNull;

public final class DownloadTaskListener extends M3u8Listener {

    public final DownloadSql sql;
    /**
     * Key used for the progress and error reports; onStart identifies the task by sql.getId()
     * instead.
     */
    public final long taskId;

    public DownloadTaskListener(DownloadSql task, long mapKey) {
        this.sql = task;
        this.taskId = mapKey;
    }

    @Override
    public void onProgress(@NotNull M3u8Task task, int currentTs, int totalTs) {
        DownloadUtils.INSTANCE.sendProgress(taskId, currentTs, totalTs);
    }

    @Override
    public void onError(@NotNull M3u8Task task, @NotNull String errMsg) {
        DownloadUtils downloadUtils = DownloadUtils.INSTANCE;
        long mapKey = taskId;
        Message message = new Message();
        message.what = 16;
        // The long key is narrowed to int so that it fits in arg1.
        message.arg1 = (int) mapKey;
        DownloadUtils.INSTANCE.getHandler().sendMessage(message);
    }

    @Override
    public void onStart(@NotNull M3u8Task task) {
        Message message = new Message();
        DownloadUtils downloadUtils = DownloadUtils.INSTANCE;
        message.what = 8;
        message.arg1 = (int) sql.getId();
        DownloadUtils.INSTANCE.getHandler().sendMessage(message);
    }
}
