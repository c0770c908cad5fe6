/*
 * Project type codes; get returns the type-0 label for any unknown code.
 */
package cn.nr19.mbrowser.view.main.pageview.msou.core;

public interface MSouType {

    int type_web = 1;
    int type_bugso = 0;

    static String get(int type) {
        switch (type) {
            default:
            case 0:return "虫子";
            case 1: return "网页";
        }
    }

}
