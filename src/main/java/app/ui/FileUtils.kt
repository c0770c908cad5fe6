/*
 * Static file helpers for Java and Kotlin, grouped into read, write, directory, delete and copy,
 * with many public names that are aliases of one implementation. Every method taking an Any? path
 * first goes through toFile, so the path type alone decides whether the operation runs. Read,
 * write, copy and open catch exceptions and turn them into null or false. The last methods format
 * byte counts and open a file or URL in another app through an ACTION_VIEW intent.
 */
package app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.io.File

/**
 * 文件读写。路径参数可以是 String 或 File；读不到时返回 null，写、删、复制返回是否成功。
 * 文本一律按 UTF-8。
 */
object FileUtils {

    /**
     * Only a File or a non-empty String gives a File; toFile("") and toFile(42) are both null,
     * which callers turn into null or false.
     */
    private fun toFile(path: Any?): File? = when (path) {
        is File -> path
        is String -> if (path.isEmpty()) null else File(path)
        else -> null
    }

    @JvmStatic
    fun getFileByPath(path: String?): File? = toFile(path)

    /**
     * Null or unsupported paths count as missing.
     */
    @JvmStatic
    fun exists(path: Any?): Boolean = toFile(path)?.exists() ?: false

    /*------ 读 ------*/

    @JvmStatic
    fun readText(path: Any?): String? {
        val f = toFile(path) ?: return null
        return try {
            // A directory or a missing file gives null, as does a read error caught below.
            if (f.isFile) f.readText(Charsets.UTF_8) else null
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun read(path: Any?): String? = readText(path)

    /** assets 中的文本文件 */
    @JvmStatic
    fun readAsset(ctx: Context, name: String): String? {
        return try {
            // use closes the asset stream even when reading fails; a missing asset throws and ends
            // in null.
            ctx.assets.open(name).use { it.readBytes().toString(Charsets.UTF_8) }
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun readText(ctx: Context, name: String): String? = readAsset(ctx, name)

    @JvmStatic
    fun readAssetText(ctx: Context, name: String): String? = readAsset(ctx, name)

    @JvmStatic
    fun readFile(ctx: Context, name: String): String? = readAsset(ctx, name)

    @JvmStatic
    fun getAssetsText(ctx: Context, name: String): String? = readAsset(ctx, name)

    /*------ 写 ------*/

    /** 写入文本（覆盖），上级目录不存在时先建立 */
    @JvmStatic
    fun writeText(path: Any?, text: String?): Boolean {
        val f = toFile(path) ?: return false
        return try {
            // mkdirs returns false when the folders already exist, so its result is ignored; if
            // they cannot be made, writeText throws and false is returned.
            f.parentFile?.mkdirs()
            // A null text writes an empty file rather than failing.
            f.writeText(text ?: "", Charsets.UTF_8)
            true
        } catch (e: Exception) {
            false
        }
    }

    @JvmStatic
    fun write(path: Any?, text: String?): Boolean = writeText(path, text)

    @JvmStatic
    fun writeFile(path: Any?, text: String?): Boolean = writeText(path, text)

    @JvmStatic
    fun save(path: Any?, text: String?): Boolean = writeText(path, text)

    @JvmStatic
    fun saveTextChecked(path: Any?, text: String?): Boolean = writeText(path, text)

    /*------ 目录 ------*/

    @JvmStatic
    fun createDir(path: Any?): Boolean {
        val f = toFile(path) ?: return false
        // An existing directory succeeds without calling mkdirs; a plain file of that name gives
        // false, because it is no directory and mkdirs fails.
        return f.isDirectory || f.mkdirs()
    }

    @JvmStatic
    fun mkdirs(path: Any?): Boolean = createDir(path)

    @JvmStatic
    fun ensureDir(path: Any?): Boolean = createDir(path)

    @JvmStatic
    fun createOrExistsDir(path: Any?): Boolean = createDir(path)

    /*------ 删除 ------*/

    /** 删除文件，或连同其中内容删除目录 */
    @JvmStatic
    fun delete(path: Any?): Boolean {
        val f = toFile(path) ?: return false
        // A path that does not exist reports false, not success.
        if (!f.exists()) return false
        // deleteRecursively can stop partway and return false after removing part of the tree.
        return f.deleteRecursively()
    }

    @JvmStatic
    fun deleteFile(path: Any?): Boolean = delete(path)

    @JvmStatic
    fun deleteDir(path: Any?): Boolean = delete(path)

    @JvmStatic
    fun deleteTmp(path: Any?): Boolean = delete(path)

    @JvmStatic
    fun deletePath(path: Any?): Boolean = delete(path)

    /** 清空目录中的内容，目录本身保留 */
    @JvmStatic
    fun clean(dir: Any?): Boolean {
        val f = toFile(dir) ?: return false
        // A missing path or a plain file gives false.
        if (!f.isDirectory) return false
        // The results of the single deletions are ignored, so true only means the path was a
        // directory.
        f.listFiles()?.forEach { it.deleteRecursively() }
        return true
    }

    /*------ 复制 ------*/

    /** 复制文件或整个目录到 target，已存在的同名文件被覆盖 */
    @JvmStatic
    fun copyDir(source: Any?, target: Any?): Boolean {
        val s = toFile(source) ?: return false
        val t = toFile(target) ?: return false
        if (!s.exists()) return false
        return try {
            // With overwrite set, existing target files are replaced; a directory source becomes
            // the target directory itself rather than a child of it, and any copy error is caught
            // as false.
            s.copyRecursively(t, true)
        } catch (e: Exception) {
            false
        }
    }

    @JvmStatic
    fun copy(source: Any?, target: Any?): Boolean = copyDir(source, target)

    /*------ 其它 ------*/

    /** 扩展名（不含点），没有时为 null */
    @JvmStatic
    fun getSuffix(name: String?): String? {
        if (name == null) return null
        // Only the last path segment is checked, so "a.b/c" gives null, "x/y.tar.gz" gives "gz",
        // "name." gives null and ".bashrc" gives "bashrc".
        val n = name.substringAfterLast('/')
        val i = n.lastIndexOf('.')
        return if (i < 0 || i == n.length - 1) null else n.substring(i + 1)
    }

    @JvmStatic
    fun getFileType(path: String?): String? = getSuffix(path)

    @JvmStatic
    fun getExtension(path: String?): String? = getSuffix(path)


    /** 字节数转为 B/KB/MB/GB 文字 */
    @JvmStatic
    fun formatSize(size: Long): String {
        // Example: 1023 gives "1023B", 1536 gives "1.50KB"; String.format uses the default locale,
        // so the decimal separator may be a comma.
        if (size < 1024) return "${size}B"
        val units = arrayOf("KB", "MB", "GB", "TB")
        var v = size / 1024.0
        var i = 0
        // Division stops at TB, so a larger size shows as thousands of TB.
        while (v >= 1024 && i < units.size - 1) {
            v /= 1024
            i++
        }
        return String.format("%.2f%s", v, units[i])
    }

    @JvmStatic
    fun formatSize(size: Int): String = formatSize(size.toLong())

    /** 以其它软件打开本地文件 */
    @JvmStatic
    fun openFile(ctx: Context, path: String): Boolean {
        val f = File(path)
        if (!f.exists()) return false
        return try {
            // The authority is the package name plus ".fileProvider"; getUriForFile throws for a
            // file outside the provider's configured paths, which ends in false.
            val uri = FileProvider.getUriForFile(ctx, ctx.packageName + ".fileProvider", f)
            val ext = MimeTypeMap.getFileExtensionFromUrl(f.name)
            val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext?.lowercase()) ?: "*/*"
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, type)
            // The read grant lets the receiving app open the content uri; NEW_TASK allows starting
            // from a context that is not an activity.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(intent)
            true
        } catch (e: Exception) {
            false
        }
    }

    /** 以其它软件打开网址或文件地址 */
    @JvmStatic
    fun openWithApp(ctx: Context, url: String): Boolean {
        return try {
            // Whatever Uri.parse makes of the text is sent; with no app to handle it,
            // startActivity throws and false is returned.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(intent)
            true
        } catch (e: Exception) {
            false
        }
    }
}
