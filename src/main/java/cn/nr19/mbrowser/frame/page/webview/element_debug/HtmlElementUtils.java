/*
 * Builds a CSS-style selector from an element's opening-tag text: the tag name, then "#" plus each
 * id part when an id is present, otherwise "." plus each class part. A tag that cannot be read
 * gives an empty string.
 */
package cn.nr19.mbrowser.frame.page.webview.element_debug;

import cn.nr19.u.utils.UText;

public class HtmlElementUtils {

    public static String getElementValue(String e) {
        String a = UText.Left(e,">") + ">";
        String tag = UText.Center(a,"<"," ");
        if(null == tag || tag.isEmpty()) {
            tag = UText.Center(a,"<",">");
        }
        String cls = UText.Center(a,"class=\"","\"");
        // The leading space keeps attributes such as data-id="…" from matching as the id.
        String id = UText.Center(a," id=\"","\"");
        if(tag != null && !tag.isEmpty()) {
            if (id != null && !id.isEmpty()) {
                if (id.contains(" ")) {
                    String[] arr = id.split(" ");
                    for (String item : arr) {
                        tag += ("#" + item.replace(" ", ""));
                    }
                } else {
                    tag += ("#" + id);
                }
            } else if (cls != null && !cls.isEmpty()) {
                // Class parts of one character, and the literal class m-chong-back, are skipped.
                // For class="a ad" only ".ad" is appended.
                if(cls.contains(" ")) {
                    String[] arr = cls.split(" ");
                    for (String item : arr) {
                        String itemP = item.replace(" ", "");
                        if (itemP.equals("m-chong-back")) {
                            continue;
                        }
                        if(itemP.length() > 1) {
                            tag += ("." + item.replace(" ", ""));
                        }
                    }
                } else {
                    String itemP = cls.replace(" ", "");
                    if(!itemP.equals("m-chong-back") && itemP.length() > 1) {
                        tag += ("." + itemP);
                    }
                }
            }
            return tag;
        }
        return "";
    }

    public static String get_class() {
        return "";
    }
}
