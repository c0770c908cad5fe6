/*
 * Matches ABP-style patterns where '*' stands for any run of characters and '^' for one separator
 * character. parser handles patterns with neither by a plain prefix or substring test; otherwise p
 * walks the pattern one literal or wildcard at a time, recursing on the rest. abs means the next
 * piece must start at the first character of the remaining text.
 */
package cn.nr19.mbrowser.fun.abp;

import cn.nr19.u.utils.J;

public class MiniRegex2 {

    /**
     * 正则解析器 支持 * ^
     * 解析匹配返回是否匹配 true
     * @param urlcode 网址内容
     * @param r 内容中需要检查是否存在的正则
     * @return
     */
    public static boolean parser(String urlcode, String r, boolean abs) {
        if (r == null || urlcode == null) return false;
        boolean or = r.contains("*");
        // Without '*' every pattern character consumes at least one text character, so a shorter
        // text cannot match.
        if (!or && urlcode.length() < r.length()) {
            return false;
        }
        or = or || r.contains("^");
        if (!or) {
            if (abs) { //绝对
                if (r.length() > urlcode.length()) return false;
                return r.equals(urlcode.substring(0, r.length()));
            } else {
                return urlcode.contains(r);
            }
        } else {
            MiniRegex2 regex = new MiniRegex2();
            return regex.p(urlcode, r, abs);
        }
    }

    public boolean p(String urlcode, String r, boolean abs) {
        // With the text used up, only a remainder made purely of '*'s still matches.
        if (J.empty(urlcode)) return J.empty(r) || r.replace("*", "").isEmpty();
        String curr = nextRule(r);
        // Pattern used up: any text left over is accepted, so a match need not reach the end.
        if (curr == null)  return true;
        if (curr.equals("*")) {
            // A '*' drops anchoring, so the next literal may occur anywhere later.
            return p(urlcode, r.substring(1), false);
        }
        if (curr.equals("^")) {
            return matchSeparator(urlcode, r.substring(1), abs);
        }
        if (abs) {
            return urlcode.length() >= curr.length() && urlcode.substring(0, curr.length()).equals(curr)
                    && p(urlcode.substring(curr.length()), r.substring(curr.length()), true);
        } else {
            // Tries each occurrence of the literal and matches the rest anchored right after it,
            // backtracking until one succeeds. E.g. text 'a.com/x/ad.js', pattern 'x*ad': 'x' is
            // at index 6, then '*ad' finds 'ad' in '/ad.js'.
            int index = urlcode.indexOf(curr);
            while (index != -1) {
                int ind = index + curr.length();
                if (p(urlcode.substring(ind), r.substring(curr.length()), true)) {
                    return true;
                }
                index = urlcode.indexOf(curr, ind);
            }
        }
        return false;
    }

    private boolean matchSeparator(String urlcode, String r, boolean abs) {
        if (urlcode.length() < 1) return false;
        // Anchored, the separator must be the first character; otherwise every position is tried
        // in turn.
        if (abs) {
            char[] chars = urlcode.substring(0, 1).toCharArray();
            return matchSeparatorChar(urlcode, r, chars[0]);
        }
        char[] chars = urlcode.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (matchSeparatorChar(String.valueOf(chars, i, chars.length - i), r, chars[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * 匹配分隔符
     * @param code
     * @param ms
     * @param ch
     * @return
     */
    private boolean matchSeparatorChar(String code, String ms, char ch) {
        char[] arr = new char[] {'/', ':', '=', '+', '-', '&', '?' };
        for (char c : arr) {
            if (c == ch) {
                if (c == arr[0]) {
                    if (code.length() > 1) {
                        return code.substring(1, 2).equals("/") ?
                                p(code.substring(2), ms, true) : p(code.substring(1), ms, true);
                    }
                }
                return p(code.substring(1), ms, true);
            }
        }
        return false;
    }

    /**
     * 判断是否需要我们提取出
     */
    private String nextRule(String rule) {
        // Returns the literal before the first '*' or '^', the wildcard itself when it comes
        // first, or null for an empty pattern; e.g. 'ad^x' gives 'ad' and '^x' gives '^'.
        char[] queryStringDelimiters = new char[] {'*', '^' };
        char[] chars = rule.toCharArray();
        StringBuilder d = new StringBuilder();
        for (int x = 0; x < chars.length; x++) {
            char c = chars[x];
            for (char queryStringDelimiter : queryStringDelimiters) {
                if (c == queryStringDelimiter) {
                    return d.length() > 0 ? d.toString() : String.valueOf(c);
                }
            }
            d.append(chars[x]);
        }
        return d.length() == 0 ? null : d.toString();
    }
}
