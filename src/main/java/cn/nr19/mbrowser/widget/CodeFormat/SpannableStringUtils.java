/*
 * Joins several styled strings into one and keeps each part's spans. The list view uses it to
 * build collapsed lines from opening text, "..." and closing text.
 */
package cn.nr19.mbrowser.widget.CodeFormat;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;

public class SpannableStringUtils {

    public static SpannableString hh(SpannableString ... texts){
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (SpannableString s:texts) {
            builder.append(s);
        }
        return new SpannableString(builder);
    }
}
