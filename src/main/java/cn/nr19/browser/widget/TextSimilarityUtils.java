/*
 * Scores how alike two strings are from their case-insensitive edit distance. getSimilarityRatio
 * divides the distance by the longer length and subtracts the result from 1. Identical strings
 * score 1, and entirely different strings of equal length score 0.
 */
package cn.nr19.browser.widget;

public class TextSimilarityUtils {

    /**
     * 计算两个字符串的相似度
     */
    public static float getSimilarityRatio(String strA, String strB) {
        int compare = compare(strA, strB);

        // Example: kitten and sitting have distance 3 and longer length 7, giving about 0.571. Two
        // empty strings give 0/0, which is NaN in float arithmetic.
        return 1 - (float) compare / Math.max(strA.length(), strB.length());

    }

    /**
     * Levenshtein distance in which characters that differ only in case count as equal.
     */
    private static int compare(String str, String target) {

        int d[][]; // 矩阵

        int n = str.length();

        int m = target.length();

        int i; // 遍历str的

        int j; // 遍历target的

        char ch1; // str的

        char ch2; // target的

        int temp; // 记录相同字符,在某个矩阵位置值的增量,不是0就是1

        if (n == 0) {

            return m;

        }

        if (m == 0) {

            return n;

        }

        // d[i][j] holds the distance between the first i characters of str and the first j of
        // target. Row and column 0 cost one edit per character.
        d = new int[n + 1][m + 1];

        for (i = 0; i <= n; i++) { // 初始化第一列

            d[i][0] = i;

        }

        for (j = 0; j <= m; j++) { // 初始化第一行

            d[0][j] = j;

        }

        for (i = 1; i <= n; i++) { // 遍历str

            ch1 = str.charAt(i - 1);

            // 去匹配目标

            for (j = 1; j <= m; j++) {

                ch2 = target.charAt(j - 1);

                if (ch1 == ch2 || Character.toUpperCase(ch1) == Character.toUpperCase(ch2)
                        || Character.toLowerCase(ch1) == Character.toLowerCase(ch2)) {

                    temp = 0;

                } else {

                    temp = 1;

                }

                // 左边+1,上边+1, 左上角+temp取最小

                d[i][j] = min(d[i - 1][j] + 1, d[i][j - 1] + 1,

                        d[i - 1][j - 1] + temp);

            }

        }

        // Example: Ab and ac give 1, since only b and c differ.
        return d[n][m];

    }

    private static int min(int one, int two, int three) {

        // Stores the smaller of the first two in one, then compares that with three.
        return (one = one < two ? one : two) < three ? one : three;

    }
}
