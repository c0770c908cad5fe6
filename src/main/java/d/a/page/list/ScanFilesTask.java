/*
 * Runnable that scans one directory for files with the extension mqz. It shows the scan tips on
 * the current activity, goes through the directory's direct entries, and passes each mqz file to
 * VueQmScan.getQmItem. Each subdirectory whose path does not contain "/." goes to
 * VueQmScan.scanFiles. Finally it hides the tips on the browser activity. The path is read from
 * the static AppInfo.pendingReferer when run() starts, so that value must be set before the task
 * runs.
 */
package d.a.page.list;

import cn.wellalix.config.App;
import cn.wellalix.config.AppInfo;
import cn.wellalix.frame.vue.VueQmScan;
import cn.wellalix.frame.vue.ShowScanTipsAction;
import cn.wellalix.frame.vue.HideScanTipsAction;

import app.ui.UrlParser;

import java.io.File;
import java.util.Objects;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

/**
 * 扫描文件任务
 */
public final class ScanFilesTask implements Runnable {

    public final VueQmScan scan;

    @Override
    public final void run() {
        VueQmScan scan = this.scan;
        AppInfo info = AppInfo.INSTANCE;
        String pendingReferer = AppInfo.pendingReferer;
        int scanCount = VueQmScan.scanCount;
        Objects.requireNonNull(scan);
        App.Companion.runOnCurrentActivity(new ShowScanTipsAction(scan, pendingReferer));
        File dir = new File(pendingReferer);
        File[] files = dir.listFiles();
        // A missing or unreadable directory makes listFiles return null, and run() returns here
        // without posting HideScanTipsAction.
        if (files == null) {
            return;
        }

        for (int index = 0; index < files.length; ++index) {
            File file = files[index];
            Intrinsics.checkNotNullExpressionValue(file, "file");
            if (!file.isFile()) {
                if (file.isDirectory()) {
                    String path = file.getPath();
                    Intrinsics.checkNotNullExpressionValue(path, "file.path");
                    // 跳过隐藏目录
                    if (!StringsKt.contains(path, "/.", false)) {
                        // The test looks at the whole path, so if pendingReferer is "/sdcard/.x",
                        // every subdirectory such as "/sdcard/.x/a" contains "/." and is skipped.
                        path = file.getPath();
                        Intrinsics.checkNotNullExpressionValue(path, "file.path");
                        scan.scanFiles(path, true);
                    }
                }
            } else {
                String extension = UrlParser.getExtension(file.getPath());
                if (extension == null) {
                    extension = "";
                }

                // StringUtils.equals is case-sensitive, so the extension returned must be exactly
                // "mqz" to match.
                if (org.apache.commons.lang3.StringUtils.equals(extension, "mqz")) {
                    String path = file.getPath();
                    Intrinsics.checkNotNullExpressionValue(path, "file.path");
                    scan.getQmItem(path);
                }
            }
        }

        App.Companion.runOnBrowserActivity(new HideScanTipsAction(scan));
    }

    public ScanFilesTask(VueQmScan scan) {
        this.scan = scan;
    }
}
