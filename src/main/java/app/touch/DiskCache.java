/*
 * Stores string values on disk keyed by the MD5 of a URL, as one .tmp file per URL inside a
 * per-sign directory. Each entry also has a LitePal CacheSql row that holds its write time and
 * lifetime. writeCache writes the file first and then inserts or updates the row. readCache finds
 * the row, drops it when expired, and reads the file back as UTF-8. A row without a file, or a
 * file without a row, reads as a miss.
 */
package app.touch;

import cn.wellalix.config.AppInfo;
import cn.wellalix.config.sql.CacheSql;

import cn.nr19.u.utils.Fun;
import app.ui.AppUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.litepal.LitePal;

import kotlin.text.Charsets;

public final class DiskCache {
    /**
     * Category of this cache, stored in each row's sort column so that different caches sharing
     * the CacheSql table keep their entries apart.
     */
    public final String sign;
    public final String dirPath;

    /**
     * The directory is AppInfo.cachePath + sign + "/" and is created if missing, so dirPath
     * always ends with a slash.
     */
    public DiskCache(@NotNull String nPathSign) {
        this.sign = nPathSign;
        StringBuilder stringBuilder = new StringBuilder();
        AppInfo appInfo = AppInfo.INSTANCE;
        String path = stringBuilder.append(AppInfo.cachePath).append(nPathSign).append("/").toString();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        dirPath = path;
    }

    @Nullable
    public final String readCache(@NotNull String url) {
        String md5 = Fun.getMD5(url);
        // LitePal takes the clause as the first element and the bound values after it. The URL
        // hash is matched against the sign column and this cache's sign against the sort column,
        // the same mapping writeCache uses.
        String[] conditions = {"sign=? and sort=?", md5, sign};
        CacheSql row = LitePal.where(conditions).findFirst(CacheSql.class);
        if (row != null) {
            Long stime = row.stime;
            // stime 为 -1 表示永不过期
            if (stime == null || stime.longValue() != -1L) {
                long time = row.time;
                // time is in milliseconds since the epoch and stime is a lifetime in seconds. An
                // entry written at time 1,000,000 with stime 60 expires once the clock passes
                // 1,060,000.
                if (row.stime * 1000 + time < System.currentTimeMillis()) {
                    // Only the row is removed; the old .tmp file stays until writeCache overwrites
                    // it for the same URL.
                    row.delete();
                    return null;
                }
            }
            try {
                // Uses the same path formula as writeCache, so both methods must keep the dirPath
                // + md5 + ".tmp" layout in step.
                String path = dirPath + Fun.getMD5(url).toString() + ".tmp";
                boolean exists = false;
                try {
                    exists = new File(path).exists();
                } catch (Exception ignored) {
                }
                if (!exists) {
                    return null;
                }
                boolean readable = false;
                try {
                    readable = new File(path).exists();
                } catch (Exception ignored) {
                }
                if (readable) {
                    File file = new File(path);
                    try (FileInputStream stream = new FileInputStream(file)) {
                        byte[] bytes = new byte[stream.available()];
                        stream.read(bytes);
                        // Decoded as UTF-8, the same encoding writeCache uses.
                        return new String(bytes, Charsets.UTF_8);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception ignored) {
            }
        }
        // Reached when no row matches or when the file read failed.
        return null;
    }

    /**
     * Returns false when AppUtils2.isEmpty reports the url as empty, when the file cannot be
     * created, or on any exception. stime is the lifetime in seconds, or -1 for no expiry. A null
     * value is stored as an empty string.
     */
    public final boolean writeCache(@Nullable String url, long stime, @Nullable String value) {
        try {
            if (AppUtils2.isEmpty(url)) {
                return false;
            }
            String md5 = Fun.getMD5(url);
            String path = dirPath + md5 + ".tmp";
            File file = new File(path);
            if (value == null) {
                value = "";
            }
            boolean written;
            try {
                String parent = file.getParent();
                File parentDir = new File(parent);
                // Recreates the cache directory if it was removed after the constructor made it.
                if (!parentDir.exists()) {
                    parentDir.mkdirs();
                }
                if (file.exists() || file.createNewFile()) {
                    try (FileOutputStream stream = new FileOutputStream(file)) {
                        byte[] bytes = value.getBytes(Charsets.UTF_8);
                        stream.write(bytes);
                        stream.flush();
                        stream.close();
                    }
                    written = true;
                } else {
                    written = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                written = false;
            }
            // The row is saved only after the file was written, so a failed write adds no
            // metadata.
            if (!written) {
                return written;
            }
            // An existing row for this URL and sign is reused, so a rewrite refreshes its time and
            // lifetime instead of adding a duplicate row.
            CacheSql row = LitePal.where("sign=? and sort=?", md5, sign).findFirst(CacheSql.class);
            if (row == null) {
                row = new CacheSql();
            }
            row.sign = md5;
            row.sort = sign;
            // Expiry counts from this moment, so each write restarts the lifetime.
            row.time = System.currentTimeMillis();
            row.stime = stime;
            row.save();
            return written;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
