/*
 * Opaque ARGB highlight colors for tag names, attribute names and attribute values.
 */
package cn.nr19.browser.widget.CodeEditor;

public interface CodeColor {
    int C_NAME = 0xFF4078F2;//标签颜色
    int C_VALUE = 0xFF50A14F;//值颜色
    int NAME = 0xFF000000;//标签名字
}
