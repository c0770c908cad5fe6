/*
 * Renders an EvXml tree as indented, color-highlighted markup text for CodeEditView. parseXml
 * writes an opening tag, turns each field returned by EvXmlParse.getFieldList into a colored
 * name='value' attribute, then either recurses into the children one level deeper and closes the
 * tag, or self-closes. getSpan wraps each piece in a foreground color span.
 */
package cn.nr19.browser.widget.CodeEditor;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import cn.nr19.mbrowser.fun.qz.mou.ev.layout.xml.EvXml;
import cn.nr19.mbrowser.fun.qz.mou.ev.layout.xml.EvXmlParse;

import java.lang.reflect.Field;

public class CodeE2LayoutCodeUtil {

    private CodeEditView editView;

    public CodeE2LayoutCodeUtil(CodeEditView view) {
        this.editView = view;
    }

    public SpannableStringBuilder parse(EvXml evXml) {
        return parseXml(evXml,0);
    }

    /**
     * p is the nesting depth, and each level adds four spaces; for example, p=2 puts eight spaces
     * before both the opening and the closing tag.
     */
    public SpannableStringBuilder parseXml(EvXml xml,int p) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        String space = "";
        StringBuilder s = new StringBuilder(space);
        if (p > 0) {
            for (int j = 0; j < p; j++) {
                s.append("    ");
            }
            sb.append(s.toString());
        }
        try {
            sb.append("<");
            sb.append(getSpan(xml.name,CodeColor.NAME));
            for (Field f : EvXmlParse.getFieldList(xml)) {
                SpannableStringBuilder s2 = getSpan(" "+f.getName(),CodeColor.C_NAME);
                s2.append("=");
                // The value is read by reflection, and a null field prints as 'null' through
                // string concatenation.
                s2.append(getSpan("'"+f.get(xml)+"'",CodeColor.C_VALUE));
                sb.append(s2);
            }
            // Only type 1 elements render their son children and get a separate closing tag; every
            // other type self-closes.
            if (xml.type == 1) {
                sb.append(">");
                sb.append("\n");
                for (EvXml itme : xml.son) {
                    sb.append(parseXml(itme,p+1));
                }
                // The same indent is reused so the closing tag lines up with its opening tag.
                sb.append(s);
                sb.append("</").append(getSpan(xml.name,CodeColor.NAME)).append(">");
                sb.append("\n");
            } else {
                sb.append(" />");
                sb.append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb;
    }

    public SpannableStringBuilder getSpan(String s,int color) {
        // A null string becomes empty so that the span range stays valid.
        if (s == null) {
            s = "";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(s);
        // Color 0 is fully transparent, so it is treated as no color and no span is added.
        if (color != 0) {
            builder.setSpan(colorObj(color),0,s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    public Object colorObj(int color) {
        return new ForegroundColorSpan(color);
    }

    private void parse1(String code) {

    }

}
