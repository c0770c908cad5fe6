/*
 * Builds MD5 cache keys: one for a source from its name, url, r_text and r_sort_list joined
 * together, and one for a chapter from any text.
 */
package cn.nr19.mbrowser.frame.function.read.read1.data;

import cn.nr19.u.utils.Fun;

public class Read1CacheUtils {

    public static String getSign(Read1HostItem host) {
        return Fun.getMD5(host.name + host.url + host.r_text + host.r_sort_list);
    }


    public static String getChapterSign(String text) {
        return Fun.getMD5(text);
    }
}
