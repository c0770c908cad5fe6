/*
 * Parses ad-filter rule text in part and pulls out the host a rule targets. pDomain sorts a bare
 * host into 0 (rejected), 1, 2 or 7, the same values as AdgUriType's hosts, sdomain and ip. pUri
 * uses a rule's uriType to fill AdgItem.domain, and for type 2 it calls getDomainName to split the
 * host into the registrable domain and the labels before it. pSonDomainReg and pSonDomainReg2 cut
 * a rule at its first '^', ':' or '/'. The second walks the rule piece by piece with
 * getDomainName2 until a piece looks like a host. Every method is static, and the class keeps no
 * state.
 */
package cn.nr19.mbrowser.core.adg;

import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;

/**
 * 半解析工具
 */
 public class AdgParserUtils {

    /**
     * 去向广告规则 规则拆分器
     * * 半解析 目前只能将域名提取出来
     * @param uri 去向广告规则
     * @return 0 无效，1 域名，2 子域名，7 IP
     */
    public static int pDomain( String uri ) {

        //如果包含 / : ^ * 则放弃这条规则
        if( uri.contains("/")
            ||
            uri.contains(":")
            ||
            uri.contains("^")
            ||
            uri.contains("*")
            ){
            return 0;
        }

        String[] ds = uri.split("\\.");
        if(ds.length < 2 ) return 0;

        //是否IP
        if( ds.length == 4 ) {
            boolean isDomain = false;
            for (String d : ds) {
                if (d.matches("^\\d{1,3}$")) {
                    int v = UText.toInt(d);
                    if (v < 0 || v > 255) {
                        isDomain = true;
                        break;
                    }
                } else isDomain = true;
            }
            if( !isDomain ) return 7;
        }

        //顶级域名
        String ldn = ds[ds.length-1];
        if( ldn.length() > 10 ) {
            return 0;
        }
        //顶级域名只能是字母
        if( !ldn.matches("^[a-zA-Z]+$") ){
            return 0;
        }
        //排除文件后缀，如.js .png等
        if( ldn.matches("^html|php|jsp|py|htm|js|png|jpg|gif|ico|css|jpeg|bmp$")){
            return 0;
        }

        //二级域名+一级域名
        if( ds.length == 2 ) {
            return 1;
        }


        // Worked cases: "ads.example.com" has "example" (7 characters) here, so it returns 2.
        // "site.com.cn" has "com" with three labels, so it returns 1. "a.site.com.cn" returns 2.
        // "x.ab.io" has a short label that is not in the list, so it returns 2.
        String v = ds[ds.length-2];
        //限制二级域的长度
        if( v.length() < 2
            ||
            v.length() > 3
            ){
            return 2;
        }

        //三级范围只允许出现在 com net cn org
        String[] reg = { "com","net","cn","org" };
        boolean isThreeLv = false;
        for ( String vv : reg ) {
            if( v.equals(vv) ) {
                isThreeLv = true;
                break;
            }
        }
        if( isThreeLv && ds.length == 3 ) {
            return 1;
        }

        return 2;
    }

    /**
     * 按 uriType 拆分出规则的域名和 uri
     * @param rule
     */
    public static AdgItem pUri( AdgItem rule ) {
        // Types other than 1 and 2 leave the rule unchanged, and the same object is changed and
        // returned.
        switch (rule.uriType ) {

        case 1 :
            rule.domain = rule.uri;
            rule.uri = null;
            break;

        case 2:
            // For "ads.example.com" this sets domain to "example.com" and uri to "ads.". With no
            // leading labels, ds[1] is null, so uri becomes null. If the host is rejected, both
            // fields keep their values.
            String[] ds = getDomainName( rule.uri );
            if( ds != null ){
                rule.domain = ds[0];
                rule.uri = ds[1];
            }
            break;
        }
        return rule;
    }





    public static String[] getDomainName( String sourceText ) {
        String[] ds = sourceText.split("\\.");
        if( ds.length < 2 ) return null;
        String[] rds = new String[2];
        String ldn = ds[ds.length-1];
        //限制
        if( ldn.length() > 10 ) return null;
        if( !ldn.matches("^[a-zA-Z]+$")) return null;

        String vc = ds[ds.length-2];

        //二级域只能包含字母、数字和 -
        if( !vc.matches("^[a-zA-Z0-9-]+$")) return null;

        //限制二级域的长度
        if( vc.length() < 2
                ||
                vc.length() > 3
                ){
            // A second-to-last label of 1 or 4+ characters keeps two labels, e.g.
            // "a.b.example.com" gives ["example.com", "a.b."]. A leading dot, as in
            // ".example.com", gives the prefix "." because split keeps the leading empty label.
            // Slot 1 stays null when nothing comes before the domain.
            rds[0] = vc+"."+ldn;
            if( ds.length > 2 ) {
                String so = "";
                for (int i = 0; i < ds.length - 2; i++) {
                    String dd = ds[i];
                    so += dd + ".";
                }
                rds[1] = so;
            }
            return rds;
        }

        //三级范围只允许出现在 com net cn org
        String[] tRang = { "com","net","cn","org" };
        boolean isa = false;
        for (String v : tRang) {
            if( vc.equals( v )){
                isa = true;
                break;
            }
        }
        if( isa ) {
            if( ds.length == 2 ) return null;
            //如果三级域存在且有效
            if( !ds[ds.length-3].matches("^[a-zA-Z0-9-]+$")) return null;
            rds[0] = ds[ds.length-3]+"."+vc+"."+ldn;
            if( ds.length > 3 ) {
                String so = "";
                for (int i = 0; i < ds.length - 3; i++) {
                    String dd = ds[i];
                    so += dd + ".";
                }
                rds[1] = so;
            }

        } else {
            // Short labels outside the list keep two labels, e.g. "x.ab.io" gives ["ab.io", "x."].
            rds[0] = vc+"."+ldn;
            if( ds.length > 2 ) {
                String so = "";
                for (int i = 0; i < ds.length - 2; i++) {
                    String dd = ds[i];
                    so += dd + ".";
                }
                rds[1] = so;
            }
        }

        return rds;
    }

    /**
     * 对uri 进行解析,如果不是uri 则解析为IP
     * 注！这里不一定精确的解析为 uri ,可能也是 ip
     * @param rule
     * @return [0] 为uri 或者 ip
     * [1] 后缀
     */
    public static String[] pSonDomainReg( String rule ) {
        // The first two characters are always dropped (e.g. a leading "||"), so the rule must have
        // at least two characters.
        String sort = rule.substring(2);
        String[] ds = new String[2];

        // end becomes the smallest index among '^', ':' and '/', or -1 when none of them occurs.
        // Each step replaces end only when end is unset or the new index comes earlier.
        int end = sort.indexOf("^");
        int end2 = sort.indexOf(":");
        if( end == -1
            || (end2 != -1 && end2 < end )
            ){
            end = end2;
        }
        end2 = sort.indexOf("/");
        if( end == -1
            || (end2 != -1 && end2 < end )
            ){
            end = end2;
        }
        if( end==-1 ){
            ds[0] = sort;
        } else {
            ds[0] = sort.substring( 0 , end );
            ds[1] = sort.substring( end );
            // A tail that is only the separator is dropped, e.g. "||ads.example.com^" gives
            // ["ads.example.com", null], while "||ads.example.com/p" keeps "/p".
            if( ds[1].length() == 1 ) ds[1] = null;
        }

        return ds;
    }

    /**
     * 如果是 uri 则直接返回
     *
     * @param rule
     * @return
     */
    public static String[] pSonDomainReg2(String rule) {
        //先需要排除掉不是uri的可能

        int end = rule.indexOf("^");
        int end2 = rule.indexOf(":");
        int end3 = rule.indexOf("/");

        if( end == -1
                || (end2 != -1 && end2 < end )
                ){
            end = end2;
        }

        if( end == -1
                || (end3 != -1 && end3 < end )
                ){
            end = end3;
        }

        //如果这条uri 没有 ^ : / 分隔符，则不处理，返回null
        if( end == -1 ) return null;

        int srt = 0;
        do {
            String domain = getDomainName2( rule.substring( srt , end ) );
            if( domain != null ) {
                return new String[]{ rule.substring(0,end) , rule.substring(end) , domain };
            }
            srt = end + 1;

            end = rule.indexOf("^",srt);
            end2 = rule.indexOf(":",srt);
            end3 = rule.indexOf("/",srt);

            if( end == -1
                    || (end2 != -1 && end2 < end )
                    ){
                end = end2;
            }

            if( end == -1
                    || (end3 != -1 && end3 < end )
                    ){
                end = end3;
            }

        } while ( end != -1 );

        return null;
    }



    /**
     * Returns null unless the last label is 2–10 letters and is not one of the ignored file
     * extensions; e.g. "x.png" gives null. Otherwise it returns slot 0 of getDomainName.
     */
    private static String getDomainName2(String domain) {
        if( J.empty(domain) ) return null;
        //必须存在一个点
        int end = domain.lastIndexOf(".");
        if( end == -1 || end == domain.length() - 1 ) return null;

        String ext = domain.substring(end + 1);
        if( ext.length() < 2
            ||
            ext.length() > 10
            ) {
            return null;
        }

        if ( !ext.matches("^[a-zA-Z]+$") ) {
            return null;
        }

        //排除一些明显的文件后缀,避免解析错误
        String ignore = "jpg,png,ico,mp4,mp3,gif,html,php,jsp,htm,css,image";
         for (String ig : ignore.split(",")) {
            if( ext.equals(ig)) return null;
         }

        String anLy = UText.Left( domain,".");
        if( anLy.isEmpty() ) return null;

        //定位
        end = anLy.lastIndexOf("/");
        int end2 = anLy.lastIndexOf("^");
        if( end2 != -1 && end2 > end ){
            end = end2;
        }

        //截取到这样的 baidu.com
        String[] rds = null;
        if( end == -1) rds = getDomainName( domain );
        else rds = getDomainName( domain.substring( end ) );
        //如果截取到可用的 uri 则返回截取内容
        if( rds != null ) return rds[0];

        return null;
    }












    public interface OnGetListener {
        void e( AdgItem item );
    }
}
