/*
 * Downloads a URL to a file on disk through an OkHttp client and reports progress, success or
 * failure to a listener. get lazily creates one shared instance, while the public constructor
 * builds an independent client. download enqueues the request and returns at once. Every listener
 * callback then runs on an OkHttp worker thread rather than the caller's thread, so UI work has to
 * be posted back.
 */
package cn.nr19.browser.util.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {
    /**
     * Created by the first get call and reused by later ones.
     */
    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient;

    public static DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    public DownloadUtil() {
        okHttpClient = new OkHttpClient();
    }

    /**
     * @param url              下载连接
     * @param destFileDir      下载的目录
     * @param destFileName     文件名称
     * @param onDownloadListener 下载回调
     */
    public void download(final String url, final String destFileDir, final String destFileName,final OnDownloadListener onDownloadListener) {
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // 下载失败
                onDownloadListener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                // The body is copied in chunks of up to 2048 bytes.
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // 储存下载文件的目录
                File dir = new File(destFileDir);
                // The directory is created before the status check, so it exists even when the
                // request later fails.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, destFileName);
                try {
                    // A non-2xx status is turned into an IOException, which the catch below
                    // reports through onDownloadFailed like any other error.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected response code " + response.code());
                    }
                    is = response.body().byteStream();
                    // contentLength is -1 when the server sends no length. Then total is not
                    // positive, so no progress is reported and only the final success arrives.
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // Percent of bytes written so far, truncated: with total 4096 and sum
                            // 1024 this gives 25.
                            int progress = (int) (sum * 1.0f / total * 100);
                            // 下载中
                            onDownloadListener.onDownloading(progress);
                        }
                    }
                    fos.flush();
                    // 下载完成
                    onDownloadListener.onDownloadSuccess(file);
                } catch (Exception e) {
                    onDownloadListener.onDownloadFailed(e);
                } finally {
                    // Both streams are closed whatever the outcome, and errors while closing are
                    // dropped so they cannot cause a second failure callback.
                    try {
                        if (is != null)
                            is.close();
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {

                    }
                }
            }
        });
    }

    /**
     * Receives the results of download; each method is called from OkHttp's background thread.
     */
    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess(File file);

        /**
         * @param progress
         * 下载进度
         */
        void onDownloading(int progress);

        /**
         * 下载失败
         */
        void onDownloadFailed(Exception e);
    }
}
