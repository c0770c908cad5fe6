/*
 * Matches one requested resource (AdgResItem) against ad rules that are pre-sorted into the
 * buckets of an AdgSort. eq tries the buckets in a fixed order: host rules by IP or domain,
 * page-domain rules, path rules, then whole-URL regex rules, and it returns the first hit or null.
 * getEtRule walks the same order but gathers every hit and appends s.emp. Each bucket first
 * narrows candidates cheaply (exact text, prefix, contains or MiniRegex); eqUriType and eqUriPv
 * then check the rule's path part, and eqS applies its file-type, third-party and page-domain
 * conditions.
 */
package cn.nr19.mbrowser.core.adg;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.adg.uri.AdgDExt;
import cn.nr19.mbrowser.core.adg.uri.AdgDLenght;
import cn.nr19.mbrowser.core.adg.uri.AdgSort;
import cn.nr19.mbrowser.core.adg.uri.AdgUriUtils;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.MiniRegex;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;

import java.util.ArrayList;
import java.util.List;

public class AdgEqUtils {

    /**
     * Returns null for a null sort, otherwise the first matching rule, so bucket order decides
     * which rule wins when several match.
     */
    public static AdgItem eq(AdgSort s, AdgResItem res) {

        if(s == null) return null;

        AdgItem ret;

        // host 无域名
        if (J.empty(res.resDomain)) {
            for (AdgItem i : s.ip) {
                if (i.uri.equals(res.resSDomain) && eqUriPv(i, res)) {
                    return i;
                }
            }
        } else {
            // host 域名
            ret = eqDomain(s.domain, res,null);
            if(ret != null) return ret;

            // host 域名2
            for (AdgItem i : s.domain2) {
                // domain2 rules hold patterns matched against the resource domain with MiniRegex,
                // and then the path part through eqUriPv.
                if (MiniRegex.p(res.resDomain, i.uri, false) && eqUriPv(i, res)) {
                    return i;
                }
            }
        }

        // 网页域名
        for (int i = 0; i < s.w_domain.size(); i++) {
            AdgItem a = s.w_domain.get(i);
            // A rule's w_domain must be a prefix of webDomain; the length check skips rules longer
            // than webDomain before indexOf is called.
            if (res.webDomain.length() < a.w_domain.length()) {
                continue;
            }

            if (res.webDomain.indexOf(a.w_domain) == 0) {
                if(a.uriType != 0){
                     if (!eqUriType(a,res)) {
                         return a;
                     }
                }else{
                    // A page-domain rule without a uri type is only logged with its original text
                    // and is never returned.
                    App.log("未知匹配",a.regO);
                }
            }
        }

        // pv
        ret = eqPv(s,res,null);
        if(ret != null) return ret;

        // 正则
        for (int i = 0; i < s.regex.size(); i++) {
            AdgItem a = s.regex.get(i);
            // The first and last characters of a regex rule's uri are dropped: a uri of length n
            // hands characters 1 to n-2 to UText.equals together with the URL.
            if (UText.equals(res.resUrl, a.uri.substring(1,a.uri.length()-1))) {
                if (eqS(a,res)) return a;
            }
        }

        return null;
    }

    /**
     * Finds rules whose domain equals res.resDomain exactly, looking them up by domain length and
     * then by suffix so that only one short list is scanned. With a cache list, every match is
     * appended and null is returned; without one, the first match is returned.
     */
    private static AdgItem eqDomain(AdgDLenght lenght, AdgResItem res, List<AdgItem> cache) {
        int ls = res.resDomain.length();

        AdgDExt ext = null;

        // Lengths up to 5 share leg_5 and lengths of 17 or more share leg_17, while 6 to 16 each
        // have their own bucket; e.g. "ads.example.com" has 15 characters and uses leg_15.
        if (ls <= 5) {
            ext = lenght.leg_5;
        } else if (ls >= 17) {
            ext = lenght.leg_17;
        } else {
            switch (ls) {
                case 6: ext = lenght.leg_6;break;
                case 7: ext = lenght.leg_7;break;
                case 8: ext = lenght.leg_8;break;
                case 9: ext = lenght.leg_9;break;
                case 10: ext = lenght.leg_10;break;
                case 11: ext = lenght.leg_11;break;
                case 12: ext = lenght.leg_12;break;
                case 13: ext = lenght.leg_13;break;
                case 14: ext = lenght.leg_14;break;
                case 15: ext = lenght.leg_15;break;
                case 16: ext = lenght.leg_16;break;
            }
        }

        List<AdgItem> list;
        String ft_ = UUrl.getDomainExt(res.resDomain);
        // The suffix picks the list inside that bucket. For .com the first letter splits it
        // further, so "ads.example.com" goes to com_a_f, and a digit or any other first character
        // falls to ext.com.
        switch(ft_){
            case ".com":
                String ft_strt = res.resDomain.substring(0,1);
                if(ft_strt.matches("^a|b|c|d|e|f$")){
                    list = ext.com_a_f;
                }else if(ft_strt.matches("^g|h|i|j|k$")){
                    list = ext.com_g_k;
                }else if(ft_strt.matches("^l|m|n|o|$")){
                    list = ext.com_l_o;
                }else if(ft_strt.matches("^p|q|r|s|t|u$")){
                    list = ext.com_p_u;
                }else if(ft_strt.matches("^v|w|x|y|z$")){
                    list = ext.com_v_z;
                }else{
                    list = ext.com;
                }
            break;
            case ".cn":list=ext.cn;break;
            case ".cc":list=ext.cc;break;
            case ".net":list=ext.net;break;
            case ".org":list=ext.org;break;
            case ".xyz":list=ext.xyz;break;
            case ".top":list=ext.top;break;
            // Other suffixes are split on dots: ".com.cn" would give ["", "com", "cn"], and with
            // three parts a second label of com or net selects com_ or net_. Everything else goes
            // to ext.or.
            default:
                String[] fs = ft_.split("[.]");
                if(fs.length == 3){
                    switch(fs[1]){
                        case "com" : list = ext.com_;break;
                        case "net" : list = ext.net_;break;
                        default: list = ext.or;
                    }
                }else{
                    list = ext.or;
                }
            break;
        }
        for (AdgItem f : list) {
            if (f.domain.equals(res.resDomain)) {
                // A rule with an equal domain is still rejected when its uri part fails eqUriType.
                if (!eqUriType(f, res)) continue;
                if(cache != null){
                    cache.add(f);
                }else{
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Checks the rule's uri part according to uriType: 1 checks only the path via eqUriPv, 2 does
     * a label-wise suffix match on the subdomain and then the path, 3 requires a MiniRegex match
     * on the full URL and then the path, and 6 requires only a MiniRegex match. Any other type
     * fails.
     */
    private static boolean eqUriType(AdgItem f ,AdgResItem res){

        boolean is = false;

        switch (f.uriType) {
            case 1:
                is = eqUriPv(f, res);
                break;
            case 2://^
                // subR is compared with f.uri label by label from the right. For uri "b.c" and
                // subR "x.b.c", c and b both match, so is becomes true; a uri with more labels
                // than subR fails at once.
                String subR = AdgUriUtils.getSdomainUri(res.resSDomain, res.resDomain);
                String[] uris = f.uri.split("\\.");
                if (uris.length > 0) {
                    String[] subRs = subR.split("\\.");

                    if (uris.length > subRs.length) {
                        //-a.b.c > i.a.b
                        break;
                    }

                    for (int i = 1; i < (uris.length + 1); i++) {
                        if (!J.eq(uris[uris.length - i], subRs[subRs.length - i])) {
                            break;
                        }
                        if (i == uris.length) {
                            is = true;
                        }
                    }
                } else {
                    is = true;
                }
                if(is){
                    is = eqUriPv(f, res);
                }
            break;
            case 6:
                // Type 6 returns without eqUriPv or eqS, so the rule's file-type, third-party and
                // page-domain conditions are not applied.
                if (MiniRegex.p(res.resUrl, f.uri,true)) {
                    is = true;
                }
            break;
            case 3:
                if (MiniRegex.p(res.resUrl, f.uri,false)) {
                    is = eqUriPv(f, res);
                } else {
                    is = false;
                }
                break;
            default: is = false;break;
        }
        return is;
    }

    /**
     * Path-rule buckets are tried in this order: start patterns on the full URL, scheme-specific
     * http or https patterns, the port/sort/dv lists on resPv, then or, or_ and or_v on the full
     * URL. Every candidate must also pass eqS. Collecting into cache versus returning the first
     * hit works as in eqDomain.
     */
    private static AdgItem eqPv(AdgSort s,AdgResItem res,List<AdgItem> cache){
        for (AdgItem i : s.pv.start) {
            if (MiniRegex.p(res.resUrl,i.uripv,true)) {
                if (eqS(i, res)) {
                    if(cache != null){
                        cache.add(i);
                    }else{
                        return i;
                    }
                }
            }
        }

        // http://（8,）
        String rUrl_http = UText.Left(res.resUrl,"://");
        if (rUrl_http.equals("http")) {
            for (int i = 0; i < s.pv.http.size(); i++) {
                AdgItem f = s.pv.http.get(i);
                if (MiniRegex.p(res.resUrl, "http://" + f.uripv,true)) {
                    if (eqS(f, res)) {
                        if(cache == null){
                            return f;
                        }else{
                            cache.add(f);
                        }
                    }
                }
            }
        }else
        // https://（9,）
        if(rUrl_http.equals("https")) {
            for (int i = 0; i < s.pv.https.size(); i++) {
                AdgItem f = s.pv.https.get(i);
                if (MiniRegex.p(res.resUrl, "https://" + f.uripv,true)) {
                    if (eqS(f, res)) {
                        if(cache == null){
                            return f;
                        }else{
                            cache.add(f);
                        }
                    }
                }
            }
        }

        // All resPv-based lists are skipped when the resource has no path part.
        if (!J.empty(res.resPv)) {

            // 首pv是端口号
            if(res.resPv.startsWith(":")){
                for (AdgItem i : s.pv.port) {
                    if (res.resPv.startsWith(i.uripv)) {
                        if(eqS(i,res)){
                            if(cache != null){
                                cache.add(i);
                            }else{
                                return i;
                            }
                        }
                    }
                }
                for (AdgItem i : s.pv.port2) {
                    if (MiniRegex.p(res.resPv, i.uripv, true)) {
                        if(eqS(i,res)){
                            if(cache != null){
                                cache.add(i);
                            }else{
                                return i;
                            }
                        }
                    }
                }
            }

            // sort and dv use a plain substring test on resPv, while sort2 and dv2 use MiniRegex
            // with its flag set to false.
            for (AdgItem i : s.pv.sort) {
                if (res.resPv.contains(i.uripv)) {
                    if(eqS(i,res)){
                        if(cache != null){
                            cache.add(i);
                        }else{
                            return i;
                        }
                    }
                }
            }
            for (AdgItem i : s.pv.sort2) {
                if (MiniRegex.p(res.resPv,i.uripv,false)) {
                    if(eqS(i,res)){
                        if(cache != null){
                            cache.add(i);
                        }else{
                            return i;
                        }
                    }
                }
            }

            for (AdgItem i : s.pv.dv) {
                if (res.resPv.contains(i.uripv)) {
                    if(eqS(i,res)){
                        if(cache != null){
                            cache.add(i);
                        }else{
                            return i;
                        }
                    }
                }
            }
            for (AdgItem i : s.pv.dv2) {
                if (MiniRegex.p(res.resPv,i.uripv,false)) {
                    if(eqS(i,res)){
                        if(cache != null){
                            cache.add(i);
                        }else{
                            return i;
                        }
                    }
                }
            }

        }

        // These fallback lists test the whole URL: or by substring, and or_ and or_v by MiniRegex.
        for (int i = 0; i < s.pv.or.size(); i++) {
            AdgItem f = s.pv.or.get(i);
            if (res.resUrl.contains(f.uripv)) {
                if(eqS(f,res)){
                    if(cache == null){
                        return f;
                    }else{
                        cache.add(f);
                    }
                }
            }
        }

        for (int i = 0; i < s.pv.or_.size(); i++) {
            AdgItem f = s.pv.or_.get(i);
            if (MiniRegex.p(res.resUrl, f.uripv,false)) {
                if(eqS(f,res)){
                    if(cache == null){
                        return f;
                    }else{
                        cache.add(f);
                    }
                }
            }
        }

        for (int i = 0; i < s.pv.or_v.size(); i++) {
            AdgItem f = s.pv.or_v.get(i);
            if (MiniRegex.p(res.resUrl, f.uripv,false)) {
                if(eqS(f,res)){
                    if(cache == null){
                        return f;
                    }else{
                        cache.add(f);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Uses the same bucket order as eq but collects every match instead of stopping at the first,
     * and finally adds every rule in s.emp unconditionally. Returns null rather than an empty list
     * when s is null.
     */
    static List<AdgItem> getEtRule(AdgSort s, AdgResItem res){

        if(s == null) return null;

        List<AdgItem> list = new ArrayList<>();

        // host 无域名
        if (J.empty(res.resDomain)) {
            for (AdgItem i : s.ip) {
                if (i.uri.equals(res.resSDomain) && eqUriPv(i, res)) {
                    list.add(i);
                }
            }
        } else {
            // host 域名
            List<AdgItem> cache = new ArrayList<>();
            eqDomain(s.domain, res,cache);
            list.addAll(cache);

            // host 域名2
            for (AdgItem i : s.domain2) {
                if (MiniRegex.p(res.resDomain, i.uri, false) && eqUriPv(i, res)) {
                    list.add(i);
                }
            }
        }

        for (int i = 0; i < s.w_domain.size(); i++) {
            AdgItem a = s.w_domain.get(i);
            if (res.webDomain.length() < a.w_domain.length()) {
                continue;
            }

            if (res.webDomain.indexOf(a.w_domain) == 0) {
                // Unlike eq, page-domain rules with uriType 0 are skipped here without logging.
                if(a.uriType != 0){
                    if (!eqUriType(a,res)) {
                        list.add(a);
                    }
                }
            }
        }

        // pv
        List<AdgItem> cache = new ArrayList<>();
        eqPv(s,res,cache);
        list.addAll(cache);

        // 正则
        for (int i = 0; i < s.regex.size(); i++) {
            AdgItem a = s.regex.get(i);
            if (UText.equals(res.resUrl, a.uri.substring(1,a.uri.length()-1))) {
                if (eqS(a,res)) list.add(a);
            }
        }

        // emp
        list.addAll(s.emp);

        return list;
    }

    /**
     * Checks the rule's path part (uripv) against res.resPv according to uripvType and then defers
     * to eqS. Type 0, or an empty uripv or resPv, goes straight to eqS; any failed test returns
     * false.
     */
    private static boolean eqUriPv(AdgItem f,AdgResItem res){

        if(f.uripvType == 0) return eqS(f,res);

        if(J.empty(f.uripv) || J.empty(res.resPv)) return eqS(f,res);

        switch (f.uripvType){
            // Types 3 and 4 need resPv to begin with a port colon; substring(0,1) cannot throw
            // here because an empty resPv was handled above. Type 3 then needs resPv to begin with
            // uripv, e.g. ":8080/x" with ":8080", and type 4 uses MiniRegex.
            case 3:
                if(!res.resPv.substring(0,1).equals(":")) return false;
                // 首pv端口号字符串 v1 等于开始字符串
                if(res.resPv.indexOf(f.uripv) == 0){
                    return eqS(f,res);
                }else{
                    break;
                }

            case 4:
                if(!res.resPv.substring(0,1).equals(":")) return false;
                // 首pv端口号 正则匹配 v2
                if(MiniRegex.p(res.resPv,f.uripv,true)){
                    return eqS(f,res);
                }else{
                    break;
                }

            // Type 5 wants uripv right after the first character: for resPv "/ads/1.js" and uripv
            // "ads", indexOf returns 1. Type 6 matches the pattern against resPv without that
            // first character.
            case 5:
                // 首pv等于开始字符串 v1
                if(res.resPv.indexOf(f.uripv) == 1){
                    return eqS(f,res);
                }else{
                    break;
                }
            case 6:
               // 首pv 正则匹配 v2
                if(MiniRegex.p(res.resPv.substring(1),f.uripv,true)){
                    return eqS(f,res);
                }else{
                    break;
                }

            // Type 11 is a plain contains test; any other type falls through to MiniRegex with its
            // flag set to false.
            case 11:
                // 只需包含 v1
                if(res.resPv.contains(f.uripv)){
                    return eqS(f,res);
                }else{
                    break;
                }

            default:
                // 正则匹配 v2
                if(MiniRegex.p(res.resPv,f.uripv,false)){
                    return eqS(f,res);
                }
        }

        return false;
    }

    /**
     * Applies a rule's side conditions once its URL part has matched: the optional file-type
     * check, then the third-party flag, then the page-domain test. Returns true when none of them
     * rejects.
     */
    private static boolean eqS(AdgItem f ,AdgResItem res){

        if(f.enableFileEq && !eqSExt(res.resFileExt,f)) return false;

        // 第三方资源
        if(f.third != 0){
            if(f.third == 1){
                if(res.webDomain.equals(res.resDomain)){
                    return false;
                }
            }else if(!res.webDomain.equals(res.resDomain)){
                return false;
            }
        }

        // 网页地址规则
        if(f.w_domain_type != 0){
            if(f.w_domain_type == 1){
                return res.webDomain.equals(f.w_domain);
            }else if(f.w_domain_type == 2){
                return !res.webDomain.equals(f.w_domain);
            }else{

                boolean is = false;
                // A shorter webSDomain cannot end with w_domain, so is stays false.
                if(res.webSDomain.length() >= f.w_domain.length()){
                    String[] fuckDomain = res.webSDomain.split("\\.");
                    String[] adcontai = f.w_domain.split("\\.");
                    for(int i = 1 ; i < (adcontai.length + 1) ; i++){
                        String a = adcontai[adcontai.length - i];
                        String b = fuckDomain[fuckDomain.length - i];
                        if(!a.equals(b)){
                            break;
                        }
                        if(i == adcontai.length){
                            is = true;
                        }
                    }
                }

                if(f.w_domain_type == 3){
                    return is;
                }else
                if(f.w_domain_type == 4){
                    return !is;
                }
            }
        }

        return true;
    }

    /**
     * Returns true as soon as one enabled flag (script, image, css, other) agrees with ext, and
     * false if none does. A value of 1 means the type must match and any other nonzero value means
     * it must not; e.g. script 2 with ext "css" passes at once. media is not consulted.
     */
    private static boolean eqSExt(String ext , AdgItem f){
        if(f.script != 0){
            if(f.script == 1){
                if(ext.equals("js")){
                    return true;
                }
            }else{
                if(!ext.equals("js")){
                    return true;
                }
            }
        }

        if(f.image != 0){
            if(f.image == 1){
                if(UUrl.isImage后缀(ext)){
                    return true;
                }
            }else {
                if(!UUrl.isImage后缀(ext)){
                    return true;
                }
            }
        }

        if(f.css != 0){
            if(f.css == 1){
                if(ext.equals("css")){
                    return true;
                }
            }else {
                if(!ext.equals("css")){
                    return true;
                }
            }
        }

        if(f.other != 0){
            if(f.other == 1){
                // With other set to 1, extensions outside this list pass. String.matches needs the
                // whole ext to equal one alternative, so "js" matches but "json" does not.
                String others = "^css|js|jpg|png|gif|fav|mp4|mp3|ico$";
                if(!ext.matches(others)){
                    return true;
                }
            }else {
                String others = "^css|js|jpg|png|gif|fav|mp4|mp3|ico$";
                if(ext.matches(others)){
                    return true;
                }
            }
        }

        return false;
    }
}
