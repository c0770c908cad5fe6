/*
 * Turns the opening tag of an HTML snippet into a CSS-style selector for hide rules.
 */
package cn.nr19.mbrowser.fn.old.page.webview.element_debug;

import cn.nr19.u.utils.UText;

public class HtmlElementUtils {
    public static String get_class(){
        return "";
    }

    public static String getElementValue(String str){
        String rule;
        // Only text up to the first > is read, so attributes of nested tags never count.
        str = UText.Left(str,">")+">";

        // 取标签名
        rule = UText.Center(str,"<"," ");
        if(rule == null || rule.isEmpty()){
            rule = UText.Center(str,"<",">");
        }
        String class_name = UText.Center(str,"class=\"","\"");
        // The leading space keeps attributes such as data-id from matching.
        String id = UText.Center(str," id=\"","\"");


        if(rule == null || rule.isEmpty()){
            return "";
        }
        // An id wins over classes. For <div id="top" class="a box"> the rule is div#top; without
        // the id it would be div.box, because "a" is a single character and is skipped.
        if(id != null && !id.isEmpty()){
            if(id.contains(" ")){
                String[] ids = id.split(" ");
                for (String s : ids) {
                    rule += "#"+s.replace(" ","");
                }
            }else   rule += "#" + id;
        }else if(class_name != null && !class_name.isEmpty()){
            if(class_name.contains(" ")){
                String[] classes =  class_name.split(" ");
                for (String aClass : classes) {
                    String s = aClass.replace(" ","");
                    if(s.equals("m-chong-back") || s.length() <= 1) continue;
                    rule += "."+s;
                }
            }else {
                String s = class_name.replace(" ","");
                if(s.equals("m-chong-back") || s.length() <= 1){

                }else   rule += "."+ s;
            }


        }
        return rule;
    }
}
