package cn.nr19.mbrowser.utils;

/**
 * 搜索地址
 */
public class SearchUtils {

    /**
     * 把网址引擎 value 中的关键词占位符换成 keyword。只换找到的第一种占位符，按
     * #KEY#、%key%、%s、%@、***、** 的顺序查找（同 Manager.load 的网址引擎）；都没有时原样返回。
     */
    public static String getUrl(String value, String keyword) {
        if (value == null) return null;
        if (keyword == null) keyword = "";
        if (value.contains("#KEY#")) {
            return value.replace("#KEY#", keyword);
        } else if (value.contains("%key%")) {
            return value.replace("%key%", keyword);
        } else if (value.contains("%s")) {
            return value.replace("%s", keyword);
        } else if (value.contains("%@")) {
            return value.replace("%@", keyword);
        } else if (value.contains("***")) {
            return value.replace("***", keyword);
        } else if (value.contains("**")) {
            return value.replace("**", keyword);
        }
        return value;
    }
}
