/*
 * Runs a regex rule over text with UText.eqs and turns the matched strings into jsoup documents,
 * so later steps can select inside them. The rule first passes through protectEscapes, which
 * removes a backslash that stands directly before a parenthesis in the same way as in
 * E2FunParserHelper.
 */
package cn.nr19.mbrowser.core.e2script.parser;

import cn.nr19.u.utils.UText;

import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

public class E2RegexParser {

    /**
     * No match gives null. When returnItem is false and the first entry from eqs has more than one
     * element, elements 1 onward of that entry are each parsed; otherwise element 0 of every
     * non-empty entry is parsed. Jsoup.parse wraps each string in a full html/body document.
     */
    public static Elements parse(String in , String regex , boolean returnItem){
        String zz = regex;
        zz = protectEscapes(zz);
        Elements es = new Elements();
        List<List<String>> ms = UText.eqs(in,zz);
        if( ms.size() == 0 ){
            return null;
        }
        if( !returnItem && ms.get(0).size() > 1){
            /*
            不循环处理，直接处理首个
             */
            for(int i = 0;i < ms.get(0).size();i++){
                if(i == 0) continue;
                es.add(Jsoup.parse(ms.get(0).get(i)));
            }
        }else{
            for (List<String> item :
                    ms) {
                if( item.size() < 1 ){
                    continue;
                }
                es.add(Jsoup.parse(item.get(0)));
            }
        }


        return es;
    }

    /**
     * 去掉括号前的转义符
     * */
    private static String protectEscapes(String rule){
        String s = rule;
        String uu89xsdlow = "uu89xsdlow";
        String oo00pxsfwe = "oo00pxsfwe";
        String qosdfweix8 = "qosdfweix8";
        // Same transformation as in E2FunParserHelper: a\(b\) becomes a(b), and other backslashes
        // are kept.
        s = s.replaceAll("\\\\",qosdfweix8);
        s = s.replaceAll("\\(",uu89xsdlow);
        s = s.replaceAll("\\)",oo00pxsfwe);
        s = s.replaceAll(qosdfweix8+uu89xsdlow,uu89xsdlow);
        s = s.replaceAll(qosdfweix8+oo00pxsfwe,oo00pxsfwe);
        s = s.replaceAll(oo00pxsfwe,"\\)");
        s = s.replaceAll(uu89xsdlow,"\\(");
        s = s.replaceAll(qosdfweix8,"\\\\");
        return s;
    }
}
