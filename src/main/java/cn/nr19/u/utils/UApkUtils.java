/*
 * Reads the icon, label and version name of an APK file that is not installed, opens the system
 * installer for an APK file, and launches an installed app by package name. The readers parse the
 * archive with getPackageArchiveInfo and point the returned ApplicationInfo at the file so its
 * resources can be loaded; each returns null when the archive cannot be parsed.
 */
package cn.nr19.u.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

public class UApkUtils {

    /**
     * 读取apk图标
     * @param filePath apk文件路径,例如:"/sdcard/test.apk"
     */
    public static Drawable getApkIcon(Context context, String filePath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(filePath,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // These paths tell loadIcon and loadLabel where to read the archive's resources from.
            appInfo.sourceDir = filePath;
            appInfo.publicSourceDir = filePath;
            try {
                return appInfo.loadIcon(pm);
            } catch(OutOfMemoryError e) {
                Log.e("ApkIconLoader", e.toString());
            }
        }
        return null;
    }

    /**
     * 安装APP
     * @param file 文件
     */
    public static void installApp(Context context, File file) {
        if (file == null) return;

        if (!file.exists()) return;

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri;
        String type = "application/vnd.android.package-archive";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        } else {
            uri = Uri.fromFile(file);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setDataAndType(uri, type);
        context.startActivity(intent);
    }

    public static void openAPK(Context context, String packageName){
        PackageManager packageManager = context.getPackageManager();
        Intent intent=new Intent();
        intent = packageManager.getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage gives null when the package is not installed or has no
        // launcher activity; nothing is started then.
        if (intent == null) return;
        context.startActivity(intent);
    }

    public static String getApkName(Context context, String filePath){
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(filePath,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = filePath;
            appInfo.publicSourceDir = filePath;
            try {
                return appInfo.loadLabel(pm).toString();
            } catch(OutOfMemoryError e) {
                Log.e("ApkIconLoader", e.toString());
            }
        }
        return null;
    }


    public static String getApkVersion(Context context, String filePath){
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(filePath,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = filePath;
            appInfo.publicSourceDir = filePath;
            try {
                // A missing versionName is reported as "0"; null stays reserved for an archive
                // that cannot be parsed.
                return (info.versionName == null ? "0" : info.versionName);
            } catch(OutOfMemoryError e) {
                Log.e("ApkIconLoader", e.toString());
            }
        }
        return null;
    }

}
