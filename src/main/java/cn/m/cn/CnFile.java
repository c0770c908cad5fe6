/*
 * Static helpers that test, create, empty and delete files and directories, read text from paths,
 * content URIs and assets, and write text files. Reads share readString, and writes end in
 * save_text(File, String); both use UTF-8. Deleting a directory recurses through del and clear,
 * each emptying subdirectories before removing them. Failures come back as false or null instead
 * of being thrown.
 */
package cn.m.cn;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * 文件操作，文本一律按 UTF-8 读写
 */
public class CnFile {

    /*------------------ 判断 ------------------*/

    /**
     * 文件或目录是否存在
     */
    public static boolean has(String path) {
        if (path == null || path.isEmpty()) return false;
        return new File(path).exists();
    }

    /*------------------ 目录 ------------------*/

    /**
     * 新建目录（含上级目录），已存在也算成功
     */
    public static boolean newDir(String path) {
        if (path == null || path.isEmpty()) return false;
        File dir = new File(path);
        // If the path already exists as a plain file, it is not a directory and mkdirs fails, so
        // the method returns false.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * 新建目录，同 newDir
     */
    public static boolean addDir(Context ctx, String path) {
        return newDir(path);
    }

    /**
     * 清空目录里的内容，目录本身留着
     */
    public static boolean clear(File dir) {
        if (dir == null || !dir.exists()) return false;
        boolean ok = true;
        // listFiles gives null when dir is not a directory or cannot be read, and then true is
        // returned with nothing deleted; after a failed entry, the remaining entries are still
        // tried.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (!del(f)) ok = false;
            }
        }
        return ok;
    }

    /*------------------ 删除 ------------------*/

    /**
     * 删除文件或目录（连同目录里的全部内容）
     * 不存在时返回 true
     */
    public static boolean del(String path) {
        if (path == null || path.isEmpty()) return false;
        return del(new File(path));
    }

    public static boolean del(File file) {
        if (file == null) return false;
        if (!file.exists()) return true;
        // File.delete removes only empty directories, so the contents go first; the result of
        // clear is not checked, and any leftover entry makes delete return false.
        if (file.isDirectory()) clear(file);
        return file.delete();
    }

    /*------------------ 读 ------------------*/

    /**
     * 读出文本文件
     * @return 文件不存在或读取失败时返回 null
     */
    public static String getFile2String(String path) {
        if (path == null) return null;
        File file = new File(path);
        // isFile also rejects directories and missing paths, which return null without an
        // exception.
        if (!file.isFile()) return null;
        try (InputStream in = new FileInputStream(file)) {
            return readString(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读出文本文件，path 也可以是 content:// 或 file:// 地址
     * @return 读取失败时返回 null
     */
    public static String getFile2String(Context ctx, String path) {
        if (path == null) return null;
        // Other paths, and every path when ctx is null, go to the plain file reader.
        if (ctx != null && (path.startsWith("content://") || path.startsWith("file://"))) {
            try (InputStream in = ctx.getContentResolver().openInputStream(Uri.parse(path))) {
                // openInputStream can return null, which is treated as a failed read.
                return in == null ? null : readString(in);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return getFile2String(path);
    }

    /**
     * 读出 assets 里的文本文件
     * 例：getAssets2String(ctx,"js/copytext.js")
     * @return 读取失败时返回 null
     */
    public static String getAssets2String(Context ctx, String name) {
        try (InputStream in = ctx.getAssets().open(name)) {
            return readString(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String readString(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        // All bytes are gathered before decoding, so a multi-byte UTF-8 character split across two
        // 8192-byte chunks still decodes correctly.
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toString("UTF-8");
    }

    /*------------------ 写 ------------------*/

    /**
     * 在目录 dir 下写出文本文件 name（覆盖），目录不存在时先建
     * 例：outTextFile("/sdcard/a","b.txt","...") 写到 /sdcard/a/b.txt
     * @return 是否写出成功
     */
    public static boolean outTextFile(String dir, String name, String text) {
        if (dir == null || name == null) return false;
        // new File(dir, name) joins the two with the path separator; save_text creates the
        // directory.
        return save_text(new File(dir, name), text);
    }

    /**
     * 写出文本到 path（覆盖），先建目录 dir
     * @param dir 所在目录
     * @param path 文件完整路径
     */
    public static boolean save_text(Context ctx, String dir, String path, String text) {
        if (path == null) return false;
        // The result of newDir is not checked; save_text also creates the parent of path.
        newDir(dir);
        return save_text(new File(path), text);
    }

    /**
     * 写出文本到文件（覆盖）
     */
    public static boolean save_text(Context ctx, File file, String text) {
        return save_text(file, text);
    }

    /**
     * 写出文本到文件（覆盖），上级目录不存在时先建
     * @return 是否写出成功
     */
    public static boolean save_text(File file, String text) {
        if (file == null) return false;
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // FileOutputStream truncates first, so null text leaves an existing file empty rather
            // than unchanged.
            if (text != null) out.write(text.getBytes("UTF-8"));
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /*------------------ 大小 ------------------*/

    /**
     * 文件大小写成文字
     * 例：512 为 "512B"，1536 为 "1.5KB"，3145728 为 "3MB"；小于 0（大小未知）为 "未知大小"
     */
    public static String getFileSizeText(long size) {
        if (size < 0) return "未知大小";
        if (size < 1024) return size + "B";
        DecimalFormat df = new DecimalFormat("#.##");
        // For example, 1048576 gives s = 1024, which is not below 1024, so it is divided again and
        // printed as "1MB"; #.## keeps at most two decimals and drops trailing zeros.
        double s = size / 1024.0;
        if (s < 1024) return df.format(s) + "KB";
        s = s / 1024.0;
        if (s < 1024) return df.format(s) + "MB";
        s = s / 1024.0;
        return df.format(s) + "GB";
    }

}
