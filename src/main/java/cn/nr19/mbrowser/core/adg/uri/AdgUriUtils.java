/*
 * Stores, removes and looks up filter rules in the nested bucket index made of AdgDLenght and
 * AdgDExt. add, del and eq each pick the bucket first by the length of item.domain, then by its
 * domain ending, and for .com also by its first letter, and then act on a plain list. All three
 * route the same way, so a rule is found and removed in the bucket it was stored in, and any
 * change to the routing must be made to all three. Inside a list, entries match when their regO
 * values are equal. The other static helpers test whether text looks like a host and build
 * element-hiding items.
 */
package cn.nr19.mbrowser.core.adg.uri;

import cn.nr19.mbrowser.core.adg.AdgItem;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;

import java.util.List;

public class AdgUriUtils {
    /**
     * 元素隐藏规则
     *
     * @param rule
     * @return
     */
    public static AdgItem getHideElementRule(String rule) {
        // The full rule goes to the constructor, et takes what UText.Right returns for "##", and
        // id is set to 0.
        AdgItem ai = new AdgItem(0,rule);
        ai.et = UText.Right( rule , "##" );
        ai.id = 0;
        return ai;
    }


    //存储
    public static void add( AdgItem item , AdgDLenght dLenght ) {
        // A rule without a domain cannot be bucketed by length, so all such rules share
        // dLenght.or.not.
        if( J.empty( item.domain ) ) {
            dLenght.or.not.add( item );
            return;
        }
        // The length counts the whole domain string. For example, "example.com" (11 characters)
        // goes to leg_11, "a.cn" to leg_5 and "ads.tracker-example.com" to leg_17.
        int len = item.domain.length();
        if( len <= 5 ) {
            add( item , dLenght.leg_5 );
        } else if( len >= 17 ) {
            add( item , dLenght.leg_17 );
        } else {
            switch (len){
                case 6 :
                    add( item , dLenght.leg_6 );
                    break;
                case 7 :
                    add( item , dLenght.leg_7 );
                    break;
                case 8 :
                    add( item , dLenght.leg_8 );
                    break;
                case 9 :
                    add( item , dLenght.leg_9 );
                    break;
                case 10 :
                    add( item , dLenght.leg_10 );
                    break;
                case 11 :
                    add( item , dLenght.leg_11 );
                    break;
                case 12 :
                    add( item , dLenght.leg_12 );
                    break;
                case 13 :
                    add( item , dLenght.leg_13 );
                    break;
                case 14 :
                    add( item , dLenght.leg_14 );
                    break;
                case 15 :
                    add( item , dLenght.leg_15 );
                    break;
                case 16 :
                    add( item , dLenght.leg_16 );
                    break;
                default: add( item , dLenght.leg_17 );break;
            }
        }
    }

    public static void add( AdgItem item , AdgDExt dExt ) {

        if( J.empty( item.domain ) ) {
            dExt.not.add( item );
            return;
        }

        // The ending comes from UUrl.getDomainExt and is compared with a leading dot, as in
        // ".com".
        String ext = UUrl.getDomainExt( item.domain );
        switch ( ext ) {
            case ".com" :
                // .com rules are split by first character, and only lowercase letters are listed.
                // A domain starting with a digit, a hyphen or a capital therefore lands in
                // dExt.com, while "example.com" goes to com_a_f. The empty alternative in the l–o
                // pattern matches only an empty string, and a one-character string never is one.
                String one = item.domain.substring( 0 ,1);
                if( one.matches("^a|b|c|d|e|f$")) {
                    dExt.com_a_f.add( item ); break;
                }
                if( one.matches("^g|h|i|j|k$")) {
                    dExt.com_g_k.add( item ); break;
                }
                if( one.matches("^l|m|n|o|$")) {
                    dExt.com_l_o.add( item ); break;
                }
                if( one.matches("^p|q|r|s|t|u$")) {
                    dExt.com_p_u.add( item ); break;
                }
                if( one.matches("^v|w|x|y|z$")) {
                    dExt.com_v_z.add( item ); break;
                }
                dExt.com.add( item );
                break;
            case ".cn" :
                dExt.cn.add( item );
                break;
            case ".cc" :
                dExt.cc.add( item );
                break;
            case ".net" :
                dExt.net.add( item );
                break;
            case ".org" :
                dExt.org.add( item );
                break;
            case ".xyz" :
                dExt.xyz.add( item );
                break;
            case ".top" :
                dExt.top.add( item );
                break;
            default:
                // For a two-label ending such as ".com.cn", split gives "", "com" and "cn", so
                // ds[1] is the middle label. com and net get their own lists. Every other ending,
                // including single labels not listed above, goes to dExt.or.
                String[] ds = ext.split("[.]");
                //如果存在三级
                if( ds.length == 3 ) {
                    //开始推算二级域
                    String c = ds[1];

                    switch (c){
                        case "com" :
                            dExt.com_.add( item );
                            break;
                        case "net" :
                            dExt.net_.add( item );
                            break;
                        default:
                            dExt.or.add( item );
                    }

                    break;
                }

                dExt.or.add( item );

        }

    }

    //删除
    public static void del( AdgItem item , AdgDLenght dLenght ) {
        // Mirrors add's routing step for step, so the item is looked for only in the bucket add
        // would have put it in.
        if( J.empty( item.domain ) ) {
            del( dLenght.or.not , item );
            return;
        }
        int len = item.domain.length();
        if( len <= 5 ) {
            del( item , dLenght.leg_5 );
        } else if( len >= 17 ) {
            del( item , dLenght.leg_17 );
        } else {
            switch (len){
                case 6 :
                    del( item , dLenght.leg_6 );
                    break;
                case 7 :
                    del( item , dLenght.leg_7 );
                    break;
                case 8 :
                    del( item , dLenght.leg_8 );
                    break;
                case 9 :
                    del( item , dLenght.leg_9 );
                    break;
                case 10 :
                    del( item , dLenght.leg_10 );
                    break;
                case 11 :
                    del( item , dLenght.leg_11 );
                    break;
                case 12 :
                    del( item , dLenght.leg_12 );
                    break;
                case 13 :
                    del( item , dLenght.leg_13 );
                    break;
                case 14 :
                    del( item , dLenght.leg_14 );
                    break;
                case 15 :
                    del( item , dLenght.leg_15 );
                    break;
                case 16 :
                    del( item , dLenght.leg_16 );
                    break;
                default: del( item , dLenght.leg_17 );break;
            }
        }
    }
    /**
     * Same ending and first-letter routing as add(AdgItem, AdgDExt), ending in del(list, item).
     */
    public static void del( AdgItem item , AdgDExt dExt ) {

        if( J.empty( item.domain ) ) {
            del(dExt.not, item);
            return;
        }


        String ext = UUrl.getDomainExt( item.domain );
        switch ( ext ) {
            case ".com" :
                String one = item.domain.substring( 0 ,1);
                if( one.matches("^a|b|c|d|e|f$")) {
                    del( dExt.com_a_f , item ); break;
                }
                if( one.matches("^g|h|i|j|k$")) {
                    del( dExt.com_g_k , item ); break;
                }
                if( one.matches("^l|m|n|o|$")) {
                    del( dExt.com_l_o , item ); break;
                }
                if( one.matches("^p|q|r|s|t|u$")) {
                    del( dExt.com_p_u , item ); break;
                }
                if( one.matches("^v|w|x|y|z$")) {
                    del( dExt.com_v_z , item ); break;
                }
                del( dExt.com , item );
                break;
            case ".cn" :
                del( dExt.cn , item );
                break;
            case ".cc" :
                del( dExt.cc , item );
                break;
            case ".net" :
                del( dExt.net , item );
                break;
            case ".org" :
                del( dExt.org , item );
                break;
            case ".xyz" :
                del( dExt.xyz , item );
                break;
            case ".top" :
                del( dExt.top , item );
                break;
            default:
                String[] ds = ext.split("[.]");
                //如果存在三级
                if( ds.length == 3 ) {
                    //开始推算二级域
                    String c = ds[1];

                    switch (c){
                        case "com" :
                            del( dExt.com_ , item );
                            break;
                        case "net" :
                            del( dExt.net_ , item );
                            break;
                        default:
                            del( dExt.or , item );
                    }

                    break;
                }

                del( dExt.or , item );

        }

    }
    /**
     * Removes only the first entry whose regO equals item's, so later duplicates stay. The break
     * is required because l is read once and removal shifts entries down, so going on would read
     * past the shrunk list.
     */
    public static void del( List<AdgItem> list , AdgItem item ) {
        int l = list.size();
        for (int i = 0; i < l; i++) {
            AdgItem a = list.get( i );
            if( a.regO.equals( item.regO ) ) {
                list.remove( i );
                break;
            }
        }
    }


    //判断是否存在
    public static boolean eq( AdgItem item , AdgDLenght dLenght ) {
        // Routed exactly like add, so the answer covers only the bucket the item would have been
        // stored in. It is true when some entry there has an equal regO.
        if( J.empty( item.domain ) ) {
            return eq( dLenght.or.not, item);
        }
        int len = item.domain.length();
        if( len <= 5 ) {
            return eq( item , dLenght.leg_5 );
        } else if( len >= 17 ) {
            return eq( item , dLenght.leg_17 );
        } else {
            switch (len){
                case 6 :
                    return eq( item , dLenght.leg_6 );
                case 7 :
                    return eq( item , dLenght.leg_7 );
                case 8 :
                    return eq( item , dLenght.leg_8 );
                case 9 :
                    return eq( item , dLenght.leg_9 );
                case 10 :
                    return eq( item , dLenght.leg_10 );
                case 11 :
                    return eq( item , dLenght.leg_11 );
                case 12 :
                    return eq( item , dLenght.leg_12 );
                case 13 :
                    return eq( item , dLenght.leg_13 );
                case 14 :
                    return eq( item , dLenght.leg_14 );
                case 15 :
                    return eq( item , dLenght.leg_15 );
                case 16 :
                    return eq( item , dLenght.leg_16 );
                default: return eq( item , dLenght.leg_17 );
            }
        }
    }
    public static boolean eq( AdgItem item , AdgDExt dExt ) {

        if( J.empty( item.domain ) ) {
            return eq( dExt.not , item );
        }

        String ext = UUrl.getDomainExt( item.domain );
        switch ( ext ) {
            case ".com" :
                String one = item.domain.substring( 0 ,1);
                if( one.matches("^a|b|c|d|e|f$")) {
                    return eq( dExt.com_a_f , item );
                }
                if( one.matches("^g|h|i|j|k$")) {
                    return eq( dExt.com_g_k , item );
                }
                if( one.matches("^l|m|n|o|$")) {
                    return eq( dExt.com_l_o , item );
                }
                if( one.matches("^p|q|r|s|t|u$")) {
                    return eq( dExt.com_p_u , item );
                }
                if( one.matches("^v|w|x|y|z$")) {
                    return eq( dExt.com_v_z , item );
                }
                return eq( dExt.com , item );
            case ".cn" :
                return eq( dExt.cn , item );
            case ".cc" :
                return eq( dExt.cc , item );
            case ".net" :
                return eq( dExt.net , item );
            case ".org" :
                return eq( dExt.org , item );
            case ".xyz" :
                return eq( dExt.xyz , item );
            case ".top" :
                return eq( dExt.top , item );
            default:
                String[] ds = ext.split("[.]");
                //如果存在三级
                if( ds.length == 3 ) {
                    //开始推算二级域
                    String c = ds[1];

                    switch (c){
                        case "com" :
                            return eq( dExt.com_ , item );
                        case "net" :
                            return eq( dExt.net_ , item );
                        default:
                            return eq( dExt.or , item );
                    }

                }

                return eq( dExt.or , item );

        }

    }
    /**
     * A linear scan keyed on regO, not domain, so two rules for the same host with different regO
     * values are treated as different.
     */
    public static boolean eq( List<AdgItem> list , AdgItem item ) {
        for ( AdgItem a : list ) {
            if( a.regO.equals( item.regO )) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts one leading label, optionally followed by .com, .cn, .net or .org, then a last label
     * of letters only, whose 10-letter limit and extension ban come from hasD. "example.com" and
     * "site.com.cn" pass, and "ads.example.com" fails.
     */
    public static boolean isHosts( String t ) {

        //不允许出现该类符号
        if( t.contains("/")
                ||
                t.contains(":")
                ||
                t.contains("^")
                ||
                t.contains("*")
                ){
            return false;
        }

        //不允许不包含 . 的文本
        if( !hasD( t ) ) {
            return false;
        }

        //域名匹配
        return t.matches("^[0-9a-zA-Z-]+(\\.(com|cn|net|org))?\\.([a-zA-Z]+){1,10}$");
    }

    /**
     * Looser than isHosts: it also bars ',' and '?', but allows a leading '.' and any number of
     * labels of letters, digits or '-'. So ".ads.example.com" and "a.b.example.com" pass, and the
     * last label must still be letters only.
     */
    public static boolean isDoname2( String t ) {
        //不允许出现该类符号
        if( t.contains("/")
                ||
                t.contains(":")
                ||
                t.contains(",")
                ||
                t.contains("?")
                ||
                t.contains("^")
                ||
                t.contains("*")
                ){
            return false;
        }

        //不允许不包含 . 的文本
        if( !hasD( t ) ) {
            return false;
        }

        return t.matches("^\\.?[0-9a-zA-Z-]+(\\.[0-9a-zA-Z-]+)*(\\.(com|cn|net|org))?\\.([a-zA-Z]+)$");
    }

    /**
     * True only when the text after the last '.' is 1–10 letters and is not exactly one of the
     * listed file extensions. "a." fails because its last label is empty, and "ads.js" fails as an
     * extension.
     */
    private static boolean hasD( String t ) {
        int l = t.lastIndexOf(".");
        if( l == -1 ){
            return false;
        }

        String  ext = t.substring( l + 1 );

        if( ext.length() > 10 ) {
            return false;
        }

        if ( !ext.matches("^[a-zA-Z]+$")) return false;

        if( ext.matches("^html|php|jsp|py|htm|js|png|jpg|gif|ico|css|jpeg|bmp$")){
            return false;
        }

        return true;

    }

    /**
     * @param uri  baidu .baidu.com
     * @param domain baidu.com
     * @return  uri 去掉结尾 domain 后的部分
     */
    public static String getSdomainUri(String uri, String domain) {
        // Cuts by length alone and never checks that uri ends with domain, so domain must be no
        // longer than uri. For example, ("ads.example.com", "example.com") gives "ads.", and equal
        // lengths give "".
        if( uri.length() == domain.length() ) {
            return "";
        }
        return uri.substring(0,uri.length() - domain.length());
    }





}
