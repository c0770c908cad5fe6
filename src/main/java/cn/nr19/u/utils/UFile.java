/*
 * Static helpers that read, write, copy, delete and open files on local storage, reporting failure
 * as null or false instead of throwing. Many methods are alias names that forward to one worker:
 * text writes end in save_text(File, String), deletes in the recursive delFile, and directory
 * creation in newDir. Text is encoded and decoded as UTF-8 both ways, and the writers and copiers
 * create missing parent directories before opening the target. Paths built from a directory and a
 * name add a slash only when the directory lacks a trailing one.
 */
package cn.nr19.u.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * 文件读写的旧叫法。文本一律按 UTF-8；读不到时返回 null，写、删、复制返回是否成功。
 */
public class UFile {

    public static boolean has(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean has(File file) {
        return file != null && file.exists();
    }

    /*------ 读 ------*/

    public static String getFile2String(String path) {
        if (path == null) return null;
        return getFile2String(new File(path));
    }

    public static String getFile2String(File file) {
        // isFile rejects both missing paths and directories, so a directory path gives null rather
        // than an exception.
        if (file == null || !file.isFile()) return null;
        try (InputStream in = new FileInputStream(file)) {
            // An I/O error part way through reading is caught below and also reported as null, the
            // same as a missing file.
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAssets2String(Context ctx, String name) {
        // A missing asset makes open throw, which the catch turns into null.
        try (InputStream in = ctx.getAssets().open(name)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap getFile2Bitmap(String path) {
        if (!has(path)) return null;
        // BitmapFactory.decodeFile itself returns null when the file exists but cannot be decoded
        // as an image.
        return BitmapFactory.decodeFile(path);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 8 KB chunks until read reports -1, so the whole content ends up in memory at
        // once.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /*------ 写 ------*/

    // 写出文本（覆盖），上级目录不存在时先建立
    public static boolean outTextFile(String path, String text) {
        if (path == null) return false;
        return save_text(new File(path), text);
    }

    public static boolean outTextFile(File file, String text) {
        if (file == null) return false;
        return save_text(file, text);
    }

    public static boolean outTextFile(String dir, String name, String text) {
        if (dir == null || name == null) return false;
        // Example: dir "/a/b" with name "c.txt" gives "/a/b/c.txt", and dir "/a/b/" gives the same
        // path.
        return outTextFile(dir.endsWith("/") ? dir + name : dir + "/" + name, text);
    }

    public static boolean writeStringFile(String path, String text) {
        return outTextFile(path, text);
    }

    public static boolean writeStringFile(String dir, String name, String text) {
        return outTextFile(dir, name, text);
    }

    public static boolean save_text(File file, String text) {
        if (file == null) return false;
        File parent = file.getParentFile();
        // The mkdirs result is not checked; if the folder still cannot be made, opening the stream
        // throws and false is returned.
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // A null text writes an empty file, and FileOutputStream truncates existing content,
            // so every call fully overwrites.
            out.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean save_text(String path, String text) {
        return outTextFile(path, text);
    }

    public static boolean save_text(String dir, String name, String text) {
        return outTextFile(dir, name, text);
    }

    public static boolean writeStringFile(File file, String text) {
        return save_text(file, text);
    }

    public static boolean saveSerializableObj(String path, Serializable obj) {
        if (path == null) return false;
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        // Every object reachable from obj must be serializable, otherwise writeObject throws and
        // false is returned.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(obj);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static Object readSerializableObj(String path) {
        if (!has(path)) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
            // A corrupt stream or a class that cannot be loaded throws and yields null; the caller
            // casts the result.
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /*------ 目录 ------*/

    public static boolean newDir(String path) {
        if (path == null) return false;
        File f = new File(path);
        // True when the directory already exists; if a plain file sits at the path, isDirectory is
        // false and mkdirs fails, so false.
        return f.isDirectory() || f.mkdirs();
    }

    public static boolean addDir(String path) {
        return newDir(path);
    }

    /*------ 删除 ------*/

    // 删除文件，或连同其中内容删除目录
    public static boolean del(String path) {
        if (path == null) return false;
        return delFile(new File(path));
    }

    public static boolean del(File file) {
        return delFile(file);
    }

    public static boolean delAll(String path) {
        return del(path);
    }

    public static boolean delFile(File file) {
        if (file == null || !file.exists()) return false;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // Children go first because File.delete refuses a non-empty directory; child failures
            // are ignored and only the final delete decides the result.
            if (files != null) for (File f : files) delFile(f);
        }
        return file.delete();
    }

    // 清空目录中的内容，目录本身保留；是文件时清空其内容
    public static boolean clear(File file) {
        if (file == null || !file.exists()) return false;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // Returns true even when some children could not be deleted.
            if (files != null) for (File f : files) delFile(f);
            return true;
        }
        // A regular file is truncated to zero bytes by writing empty text.
        return save_text(file, "");
    }

    /*------ 复制、改名 ------*/

    public static boolean copyFile(String source, String target) {
        // An existing target file is overwritten, since the output stream truncates it.
        if (!has(source) || target == null) return false;
        File t = new File(target);
        File parent = t.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(t)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // 复制整个目录（或单个文件）到 target
    public static boolean copyFolder(String source, String target) {
        if (!has(source) || target == null) return false;
        File s = new File(source);
        if (s.isFile()) return copyFile(source, target);
        // Creates the target directory, then recurses per child; the first failing child stops the
        // copy with false, leaving whatever was already copied.
        if (!newDir(target)) return false;
        File[] files = s.listFiles();
        // listFiles gives null when the folder cannot be listed, which is treated here as an empty
        // folder and counted as success.
        if (files == null) return true;
        for (File f : files) {
            String t = target.endsWith("/") ? target + f.getName() : target + "/" + f.getName();
            if (!copyFolder(f.getPath(), t)) return false;
        }
        return true;
    }

    public static boolean renameFile(String oldPath, String newPath) {
        if (!has(oldPath) || newPath == null) return false;
        // File.renameTo does not create the new parent folder, so a missing one makes it return
        // false.
        return new File(oldPath).renameTo(new File(newPath));
    }

    /*------ 其它 ------*/

    // 字节数转为 B/KB/MB/GB 文字
    public static String getFileSizeText(long size) {
        // Example: 1536 gives 1.5 and "1.50KB"; 1048576 gives 1024.0, loops once to 1.0 and
        // "1.00MB". Beyond TB the value stays in TB because i stops at the last unit, and the
        // default locale may print a comma as the decimal mark.
        if (size < 1024) return size + "B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double v = size / 1024.0;
        int i = 0;
        while (v >= 1024 && i < units.length - 1) {
            v /= 1024;
            i++;
        }
        return String.format(java.util.Locale.getDefault(), "%.2f%s", v, units[i]);
    }

    // 以其它软件打开目录 dir 中的文件 name
    public static boolean open(Context ctx, String dir, String name) {
        if (dir == null || name == null) return false;
        return open(ctx, dir.endsWith("/") ? dir + name : dir + "/" + name);
    }

    // 以其它软件打开文件 path
    public static boolean open(Context ctx, String path) {
        if (path == null) return false;
        File f = new File(path);
        if (!f.exists()) return false;
        try {
            // The authority is the package name plus ".fileProvider" and must match a FileProvider
            // declared by the app, otherwise getUriForFile throws and false is returned.
            Uri uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileProvider", f);
            String ext = MimeTypeMap.getFileExtensionFromUrl(f.getName());
            String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, type == null ? "*/*" : type);
            // The read grant lets the receiving app open the content URI, and NEW_TASK allows
            // starting from a non-activity context; if no app can handle it, the thrown exception
            // becomes false.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
