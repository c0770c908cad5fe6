/*
 * Joins SpannableStrings in argument order into one new SpannableString, keeping their spans. The
 * list view uses it to build collapsed "text...end" rows.
 */
package cn.nr19.mbrowser.fun.CodeFormat;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;

public class SpannableStringUtils {
    //按顺序拼接多个 SpannableString
    public static SpannableString hh(SpannableString... texts) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (SpannableString text : texts) {
            builder.append(text);
        }
        return new SpannableString(builder);
    }

}
