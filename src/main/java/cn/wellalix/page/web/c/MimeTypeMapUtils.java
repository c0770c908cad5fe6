/*
 * Gets a resource's file extension from its URL by cutting off the fragment and the query and then
 * taking the text after the last dot of the last path segment. It also looks up the MIME type for
 * an extension through Android's MimeTypeMap.
 */
package cn.wellalix.page.web.c;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

/**
 * 根据url获取资源类型工具类
 */
public class MimeTypeMapUtils {
    public static String getFileExtensionFromUrl(String url) {
        url = url.toLowerCase();
        String extension;

        if (!TextUtils.isEmpty(url)) {
            // The check is > 0, so a '#' or '?' at index 0 is not stripped.
            int fragment = url.lastIndexOf('#');

            // #
            if (fragment > 0) url = url.substring(0, fragment);

            // ? 后面的参数
            int query = url.lastIndexOf('?');
            if (query > 0) url = url.substring(0, query);

            // 最后一个 / 之后的文件名
            int filenamePos = url.lastIndexOf('/');
            String filename = 0 <= filenamePos ? url.substring(filenamePos + 1) : url;

            if (!filename.isEmpty()) {
                int dotPos = filename.lastIndexOf('.');
                // A filename with no dot, such as "watch", gives "". A trailing dot gives "" as
                // well.
                if (0 <= dotPos) {
                    extension = filename.substring(dotPos + 1);
                    return extension;
                }
            }

            return "";
        }

        return "";
    }

    /**
     * MimeTypeMap returns null for an extension it does not know, and that null is passed on to
     * the caller.
     */
    public static String getMimeTypeFromExtension(String extension) {
        final MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getMimeTypeFromExtension(extension);
    }
}
