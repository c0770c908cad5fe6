/*
 * Matches text against a rule in which '*' skips any run of characters and '^' stands for one
 * delimiter character from a fixed set, while other characters must match literally. matchRule
 * takes the rule's first token, handles it and recurses on the rest of content and rule; the
 * anchored flag says whether the next token must start at the beginning of the content or may
 * occur anywhere in it. matchAfterDelimiter checks that the content's first character is a
 * delimiter, drops it and continues with matchRule anchored, so the two methods recurse into each
 * other.
 */
package app.touch;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

public final class RuleMatchKt {
    /**
     * A match succeeds as soon as the rule is used up, whatever content remains, so an anchored
     * "ab" matches "abc".
     */
    public static final boolean matchRule(@NotNull String con, @NotNull String rule, boolean anchored) {
        String token;
        Intrinsics.checkNotNullParameter(con, "con");
        Intrinsics.checkNotNullParameter(rule, "rule");
        Intrinsics.checkNotNullParameter(rule, "rule");
        char[] specials = "*^".toCharArray();
        Intrinsics.checkNotNullExpressionValue(specials, "(this as java.lang.String).toCharArray()");
        char[] ruleChars = rule.toCharArray();
        Intrinsics.checkNotNullExpressionValue(ruleChars, "(this as java.lang.String).toCharArray()");
        StringBuilder temp = new StringBuilder();
        int i = 0;
        int length = ruleChars.length;
        // Take the next token of the rule: a single wildcard or the literal text before the next wildcard
        while (true) {
            if (i >= length) {
                if (temp.length() == 0) {
                    token = null;
                    break;
                } else {
                    token = temp.toString();
                    break;
                }
            } else {
                boolean isSpecial = false;
                for (char special : specials) {
                    if (ruleChars[i] == special) {
                        isSpecial = true;
                        break;
                    }
                }
                // A wildcard ends a pending literal, so "ab*c" yields "ab"; a wildcard at the
                // start becomes a one-character token.
                if (isSpecial) {
                    if (temp.length() > 0) {
                        token = temp.toString();
                        break;
                    } else {
                        token = String.valueOf(ruleChars[i]);
                        break;
                    }
                } else {
                    temp.append(ruleChars[i]);
                    i++;
                }
            }
        }
        // An empty rule matches anything, including empty content.
        if (token == null) {
            return true;
        }
        if (Intrinsics.areEqual(token, "*")) {
            // A '*' is always the rule's first character here, so dropping one character removes
            // it and only switches to unanchored search.
            String restRule = rule.substring(1);
            Intrinsics.checkNotNullExpressionValue(restRule, "(this as java.lang.String).substring(startIndex)");
            return matchRule(con, restRule, false);
        } else if (Intrinsics.areEqual(token, "^")) {
            String restRule = rule.substring(1);
            Intrinsics.checkNotNullExpressionValue(restRule, "(this as java.lang.String).substring(startIndex)");
            Intrinsics.checkNotNullParameter(con, "con");
            Intrinsics.checkNotNullParameter(restRule, "rule");
            // A delimiter needs at least one character of content.
            if (con.length() < 1) {
                return false;
            }
            if (!anchored) {
                // Try every position of the content as the delimiter
                char[] conChars = con.toCharArray();
                Intrinsics.checkNotNullExpressionValue(conChars, "(this as java.lang.String).toCharArray()");
                int conLength = conChars.length;
                // With con "ab/cd" and rule "*^cd", start 2 gives "/cd" with delimiter '/', which
                // leaves "cd" to match "cd" anchored.
                for (int start = 0; start < conLength; start++) {
                    if (matchAfterDelimiter(new String(conChars, start, conChars.length - start), restRule, conChars[start])) {
                        return true;
                    }
                }
                return false;
            } else {
                // Anchored, only the first character may serve as the delimiter.
                String first = con.substring(0, 1);
                Intrinsics.checkNotNullExpressionValue(first, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
                char[] firstChars = first.toCharArray();
                Intrinsics.checkNotNullExpressionValue(firstChars, "(this as java.lang.String).toCharArray()");
                return matchAfterDelimiter(con, restRule, firstChars[0]);
            }
        } else if (anchored) {
            // Anchored, the literal must be the content's exact prefix before the rest of the rule
            // is matched.
            if (con.length() < token.length()) {
                return false;
            }
            String prefix = con.substring(0, token.length());
            Intrinsics.checkNotNullExpressionValue(prefix, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
            if (!Intrinsics.areEqual(prefix, token)) {
                return false;
            }
            String restCon = con.substring(token.length());
            Intrinsics.checkNotNullExpressionValue(restCon, "(this as java.lang.String).substring(startIndex)");
            String restRule = rule.substring(token.length());
            Intrinsics.checkNotNullExpressionValue(restRule, "(this as java.lang.String).substring(startIndex)");
            return matchRule(restCon, restRule, true);
        } else {
            // Unanchored literal: each candidate idx is tried, and the rest must follow
            // immediately after the token. The next candidate is looked for from one past the start
            // of this one, so overlapping occurrences are tried too.
            int idx = StringsKt.indexOf(con, token, 0, false);
            while (idx != -1) {
                // next is just past this occurrence; con "xabab" with token "ab" first tries "ab"
                // from index 3, and on failure the search resumes at index 2 and finds index 3.
                int next = token.length() + idx;
                String restCon = con.substring(next);
                Intrinsics.checkNotNullExpressionValue(restCon, "(this as java.lang.String).substring(startIndex)");
                String restRule = rule.substring(token.length());
                Intrinsics.checkNotNullExpressionValue(restRule, "(this as java.lang.String).substring(startIndex)");
                if (matchRule(restCon, restRule, true)) {
                    return true;
                }
                idx = StringsKt.indexOf(con, token, idx + 1, false);
            }
            return false;
        }
    }

    public static final boolean matchAfterDelimiter(@NotNull String con, @NotNull String rule, char m) {
        Intrinsics.checkNotNullParameter(con, "con");
        Intrinsics.checkNotNullParameter(rule, "rule");
        // delimiters[0] is '/', the only delimiter with special handling below.
        char[] delimiters = "/:=+-&?.".toCharArray();
        Intrinsics.checkNotNullExpressionValue(delimiters, "(this as java.lang.String).toCharArray()");
        int length = delimiters.length;
        for (int i = 0; i < length; i++) {
            if (delimiters[i] == m) {
                if (delimiters[i] == delimiters[0] && con.length() > 1) {
                    // A double slash is skipped as a whole
                    String rest = con.substring(1, 2);
                    Intrinsics.checkNotNullExpressionValue(rest, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
                    if (Intrinsics.areEqual(rest, "/")) {
                        rest = con.substring(2);
                    } else {
                        rest = con.substring(1);
                    }
                    Intrinsics.checkNotNullExpressionValue(rest, "(this as java.lang.String).substring(startIndex)");
                    return matchRule(rest, rule, true);
                }
                String rest2 = con.substring(1);
                Intrinsics.checkNotNullExpressionValue(rest2, "(this as java.lang.String).substring(startIndex)");
                return matchRule(rest2, rule, true);
            }
        }
        // A first character outside the delimiter set never matches.
        return false;
    }
}
