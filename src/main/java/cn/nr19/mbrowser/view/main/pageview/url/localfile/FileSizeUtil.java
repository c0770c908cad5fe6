/*
 * Measures a file, or the total size of a folder found by walking it recursively, and turns the
 * byte count into either a number in a chosen unit or a text label with an automatically chosen
 * unit. Both public entry points use the same measuring step and differ only in which formatter
 * they call. If measuring throws, the error is logged and the size is treated as 0.
 */
package cn.nr19.mbrowser.view.main.pageview.url.localfile;

import android.util.Log;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FileSizeUtil {
    /**
     * These four codes pick the unit for getFileOrFilesSize. Any other value falls to the default
     * branch of the formatter and returns 0.
     */
    public final static int SIZETYPE_B = 1;//获取文件大小单位为B的double值
    public final static int SIZETYPE_KB = 2;//获取文件大小单位为KB的double值
    public final static int SIZETYPE_MB = 3;//获取文件大小单位为MB的double值
    public final static int SIZETYPE_GB = 4;//获取文件大小单位为GB的double值

    /**
     * 调用此方法自动计算指定文件或指定文件夹的大小
     *
     * @return double文件大小
     */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        File file = new File(filePath);
        long blockSize = 0;
        try {
            // A path that is neither an existing file nor a directory takes the file branch and
            // counts as 0 bytes.
            if (file.isDirectory()) {
                blockSize = getFileSizes(file);
            } else {
                blockSize = getFileSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");
        }
        return FormetFileSize(blockSize, sizeType);
    }

    /**
     * 调用此方法自动计算指定文件或指定文件夹的大小
     *
     * @return String文件大小
     */
    public static String getAutoFileOrFilesSize(String filePath) {
        File file = new File(filePath);
        long blockSize = 0;
        try {
            if (file.isDirectory()) {
                blockSize = getFileSizes(file);
            } else {
                blockSize = getFileSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");
        }
        return FormetFileSize(blockSize);
    }

    /**
     * A path that does not exist is counted as 0 bytes.
     */
    private static long getFileSize(File file) throws Exception {
        long size = 0;
        if (file.exists()) {
            size = file.length();
        }
        return size;
    }

    /**
     * 获取指定文件夹的大小
     */
    private static long getFileSizes(File f) throws Exception {
        long size = 0;
        File flist[] = f.listFiles();
        // Each nested directory is summed by recursion with no depth limit, and each regular file
        // adds its length.
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileSizes(flist[i]);
            } else {
                size = size + getFileSize(flist[i]);
            }
        }
        return size;
    }

    /**
     * 转换文件大小,指定转换的类型
     */
    private static double FormetFileSize(long fileS, int sizeType) {
        // Locale.ROOT makes the separator '.', so Double.valueOf can parse the formatted text. For
        // example, 1536 bytes in KB gives 1.5, then "1.50", then 1.5. "#.00" also rounds to two
        // places, so 1000 bytes in MB gives 0.00095…, then ".00", then 0.0.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
        double fileSizeLong = 0;
        switch (sizeType) {
            case SIZETYPE_B:
                fileSizeLong = Double.valueOf(df.format((double) fileS));
                break;
            case SIZETYPE_KB:
                fileSizeLong = Double.valueOf(df.format((double) fileS / 1024));
                break;
            case SIZETYPE_MB:
                fileSizeLong = Double.valueOf(df.format((double) fileS / 1048576));
                break;
            case SIZETYPE_GB:
                fileSizeLong = Double.valueOf(df.format((double) fileS / 1073741824));
                break;
            default:
                break;
        }
        return fileSizeLong;
    }

    /**
     * 转换文件大小
     *
     * @return B/KB/MB/GB
     */
    private static String FormetFileSize(long fileS) {
        // This uses the default locale, so the decimal separator depends on the device. A
        // threshold is chosen by comparing raw bytes. For example, 1536 is at least 1024 and below
        // 1048576, so it gives "1.50KB", and 500 gives "500.00B".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // Zero is handled separately because the "#.00" pattern would render it as ".00".
        if (fileS == 0) {
            fileSizeString = "0B";
        } else if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }


}
