/*
 * Fills variables into request fields of NetItem and Netbug objects before they are fetched.
 * Values come either from a VarHelper or from a list of named entries written as #name# in the
 * text, and #KEY# and #PN# take a search keyword and a page number. The objects are changed in
 * place and then returned. It also reads page source from the "net" cache.
 */
package cn.nr19.mbrowser.core.net;

import cn.nr19.mbrowser.core.cache.CacheUtils;
import cn.nr19.mbrowser.core.e2script.varsiable.VarHelper;
import cn.nr19.mbrowser.core.e2script.varsiable.VarUtils;
import cn.nr19.mbrowser.core.net.netbug.NetItem;
import cn.nr19.mbrowser.core.net.netbug.Netbug;
import cn.nr19.u.item.OItem;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;

import java.util.List;

public class NetUtils {

    public static NetItem parser(NetItem net, VarHelper et) {
        // A null helper or item returns the item unchanged; otherwise the same object is modified
        // and returned.
        if(et == null || net == null)
            return net;
        net.url = et.parserContent(net.url);
        net.post = et.parserContent(net.post);
        net.head = et.parserContent(net.head);
        net.ua = et.parserContent(net.ua);
        net.cookie = et.parserContent(net.cookie);
        return net;
    }

    /**
     * 同上，用于爬虫配置 Netbug：在同一对象的 url、post、head、ua、cookie 中解析变量。
     */
    public static Netbug parser(Netbug net, VarHelper et) {
        if(et == null || net == null)
            return net;
        net.url = et.parserContent(net.url);
        net.post = et.parserContent(net.post);
        net.head = et.parserContent(net.head);
        net.ua = et.parserContent(net.ua);
        net.cookie = et.parserContent(net.cookie);
        return net;
    }

    /**
     * 同上，变量取自变量列表（#变量名#，见 parserVarsionValue）。
     */
    public static Netbug parser(Netbug net, List<OItem> vars) {
        if(vars == null || net == null)
            return net;
        net.url = parserVarsionValue(net.url, vars);
        net.post = parserVarsionValue(net.post, vars);
        net.head = parserVarsionValue(net.head, vars);
        net.ua = parserVarsionValue(net.ua, vars);
        net.cookie = parserVarsionValue(net.cookie, vars);
        return net;
    }

    /**
     * 网址的内容：先从缓存（分类 net）中取，没有时从网络获取并缓存。
     */
    public static String getCache(String url) {
        // An empty URL returns null without reading the cache; otherwise the URL is looked up in
        // the "net" cache with getCode2.
        if(J.empty(url))
            return null;
        return CacheUtils.get("net").getCode2(url);
    }

    /**
     * VarHelper substitution runs first, then the keyword and page fill url and post. For example,
     * "s?q=#KEY#&p=#PN#" with "abc" and 2 becomes "s?q=abc&p=2".
     */
    public static NetItem parser(NetItem net, VarHelper et, String keyword, int page){
        NetItem item = parser(net,et);
        item.url = getUrl(item.url,keyword,page);
        item.post = getUrl(item.post,keyword,page);
        return item;
    }


    private static String getUrl(String url, String key, int page){
        if(url == null)
            return null;
        if (url.contains("#KEY#"))
            url = url.replace("#KEY#",key);
        if (url.contains("#PN#"))
            url = url.replace("#PN#", Integer.toString(page));
        return url;
    }

    /**
     * Replaces each #name# whose name has 1 to 14 characters from [A-Za-z0-9_], looking it up in
     * vars first and then in VarUtils.pNz. Names that resolve to neither are left as written. For
     * example, with id=7, "a#id#b" becomes "a7b". Text that is empty, shorter than 3 characters,
     * or paired with no vars is returned as it is.
     */
    public static String parserVarsionValue(String code,  List<OItem> vars) {
        if(J.empty2(code) || code.length() < 3 || vars == null || vars.size() == 0)
            return code;

        int start = -1;
        int from = 0;
        StringBuilder result = new StringBuilder();
        while (true){
            int i = UText.getNextWordPosition(code,"#",from);
            if( i == -1 || i >= code.length())
                break;
            from = i + 1;
            if(start == -1)
                start = 0;
            // start only moves forward after text is copied, so each stretch between markers is
            // appended once.
            if(start < i)
                result.append(code, start, i);

            int end = UText.getNextWordPosition(code,"#",i+1);
            if(end == -1) {
                // A '#' with no closing partner is copied, together with everything after it, once
                // the loop ends.
                start = i;
                break;
            }
            if(i + 1 < end && end - i <= 15){
                String word = code.substring(i+1,end);
                if(word.matches("^[A-Za-z0-9_]+$")){
                    String item = get(vars,word);
                    if(item == null){
                        item = VarUtils.pNz(word);
                    }
                    if(item != null){
                        result.append(item);
                        // skip the closing '#'
                        start = end + 1;
                        from = start;
                    }else {
                        // Keeping start at the '#' copies the failed name literally. Because from
                        // is i+1, its closing '#' can open the next name, so with id=7, "#x#id#"
                        // becomes "#x7".
                        start = i;
                    }
                }else
                    start = i;

            }else
                start = i;
        }
        // start stays -1 when the text contains no '#', so the whole text is copied.
        if(start < code.length())
            result.append(code.substring(start == -1 ? 0 : start));
        return result.toString();
    }

    public static String get(List<OItem> vars, String key) {
        // The first entry whose a equals key wins; null means no entry matched.
        for(OItem i : vars){
            if(i.a.equals(key))
                return i.v;
        }
        return null;
    }
}
