/*
 * Measures a file or a whole directory tree in bytes and turns the count into either a number in a
 * chosen unit or a text with an automatically picked unit. Each public entry point picks the
 * single-file or the recursive walk, treats any failure during the walk as a total of 0, and hands
 * the byte count to one of the two private formatters.
 */
package cn.nr19.mbrowser.frame.page.url.localfile;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 功能：获取文件或者文件夹的大小<br>
 */
public class FileSizeUtil {

    /*
     * 返回大小类型为B
     */
    public static final int SIZETYPE_B = 1;
    /*
     * 返回大小类型为KB
     */
    public static final int SIZETYPE_KB = 2;
    /*
     * 返回大小类型为MB
     */
    public static final int SIZETYPE_MB = 3;
    /*
     * 返回大小类型为GB
     */
    public static final int SIZETYPE_GB = 4;

    /*
     * 获取文件指定文件的指定单位的大小
     *
     * @param filePath 文件路径
     * @param sizeType 获取大小的类型b:1,kb:2,mb:3,gb:4
     * @return 文件大小
     */
    public static double getFileOrFilesSize(String filePath, int sizeType){
        File file=new File(filePath);
        long blockSize=0;
        try {
            // Directories are summed through every nested level; a path that does not exist is not
            // a directory, so it takes the single-file branch.
            if(file.isDirectory()){
                blockSize = getFileSizes(file);
            }else{
                blockSize = getFileSize(file);
            }
        } catch (Exception e) {
            // If any step of the walk throws, blockSize keeps its initial 0, so the caller gets 0
            // rather than a partial sum.
            e.printStackTrace();
            Log.e("获取文件大小","获取失败!");
        }
        // For 1572864 bytes with SIZETYPE_MB this returns 1.5.
        return FormetFileSize(blockSize, sizeType);
    }

    /*
     * 自动调整文件大小
     */
    public static String getAutoFileOrFilesSize(String filePath){
        File file=new File(filePath);
        long blockSize=0;
        try {
            if(file.isDirectory()){
                blockSize = getFileSizes(file);
            }else{
                blockSize = getFileSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小","获取失败!");
        }
        // Unlike the typed variant this returns text with the unit attached, e.g. 1536 bytes gives
        // "1.50KB".
        return FormetFileSize(blockSize);
    }

    /**
     * 获取指定文件大小
     *
     * @param f filePath
     * @return fileSizes
     * @throws Exception e
     */
    private static long getFileSize(File f) throws Exception
    {
        long size = 0;
        if (f.exists()){
            // Opening the stream first means a file that exists but cannot be opened for reading
            // throws here instead of reporting its length.
            try (FileInputStream fis = new FileInputStream(f)) {
                // The file length is read from the file itself.
                size = f.length();
            }
        }else{
            // A missing path reports 0.
        }
        return size;
    }

    /**
     * 获取指定文件夹
     */
    private static long getFileSizes(File f) throws Exception{
            long size = 0;
            // listFiles returns null when the directory cannot be listed; the length access then
            // throws, which ends the whole walk, and the public caller reports 0.
            File flist[] = f.listFiles();
            for (int i = 0; i < flist.length; i++){
                if (flist[i].isDirectory()){
                    // Each nested directory adds its own recursive total, so the sum covers the
                    // whole tree below f.
                    size = size + getFileSizes(flist[i]);
                }else{
                    size = size + getFileSize(flist[i]);
                }
            }
            return size;
        }

    /**
     * 转换文件大小
     */
    private static String FormetFileSize(long fileSize) {
        // "#.00" keeps exactly two decimals, so 512 bytes reads "512.00B"; the decimal separator
        // follows the default locale.
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // Zero is handled first so it reads "0B" instead of the pattern's ".00B".
        if (fileSize == 0) {
            fileSizeString = "0B";
        } else if (fileSize < 1024) {
            fileSizeString = df.format((double) fileSize) + "B";
        } else if (fileSize < 1048576) {
            fileSizeString = df.format((double) fileSize / 1024) + "KB";
        } else if (fileSize < 1073741824) {
            fileSizeString = df.format((double) fileSize / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileSize / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    /**
     * 转换文件大小,指定转换的类型
     */
    private static double FormetFileSize(long fileSize,int sizeType){
        // Locale.ROOT fixes the separator to a dot, which Double.valueOf needs to parse the
        // formatted text back.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
        double fileSizeLong = 0;
        switch (sizeType) {
            case SIZETYPE_B:
                // Formatting then parsing rounds to two decimals: 1000 bytes as MB is about
                // 0.00095, formats as ".00" and parses to 0.0.
                fileSizeLong = Double.valueOf(df.format((double) fileSize));
                break;
            case SIZETYPE_KB:
                fileSizeLong = Double.valueOf(df.format((double) fileSize / 1024));
                break;
            case SIZETYPE_MB:
                fileSizeLong = Double.valueOf(df.format((double) fileSize/ 1048576));
                break;
            case SIZETYPE_GB:
                fileSizeLong = Double.valueOf(df
                        .format((double) fileSize/ 1073741824));
                break;
            // An unknown sizeType leaves the result at 0.
            default:
                break;
        }
        return fileSizeLong;
    }
}
