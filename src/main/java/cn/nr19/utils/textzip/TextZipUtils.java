/*
 * Encodes through TextZipEn and decodes with the same library file: each single-character token is
 * mapped to its content, and every input character is replaced by its content when it is a token,
 * or kept otherwise.
 */
package cn.nr19.utils.textzip;

import cn.nr19.mbrowser.MyApp;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.utils.UText;

import java.util.HashMap;
import java.util.Map;

/**
 * 字符串压缩工具，基于txtziplib.txt 内容
 */
public class TextZipUtils {

    /**
     * 编码文字
     */
    public static String en(String t) {
        return new TextZipEn(t).p();
    }

    /**
     * 解码文字
     */
    public static String dn(String t) {
        String txt = UFile.getAssets2String(MyApp.ctx,"txtziplib.txt");
        Map<String,String> map = new HashMap<>();
        // Splitting on \n or \r separately turns \r\n into an empty entry, which the emptiness
        // check below drops.
        String[] arr = txt.split("\n|\r");
        for (String s : arr) {
            String w = UText.Left(s," ");
            String val = UText.Right(s," ");
            // Only single-character tokens with non-empty content are kept; a later duplicate
            // token overwrites an earlier one.
            if(!J.empty(w) && !J.empty(val))
                if(w.length() == 1)
                    map.put(w,val);
        }

        StringBuilder builder = new StringBuilder();

        int pos = 0;

        // Decoding reads one UTF-16 unit at a time, so each token must be a single char.
        while (pos < t.length()) {
            String c = t.substring(pos,pos+1);
            String find = map.get(c);

            if(find!=null) {
                builder.append(find);
            } else {
                builder.append(c);
            }
            pos+=1;
        }

        return builder.toString();
    }

    public static void getLine() {

    }

}
