/*
 * Expands #token# placeholders: renderTemplate walks the # pairs, takes getV() of the first OItem
 * whose getA() equals the token, and otherwise asks resolveToken for a built-in value.
 * resolveToken returns random integers for SS forms and current-time values for TIME forms, and
 * null for anything else, which makes renderTemplate drop that placeholder. Both methods are
 * static and keep no state, but they read the random source and clock, so repeated calls can
 * differ.
 */
package app.rule;

import cn.wellalix.config.item.OItem;

import app.ui.StringUtilsKt;

import java.util.Calendar;
import java.util.List;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

import app.ui.AppUtils2;

/**
 * 格式化模板: #name# 替换为变量值
 *
 * 支持的内置模板: 随机数 SS SS_n SS_a_b, 时间戳 TIME TIME_, 获得时间 TIME_Y TIME_M TIME_D TIME_h TIME_m TIME_s
 */
public final class TemplateFormatter {

    /**
     * Returns the built-in value for a token body without the # marks, or null when the token is
     * not a recognized form.
     */
    @Nullable
    public static final String resolveToken(@NotNull String text) {
        Intrinsics.checkNotNullParameter(text, "text");

        if (text.length() < 2) {
            return null;
        }
        String head = text.substring(0, 2);
        Intrinsics.checkNotNullExpressionValue(head, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
        // The comparison is case-sensitive, so "ss" is not a random token.
        if (Intrinsics.areEqual(head, "SS")) {
            // 表达式 SS
            String rest = text.substring(2);
            Intrinsics.checkNotNullExpressionValue(rest, "(this as java.lang.String).substring(startIndex)");
            if (AppUtils2.isEmpty(rest)) {
                // 直接划1-10
                return (int) (Math.random() * 10 + 1) + "";
            }
            String prefix = rest.substring(0, 1);
            Intrinsics.checkNotNullExpressionValue(prefix, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
            if (!Intrinsics.areEqual(prefix, "_")) {
                return null;
            }
            String arg = rest.substring(1);
            Intrinsics.checkNotNullExpressionValue(arg, "(this as java.lang.String).substring(startIndex)");
            // Example "SS_6": the same scaling gives 1 to 6.
            if (new Regex("^\\d*$").matches(arg)) {
                // 1-10 或者 1-100 ...
                return (int) (Math.random() * (StringUtilsKt.toInt(arg) - 1 + 1) + 1) + "";
            } else {
                // Example "SS_5_8": the groups are 5 and 8, and (int)(r*4+5) gives 5 to 8
                // inclusive; any other shape yields null.
                List<String> groupValues = StringUtilsKt.findFirstGroups(arg, "^(\\d*)_(\\d*)$");
                if (groupValues != null && groupValues.size() == 3) {
                    int from = StringUtilsKt.toInt(groupValues.get(1));
                    int to = StringUtilsKt.toInt(groupValues.get(2));
                    return StringUtilsKt.toStringOrEmpty((int) (Math.random() * (to - from + 1) + from));
                } else {
                    return null;
                }
            }
        } else if (text.length() < 4) {
            // Any non-SS token shorter than four characters cannot start with TIME.
            return null;
        } else if (StringsKt.startsWith(text, "TIME", false)) {
            String rest = text.substring(4);
            Intrinsics.checkNotNullExpressionValue(rest, "(this as java.lang.String).substring(startIndex)");
            if (AppUtils2.isEmpty(rest)) {
                // 直接时间戳
                return System.currentTimeMillis() + "";
            }
            String prefix = rest.substring(0, 1);
            Intrinsics.checkNotNullExpressionValue(prefix, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
            // Text after TIME must begin with an underscore, so "TIMEX" yields null.
            if (!Intrinsics.areEqual(prefix, "_")) {
                return null;
            }
            String pattern = rest.substring(1);
            Intrinsics.checkNotNullExpressionValue(pattern, "(this as java.lang.String).substring(startIndex)");
            if (AppUtils2.isEmpty(pattern)) {
                // 秒级时间戳
                return (System.currentTimeMillis() / 1000) + "";
            }
            // A purely numeric tail means a random number, so "TIME_5" gives 1 to 5 rather than a
            // time.
            if (new Regex("\\d*").matches(pattern)) {
                // 1-n 的随机数
                return (int) (Math.random() * (StringUtilsKt.toInt(pattern) - 1 + 1) + 1) + "";
            }

            // 把 Y M D h m s 替换为当前时间的对应值
            Calendar time = Calendar.getInstance();
            // Letters are matched case-sensitively: uppercase M is month and lowercase m is
            // minute. The numbers are not zero-padded, so "h:m" at 9:05 gives "9:5".
            if (StringsKt.contains(pattern, "Y", false)) {
                pattern = StringsKt.replace(pattern, "Y", String.valueOf(time.get(Calendar.YEAR)), false);
            }
            if (StringsKt.contains(pattern, "M", false)) {
                // Calendar months are zero-based, hence the +1.
                pattern = StringsKt.replace(pattern, "M", String.valueOf(time.get(Calendar.MONTH) + 1), false);
            }
            if (StringsKt.contains(pattern, "D", false)) {
                pattern = StringsKt.replace(pattern, "D", String.valueOf(time.get(Calendar.DAY_OF_MONTH)), false);
            }
            if (StringsKt.contains(pattern, "h", false)) {
                // Calendar.HOUR is the 12-hour field, so afternoon hours come out as 0 to 11.
                pattern = StringsKt.replace(pattern, "h", String.valueOf(time.get(Calendar.HOUR)), false);
            }
            if (StringsKt.contains(pattern, "m", false)) {
                pattern = StringsKt.replace(pattern, "m", String.valueOf(time.get(Calendar.MINUTE)), false);
            }
            if (StringsKt.contains(pattern, "s", false)) {
                pattern = StringsKt.replace(pattern, "s", String.valueOf(time.get(Calendar.SECOND)), false);
            }
            // Characters other than the six letters pass through unchanged.
            return pattern;
        } else {
            return null;
        }
    }

    /**
     * Returns code with each #token# replaced, working left to right. index marks the first
     * character of code not yet copied into result.
     */
    @NotNull
    public static final String renderTemplate(@NotNull String code, @NotNull List<OItem> vars) {
        Intrinsics.checkNotNullParameter(code, "code");
        Intrinsics.checkNotNullParameter(vars, "vars");
        // A placeholder needs at least three characters, as in "#x#". With an empty vars list,
        // even built-in tokens are left unexpanded.
        if (AppUtils2.isBlank(code) || code.length() < 3 || vars.isEmpty()) {
            return code;
        }

        int index = 0;
        StringBuilder result = new StringBuilder();
        while (true) {
            int start = StringUtilsKt.indexOfUnescaped(code, "#", index);
            if (start == -1 || start >= code.length()) {
                break;
            }
            if (index < start) {
                // Copies the literal text between the previous placeholder and this #.
                result.append(code, index, start);
            }
            int placeholderSplit = StringUtilsKt.indexOfUnescaped(code, "#", start + 1);
            // Keeping index at start makes the tail copy below re-emit the lone # and everything
            // after it, so "a#b" stays "a#b".
            if (placeholderSplit == -1) {
                // 那说明没找完,直接给退出
                index = start;
                break;
            }
            String token = code.substring(start + 1, placeholderSplit);
            Intrinsics.checkNotNullExpressionValue(token, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
            // A token containing any of these characters is treated as literal text, not a name.
            String[] symbols = {".", "*", "(", ")", "@", "#", "$", "%", "^", "&", "!", "{", "}", "\\", "|", "。", "，"};

            boolean isSymbol = false;
            for (String s : symbols) {
                if (StringsKt.contains(token, s, false)) {
                    isSymbol = true;
                    break;
                }
            }

            if (isSymbol) {
                // 含符号的不当作变量名
                result.append("#");
                // Only the opening # is consumed, so the closing one can open the next
                // placeholder. "#a.b#" passes through unchanged: "a.b" is copied as text, and the
                // final # is found unpaired.
                index = start + 1;
                continue;
            }

            String value = null;
            if (!AppUtils2.isEmpty(token)) {
                // 单个数据替换
                for (OItem item : vars) {
                    // The first matching item wins if several share the same name.
                    if (Intrinsics.areEqual(item.getA(), token)) {
                        value = item.getV();
                        break;
                    }
                }
            }

            if (value == null) {
                // 内置模板替换
                value = resolveToken(token);
            }

            // An unresolved token is dropped entirely. With a non-empty vars list that has no "zz"
            // item, "#zz#" becomes "" because resolveToken rejects "zz".
            if (value != null) {
                result.append(value);
            }

            // Example: "a#x#b" with an item named x whose value is 1 appends "a", then "1", and
            // sets index to 4; the tail copy then adds "b", giving "a1b".
            index = placeholderSplit + 1;
        }
        // Copies the text after the last placeholder, or from an unpaired # onward.
        if (index < code.length()) {
            if (index == -1) {
                return code;
            }

            String tail = code.substring(index);
            Intrinsics.checkNotNullExpressionValue(tail, "(this as java.lang.String).substring(startIndex)");
            result.append(tail);
        }

        String newStr = result.toString();
        Intrinsics.checkNotNullExpressionValue(newStr, "newStr.toString()");
        return newStr;
    }

}
