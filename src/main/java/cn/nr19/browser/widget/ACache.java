/*
 * File cache in a folder under the app cache directory, one file per key, named from the key's
 * hash and length. put writes a header line with the save time in ms and the lifetime in seconds,
 * then the value. getAsString reads it back, deletes expired or unreadable files, and records the
 * save time for getCacheTime.
 */
package cn.nr19.browser.widget;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/*
    简单文件缓存：每个键一个文件，首行记录保存时间与有效秒数，过期即删除
*/
public class ACache {

    private final File mDir;
    // 最近一次读取到的缓存的保存时间
    private long nCacheTime;

    private ACache(File dir){
        mDir = dir;
        mDir.mkdirs();
    }

    public static ACache get(Context ctx){
        return get(ctx, "ACache");
    }

    public static ACache get(Context ctx, String name){
        return new ACache(new File(ctx.getCacheDir(), name));
    }

    private File file(String key){
        // "abc" hashes to 96354 and has length 3, giving file "96354_3"; keys that match on both
        // share one file.
        return new File(mDir, String.valueOf(key.hashCode()) + "_" + Integer.toHexString(key.length()));
    }

    /**
     * @param saveTime 有效秒数
     */
    public void put(String key, String value, int saveTime){
        // A null value writes nothing and leaves any earlier entry in place.
        if (value == null) return;
        // Example: saved at 1000 ms for 60 s gives the header "1000 60" and a newline.
        String head = System.currentTimeMillis() + " " + saveTime + "\n";
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write((head + value).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 不存在或已过期时返回 null
    public String getAsString(String key){
        File f = file(key);
        if (!f.exists()) return null;
        try (FileInputStream in = new FileInputStream(f)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) bytes.write(buf, 0, len);
            String s = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            int n = s.indexOf('\n');
            // With no newline, n is -1 and substring throws, which ends in the catch below.
            String[] head = s.substring(0, n).split(" ");
            long time = Long.parseLong(head[0]);
            long saveTime = Long.parseLong(head[1]);
            // Saved at 1000 ms for 60 s stays valid through 61000 ms; a negative lifetime is
            // already expired.
            if (System.currentTimeMillis() > time + saveTime * 1000) {
                f.delete();
                return null;
            }
            // Updated only on a successful read, so after a miss getCacheTime still returns the
            // last hit's time.
            nCacheTime = time;
            return s.substring(n + 1);
        } catch (Exception e) {
            // Any read or parse failure removes the file.
            f.delete();
            return null;
        }
    }

    public long getCacheTime(){
        return nCacheTime;
    }
}
