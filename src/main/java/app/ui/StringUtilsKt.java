/*
 * Static string helpers for regex matching, backslash-escape detection, substring slicing and
 * lenient conversion. Many of them report a missing input or a failed search as null, -1, an empty
 * list or 0 rather than an exception, so callers must check results. indexOfUnescaped and
 * escapeChars both rely on isEscaped, which counts the backslashes directly before a position.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.text.Regex;
import kotlin.text.StringsKt;
import app.ui.AppUtils2;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import app.util.text.StringHelper;
import kotlin.jvm.internal.Intrinsics;

public final class StringUtilsKt {
    /**
     * Returns the whole first match of reg in text. Returns null when either input is blank, when
     * nothing matches, or when reg does not compile; a compile error is printed and swallowed.
     */
    @Nullable
    public static final String findRegex(@Nullable String text, @Nullable String reg) {
        if (!AppUtils2.isBlank(text) && !AppUtils2.isBlank(reg)) {
            try {
                Matcher matcher = Pattern.compile(reg).matcher(text);
                if (matcher.find()) {
                    return matcher.group();
                }
                return null;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Collects every match as a list holding the whole match followed by each capture group in
     * order; empty text or reg gives an empty list. The pattern is compiled with MULTILINE, so ^
     * and $ also match at line breaks, and an invalid reg throws here rather than being caught as
     * in findRegex.
     */
    @NotNull
    public static final List<List<String>> findAllGroups(@NotNull String text, @NotNull String reg) {
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(reg, "reg");
        ArrayList result = new ArrayList();
        if (AppUtils2.isEmpty(text) || AppUtils2.isEmpty(reg)) {
            return result;
        }
        // 8 = Pattern.MULTILINE
        Matcher matcher = Pattern.compile(reg, 8).matcher(text);
        while (matcher.find()) {
            ArrayList list = new ArrayList();
            String group = matcher.group();
            Intrinsics.checkNotNullExpressionValue(group, "matcher.group()");
            list.add(group);
            int count = matcher.groupCount();
            int groupIndex = 0;
            while (groupIndex < count) {
                groupIndex++;
                String value = matcher.group(groupIndex);
                // A capture group that took no part in the match stops the whole scan and returns
                // only earlier matches: with (a)(b)? on "ab a" the result is just
                // [["ab","a","b"]], because the second match leaves group 2 null.
                if (value == null) {
                    return result;
                }
                list.add(value);
            }
            result.add(list);
        }
        return result;
    }

    /**
     * Returns the first entry of findAllGroups, or null when there is none; every match is still
     * collected before the first is taken.
     */
    @Nullable
    public static final List<String> findFirstGroups(@NotNull String text, @NotNull String reg) {
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(reg, "reg");
        List groups = findAllGroups(text, reg);
        if (groups.size() > 0) {
            return (List) groups.get(0);
        }
        return null;
    }

    /**
     * Finds the first search at or after index size that isEscaped does not mark as escaped, or
     * -1. For a\"b" with search " from 0, the quote at 2 follows one backslash and is skipped, so
     * the result is 4.
     */
    public static final int indexOfUnescaped(@NotNull String code, @Nullable String search, int size) {
        Intrinsics.checkNotNullParameter(code, "code");
        int start = size;
        while (true) {
            int pos = StringsKt.indexOf(code, search, start, false);
            if (pos != -1) {
                if (isEscaped(code, pos)) {
                    // Resuming one past the escaped hit guarantees each pass of the loop makes
                    // progress.
                    start = pos + 1;
                } else {
                    return pos;
                }
            } else {
                return -1;
            }
        }
    }

    /**
     * Replaces the range from position up to endPosition with insertText; an endPosition below
     * position is raised to it, making a plain insert. insertAt("hello", "XX", 1, 3) keeps "h" and
     * "lo" and returns "hXXlo". Positions beyond the text length make substring throw.
     */
    @NotNull
    public static final String insertAt(@NotNull String text, @NotNull String insertText, int position, int endPosition) {
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(insertText, "insertText");
        if (endPosition < position) {
            endPosition = position;
        }
        // Empty text or a position at the very end appends insertText, even if endPosition is
        // larger.
        if (AppUtils2.isEmpty(text) || text.length() == position) {
            return StringHelper.concatTwoStrings(text, insertText);
        }
        if (position == endPosition && position == 0) {
            return StringHelper.concatTwoStrings(insertText, text);
        }
        String substring = text.substring(0, position);
        Intrinsics.checkNotNullExpressionValue(substring, "(this as java.lang.Strin…ing(startIndex, endIndex)");
        String substring2 = text.substring(endPosition);
        Intrinsics.checkNotNullExpressionValue(substring2, "(this as java.lang.String).substring(startIndex)");
        return substring + insertText + substring2;
    }

    // true when an odd number of backslashes directly precedes position
    public static final boolean isEscaped(@NotNull String code, int position) {
        Intrinsics.checkNotNullParameter(code, "code");
        int numComments = 0;
        int checkPos = position - 1;
        if (checkPos < 0) {
            return false;
        }
        String current = code.substring(checkPos, checkPos + 1);
        Intrinsics.checkNotNullExpressionValue(current, "(this as java.lang.Strin…ing(startIndex, endIndex)");
        // Walks left over consecutive backslashes; two of them before position give an even count,
        // so the character there is not escaped.
        while (Intrinsics.areEqual(current, "\\")) {
            numComments++;
            checkPos--;
            if (checkPos < 0) {
                return numComments % 2 == 1;
            }
            current = code.substring(checkPos, checkPos + 1);
            Intrinsics.checkNotNullExpressionValue(current, "(this as java.lang.Strin…ing(startIndex, endIndex)");
        }
        return numComments % 2 == 1;
    }

    @NotNull
    public static final String toStringOrEmpty(@Nullable Object obj) {
        String it;
        return (obj == null || (it = obj.toString()) == null) ? "" : it;
    }

    /**
     * Removes all whitespace and parses the rest as an int, so " 1 2 " yields 12; null, empty,
     * non-numeric or out-of-range input yields 0.
     */
    public static final int toInt(@Nullable Object obj) {
        if (obj == null) {
            return 0;
        }
        String s = obj.toString();
        if (AppUtils2.isEmpty(s)) {
            return 0;
        }
        try {
            String newStr = new Regex("\\s").replace(s, "");
            if (!AppUtils2.isEmpty(newStr)) {
                return Integer.parseInt(newStr);
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Puts a backslash before each occurrence of chars that is not already escaped in the original
     * text. chars is compared with one-character strings, so only a single-character chars can
     * match; with "$", a$b becomes a\$b while a\$b stays unchanged. Null text gives an empty
     * string.
     */
    @NotNull
    public static final String escapeChars(@Nullable String text, @Nullable String chars) {
        String character;
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        int length = text.length();
        int n = 0;
        while (n < length) {
            int index = n;
            n++;
            character = String.valueOf(text.charAt(index));
            if (Intrinsics.areEqual(character, chars) && !isEscaped(text, index)) {
                builder.append("\\");
            }
            builder.append(character);
        }
        String sb = builder.toString();
        Intrinsics.checkNotNullExpressionValue(sb, "builder.toString()");
        return sb;
    }

    /**
     * Returns null when text is shorter than size, the first size characters when it is longer,
     * and text itself when the lengths are equal.
     */
    @Nullable
    public static final String truncateTo(@NotNull String text, int size) {
        Intrinsics.checkNotNullParameter(text, "text");
        if (text.length() < size) {
            return null;
        }
        if (text.length() > size) {
            String substring = text.substring(0, size);
            Intrinsics.checkNotNullExpressionValue(substring, "(this as java.lang.Strin…ing(startIndex, endIndex)");
            return substring;
        }
        return text;
    }

    @Nullable
    public static final String substringAfter(@NotNull String text, @NotNull String t1) {
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(t1, "t1");
        int pos = StringsKt.indexOf(text, t1, 0, false);
        if (pos == -1) {
            return null;
        }
        String substring = text.substring(pos + t1.length());
        Intrinsics.checkNotNullExpressionValue(substring, "(this as java.lang.String).substring(startIndex)");
        return substring;
    }

    @Nullable
    public static final String substringAfterLast(@NotNull String text, @NotNull String t1) {
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(t1, "t1");
        int pos = StringsKt.lastIndexOf(text, t1, StringsKt.getLastIndex(text), false);
        if (pos == -1) {
            return null;
        }
        String substring = text.substring(pos + t1.length());
        Intrinsics.checkNotNullExpressionValue(substring, "(this as java.lang.String).substring(startIndex)");
        return substring;
    }

    @Nullable
    public static final String substringBefore(@Nullable String text, @Nullable String delimiter) {
        String substring;
        if (text == null || delimiter == null) {
            return null;
        }
        int pos = StringsKt.indexOf(text, delimiter, 0, false);
        // A delimiter at index 0 is treated like a missing one, so substringBefore(",a", ",") is
        // null rather than an empty string.
        if (pos >= 1) {
            substring = text.substring(0, pos);
            Intrinsics.checkNotNullExpressionValue(substring, "(this as java.lang.Strin…ing(startIndex, endIndex)");
        } else {
            substring = null;
        }
        return substring;
    }

    @Nullable
    public static final String substringBeforeLast(@Nullable String text, @Nullable String delimiter) {
        String substring;
        if (text == null || delimiter == null) {
            return null;
        }
        int pos = StringsKt.lastIndexOf(text, delimiter, StringsKt.getLastIndex(text), false);
        // As in substringBefore, a last delimiter at index 0 gives null.
        if (pos >= 1) {
            substring = text.substring(0, pos);
            Intrinsics.checkNotNullExpressionValue(substring, "(this as java.lang.Strin…ing(startIndex, endIndex)");
        } else {
            substring = null;
        }
        return substring;
    }

    @Nullable
    public static final String substringBeforeFrom(@NotNull String text, int startIndex, @NotNull String end) {
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(end, "end");
        try {
            // The search for end starts at startIndex, but the result always begins at index 0:
            // ("a.b.c", 2, ".") finds the dot at 3 and returns "a.b".
            startIndex = StringsKt.indexOf(text, end, startIndex, false);
            if (startIndex == 0) {
                return null;
            }
            // a missing end (-1) makes substring throw and ends up as null
            String substring = text.substring(0, startIndex);
            Intrinsics.checkNotNullExpressionValue(substring, "(this as java.lang.Strin…ing(startIndex, endIndex)");
            return substring;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the text between the first left and the next right after it, or null when left or
     * right is empty or either is not found.
     */
    @Nullable
    public static final String substringBetween(@NotNull String text, @NotNull String left, @Nullable String right) {
        String substring;
        String substring2;
        String result = null;
        if (StringHelper.isEmptyChecked(text, "text", left, "left", text) || AppUtils2.isEmpty(left) || AppUtils2.isEmpty(right)) {
            return null;
        }
        int from = StringsKt.indexOf(text, left, 0, false);
        if (from == -1) {
            return null;
        }
        int iStart = from + left.length();
        // Searching for right only after left lets both be the same marker:
        // substringBetween("|a|", "|", "|") returns "a".
        int iEnd = StringsKt.indexOf(text, right, iStart, false);
        if (iEnd != -1) {
            substring = text.substring(iStart, iEnd);
            Intrinsics.checkNotNullExpressionValue(substring, "(this as java.lang.Strin…ing(startIndex, endIndex)");
        } else {
            substring2 = null;
            return substring2;
        }
        result = substring;
        substring2 = result;
        return substring2;
    }
}
