/*
 * Callback interface returning a string result, for example a path.
 */
package cn.nr19.mbrowser.app.core.event;

/**
 * 工作时字符
 *
 * 诸如保存文件，图片地址提取等会与UI作用的回调
 * */
public interface OnTextListener {
    void end(String path);
}
