/*
 * Builds a CSS selector from the first opening tag of an HTML fragment. The selector is the tag
 * name followed by the id parts joined with "#", or, when there is no id attribute, by the class
 * names joined with ".".
 */
package app.touch

import app.ui.substringBefore
import app.ui.substringBetween
import app.ui.AppUtils2

object CssSelectorUtil {
    fun buildSelector(html: String):String{
        // An empty input gives an empty selector, and so does a fragment whose tag name cannot be
        // found.
        if (html == "") {
            return "";
        }
        // For "<div class=\"a b\">x</div>" the opening tag is "<div class=\"a b\">", the tag is
        // "div" and the result is "div.a.b".
        val substr = substringBefore(html, ">") + ">";
        var tag = substringBetween(substr, "<", " ");
        if( tag == null ){
            // A tag without attributes, such as "<p>", has no space after its name, so the name is
            // read up to ">".
            tag = substringBetween(substr, "<", ">");
        }
        if( tag != null ){
            val className = substringBetween(substr, "class=\"", "\"");
            val id = substringBetween(substr, " id=\"", "\"");
            var selector: String = tag;
            // When an id is present it decides the selector alone, and the class attribute is
            // ignored.
            if( id != null ){
                if (id.contains(" ")) {
                    for (item in id.split(" ")) {
                        selector = selector + "#" + item.replace(" ", "");
                    }
                } else {
                    selector = selector + "#" + id;
                }
            }else{
                if( AppUtils2.isNullOrEmpty(className) ){
                }else if (className!!.contains(" ")) {
                    for (item in className.split(" ")) {
                        selector = selector + "." + item.replace(" ", "");
                    }
                } else {
                    selector = selector + "." + className.replace(" ", "");
                }
            }
            if( id != null || (className != null && className.isNotEmpty()) ){
            }
            return selector;
        }else{
            return "";
        }
    }
}
