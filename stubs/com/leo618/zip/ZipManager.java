/*
 * Stand-in for the leo618 zip library (com.leo618.zip), not served by any registry, on
 * java.util.zip. zip and unzip run on a background thread and report to the IZipCallback on the
 * main thread (onStart, onProgress as the percentage grows, onFinish). Zipping a folder stores its
 * contents under the folder's own name (folder "m" gives entries "m/..."); zipping a file stores
 * it under its name. The destination zip is replaced. Unzipping refuses entries that would land
 * outside the destination folder; entry names are read as UTF-8, or as GBK when they are not
 * valid UTF-8.
 */
package com.leo618.zip;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Each zip or unzip call starts its own thread, and any exception in that run ends with
 * onFinish(false) instead of reaching the caller. A Reporter created per run drops progress
 * reports that would not raise the percentage. It also raises the percentage to 100 at the end of
 * a successful run if it is not there yet, and a null callback gets no reports at all.
 */
public final class ZipManager {

    private ZipManager() {
    }

    public static void zip(final String targetPath, final String destinationFilePath, final IZipCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Reporter reporter = new Reporter(callback);
                reporter.start();
                boolean ok;
                try {
                    doZip(targetPath, destinationFilePath, reporter);
                    ok = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    ok = false;
                }
                reporter.finish(ok);
            }
        }, "ZipManager-zip").start();
    }

    public static void unzip(final String targetZipFilePath, final String destinationFolderPath,
                             final IZipCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Reporter reporter = new Reporter(callback);
                reporter.start();
                boolean ok;
                try {
                    doUnzip(targetZipFilePath, destinationFolderPath, reporter);
                    ok = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    ok = false;
                }
                reporter.finish(ok);
            }
        }, "ZipManager-unzip").start();
    }

    private static void doZip(String targetPath, String destinationFilePath, Reporter reporter) throws IOException {
        if (targetPath == null || destinationFilePath == null) throw new IOException("empty path");
        File target = new File(targetPath);
        if (!target.exists()) throw new IOException("not found: " + targetPath);
        List<File> files = new ArrayList<>();
        collect(target, files);
        long total = 0;
        for (File f : files) if (f.isFile()) total += f.length();

        File dest = new File(destinationFilePath);
        File parent = dest.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) throw new IOException("cannot create " + parent);
        String base = target.getAbsoluteFile().getParent();
        int baseLen = base == null ? 0 : base.length() + (base.endsWith(File.separator) ? 0 : 1);

        long done = 0;
        byte[] buf = new byte[8192];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dest))) {
            for (File f : files) {
                String name = f.getAbsolutePath().substring(baseLen).replace(File.separatorChar, '/');
                if (f.isDirectory()) {
                    out.putNextEntry(new ZipEntry(name + "/"));
                    out.closeEntry();
                    continue;
                }
                ZipEntry entry = new ZipEntry(name);
                entry.setTime(f.lastModified());
                out.putNextEntry(entry);
                try (InputStream in = new FileInputStream(f)) {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        done += n;
                        reporter.progress(done, total);
                    }
                }
                out.closeEntry();
            }
        }
        reporter.progress(1, 1);
    }

    /** The file itself, or the folder followed by everything under it. */
    private static void collect(File f, List<File> out) {
        out.add(f);
        if (f.isDirectory()) {
            File[] children = f.listFiles();
            if (children != null) for (File c : children) collect(c, out);
        }
    }

    private static void doUnzip(String zipPath, String destinationFolderPath, Reporter reporter) throws IOException {
        if (zipPath == null || destinationFolderPath == null) throw new IOException("empty path");
        File zip = new File(zipPath);
        if (!zip.isFile()) throw new IOException("not found: " + zipPath);
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zip);
            for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) e.nextElement().getName();
        } catch (IllegalArgumentException | ZipException badName) {
            if (zipFile != null) zipFile.close();
            zipFile = new ZipFile(zip, Charset.forName("GBK"));
        }
        File destDir = new File(destinationFolderPath).getCanonicalFile();
        if (!destDir.exists() && !destDir.mkdirs()) throw new IOException("cannot create " + destDir);
        String destPrefix = destDir.getPath() + File.separator;
        try {
            long total = 0;
            for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) {
                long size = e.nextElement().getSize();
                if (size > 0) total += size;
            }
            long done = 0;
            byte[] buf = new byte[8192];
            for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                File out = new File(destDir, entry.getName()).getCanonicalFile();
                if (!out.getPath().startsWith(destPrefix) && !out.equals(destDir)) {
                    throw new IOException("entry outside destination: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!out.isDirectory() && !out.mkdirs()) throw new IOException("cannot create " + out);
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) throw new IOException("cannot create " + parent);
                try (InputStream in = zipFile.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        os.write(buf, 0, n);
                        done += n;
                        reporter.progress(done, total);
                    }
                }
                if (entry.getTime() > 0) out.setLastModified(entry.getTime());
            }
        } finally {
            zipFile.close();
        }
        reporter.progress(1, 1);
    }

    /** Posts the callback's calls to the main thread (or makes them directly when there is none). */
    private static final class Reporter {
        private final IZipCallback callback;
        private final Handler handler;
        private int lastPercent = -1;

        Reporter(IZipCallback callback) {
            this.callback = callback;
            Looper main = Looper.getMainLooper();
            this.handler = main != null ? new Handler(main) : null;
        }

        private void post(Runnable r) {
            if (callback == null) return;
            if (handler != null) handler.post(r);
            else r.run();
        }

        void start() {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                }
            });
        }

        void progress(long done, long total) {
            final int percent = total <= 0 ? 100 : (int) Math.min(100, done * 100 / total);
            if (percent <= lastPercent) return;
            lastPercent = percent;
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onProgress(percent);
                }
            });
        }

        void finish(final boolean success) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish(success);
                }
            });
        }
    }
}
