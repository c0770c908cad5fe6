/*
 * Static entry points that each create a new FanyiVv or LinkVv and pass it the given string. link
 * also calls show.
 */
package cn.nr19.mbrowser.fun;

import cn.nr19.mbrowser.ui.diapage.fanyi.FanyiVv;
import cn.nr19.mbrowser.ui.diapage.link.LinkVv;

/*
    调用各种方法
 */
public class FunUtils {

    //翻译
    public static void fanyi(String txt){
        FanyiVv fanyiVv = new FanyiVv();
        fanyiVv.fanyi(txt);
    }

    //处理链接
    public static void link(String val){
        LinkVv linkVv = new LinkVv();
        linkVv.setLink(val);
        linkVv.show();
    }

}
