/*
 * Holds the two search type codes and maps a code to its label; any unknown code gets the
 * type_bugso label.
 */
package cn.nr19.mbrowser.ui.page.msou.core;

public interface MSouType {
    /**
     * 虫子模式
     */
    int type_bugso = 0;
    /**
     * 网页模式
     */
    int type_web = 1;

    static String get(int type) {
        switch (type) {
            default:
            case type_bugso: return "虫子";
            case type_web: return "网页";
        }
    }
}
