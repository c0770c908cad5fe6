/*
 * Zips a folder or a single file with java.util.zip and unzips an archive into a folder. zip walks
 * folders recursively, writing a slash-ended entry for each folder before its children. Both
 * directions move bytes through copy in 8 KB chunks.
 */
package cn.nr19.browser.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/*
    ZIP 压缩与解压 (java.util.zip)
*/
public class ZipUtils {

    /**
     * 把文件夹 (或文件) srcPath 的内容压缩为 zipPath；文件夹本身不作为一层目录
     */
    public static void ZipFolder(String srcPath, String zipPath) throws Exception {
        File src = new File(srcPath);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            if (src.isDirectory()) {
                // Example: folder src holding b/c.txt gives entries "b/" and "b/c.txt", with no
                // "src/" prefix; a null listing writes an empty archive.
                File[] files = src.listFiles();
                if (files != null) for (File f : files) zip(f, f.getName(), out);
            } else {
                zip(src, src.getName(), out);
            }
        }
    }

    private static void zip(File f, String name, ZipOutputStream out) throws IOException {
        if (f.isDirectory()) {
            // The trailing slash marks the entry as a folder, so empty folders are kept.
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            File[] files = f.listFiles();
            if (files != null) for (File c : files) zip(c, name + "/" + c.getName(), out);
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(f)) {
            copy(in, out);
        }
        out.closeEntry();
    }

    /**
     * 解压 zipPath 到文件夹 outPath；越出该文件夹的条目报错
     */
    public static void UnZipFolder(String zipPath, String outPath) throws Exception {
        File outDir = new File(outPath);
        outDir.mkdirs();
        // Canonical form with a trailing separator, so a sibling folder such as out2 does not
        // count as inside out.
        String base = outDir.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                File f = new File(outDir, e.getName());
                // An entry that resolves outside outDir stops the whole extraction with an
                // IOException; files already written stay.
                if (!f.getCanonicalPath().startsWith(base)) throw new IOException("zip entry outside target: " + e.getName());
                if (e.isDirectory()) {
                    f.mkdirs();
                } else {
                    // Parents are created for every file, since an archive need not list folder
                    // entries first.
                    f.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(f)) {
                        // ZipInputStream reports end of stream at the end of the current entry, so
                        // copy writes only this entry.
                        copy(in, out);
                    }
                }
                in.closeEntry();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
    }
}
