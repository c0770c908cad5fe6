/*
 * Runs a regex over text, using the same unescaping of "\(" and "\)" into groups as
 * E2FunParserHelper.Zz, and wraps each picked string in a Jsoup Document so callers receive
 * Elements.
 */
package cn.nr19.mbrowser.app.core.e2script.parser;

import cn.nr19.u.utils.UText;

import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * 使用正则，包括正则取组
 *
 * 因为内部使用的是jsoup，因此返回类型和jsoup一致
 * */
public class E2RegexParser {

    public static Elements parse(String str, String regex, boolean is_first){

        // 先将 \ ( ) 暂时置换为占位文本，去掉括号前的转义符后再换回
        regex = regex.replaceAll("\\\\", "qosdfweix8");
        regex = regex.replaceAll("\\(", "uu89xsdlow");
        regex = regex.replaceAll("\\)", "oo00pxsfwe");

        regex = regex.replaceAll(("qosdfweix8") + ("uu89xsdlow"), "uu89xsdlow");
        regex = regex.replaceAll(("qosdfweix8") + ("oo00pxsfwe"), "oo00pxsfwe");

        regex = regex.replaceAll( ("oo00pxsfwe"), "\\)");
        regex = regex.replaceAll( ("uu89xsdlow"), "\\(");
        regex = regex.replaceAll(("qosdfweix8"),"\\\\");

        Elements elements = new Elements();
        List<List<String>> results = UText.eqs(str,regex);

        // No match gives null instead of an empty Elements.
        if (results.size() == 0) return null;

        // When is_first is false and the first match has more than one entry, each entry after the
        // first is parsed; in every other case the first entry of each match is parsed.
        if (!is_first && results.get(0).size() > 1){
            for (int i=0;i<results.get(0).size();i++){
                if (i == 0){
                    continue;
                }
                Document document = Jsoup.parse(results.get(0).get(i));
                elements.add(document);
            }
        }else {
            for (List<String> i:results){
                if (i.size()<1)continue;
                Document document = Jsoup.parse(i.get(0));
                elements.add(document);
            }
        }

        return elements;
    }

}
