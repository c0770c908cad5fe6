/*
 * Engine type codes 0 and 1, with get mapping each code to its display label. Any other id gets
 * the type_bugso label.
 */
package cn.nr19.mbrowser.frame.function.msou.core;

public interface MSouType {

    // 虫子引擎
    public static final int type_bugso = 0;
    // 网页引擎
    public static final int type_web = 1;

    public static String get(int mouldId){
        String names = "虫子";
        switch (mouldId){
            case type_bugso:
                names = "虫子";
                break;
            case type_web:
                names = "网页";
                break;
        }
        return names;
    }
}
