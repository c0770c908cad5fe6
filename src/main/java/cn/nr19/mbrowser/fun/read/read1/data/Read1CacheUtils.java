/*
 * Builds MD5 signs, either for a host from its name, url, r_text and r_sort_list joined together,
 * or for any string.
 */
package cn.nr19.mbrowser.fun.read.read1.data;

import cn.m.cn.Fun;

public class Read1CacheUtils {
    

    public static String getSign(Read1HostItem i){
        return Fun.getMD5(
                i.name + i.url + i.r_text + i.r_sort_list
        );
    }

    public static String getChapterSign(String str){
        return Fun.getMD5( str );
    }
}
