/*
 * Callback interface returning the Uri of a picked file.
 */
package cn.nr19.mbrowser.app.core.event;

import android.net.Uri;

/**
 * 监听选取的文件
 *
 * 选取好文件后获取文件转路径uri
 * */
public interface OnUriListener {
    void end(Uri path);
}
