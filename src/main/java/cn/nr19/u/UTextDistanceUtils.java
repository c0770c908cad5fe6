/*
 * Scores how alike two strings are using an edit distance that ignores case. compare fills a
 * dynamic-programming table of insert, delete and substitute costs. getSimilarityRatio divides
 * that distance by the longer length and subtracts it from 1, giving a value from 0 to 1.
 */
package cn.nr19.u;

public class UTextDistanceUtils {
    /**
     * 计算两个字符串的编辑距离（忽略大小写）
     */
    private static int compare(String strA, String strB) {
        // 计算两个字符串的长度。
        int lenA = strA.length();
        int lenB = strB.length();
        // If one side is empty, the distance is the other side's length: that many inserts.
        if (lenA == 0) return lenB;
        if (lenB == 0) return lenA;
        // 初始化二维数组
        int[][] CMatrix = new int[lenA + 1][lenB + 1];
        for (int i = 0; i <= lenA; i++) {
            CMatrix[i][0] = i;
        }
        for (int i = 0; i <= lenB; i++) {
            CMatrix[0][i] = i;
        }
        // 记录获取A字符串索引的字符
        char chA;
        // 记录获取B字符串索引的字符
        char chB;
        int temp;
        for (int i = 1; i <= lenA; i++) {
            chA = strA.charAt(i - 1);
            for (int j = 1; j <= lenB; j++) {
                chB = strB.charAt(j - 1);
                // Chars that differ only in case count as equal, e.g. 'a' (97) and 'A'
                // (65).
                if (chA == chB || Character.toUpperCase(chA) == Character.toUpperCase(chB)
                        || Character.toLowerCase(chA) == Character.toLowerCase(chB)) {
                    temp = 0;
                } else {
                    temp = 1;
                }
                // Each cell takes the cheapest of three steps: a delete from above, an insert from
                // the left, or a match or substitution from the diagonal.
                CMatrix[i][j] = min(CMatrix[i - 1][j] + 1,
                        CMatrix[i][j - 1] + 1,
                        CMatrix[i - 1][j - 1] + temp);
            }
        }
        return CMatrix[lenA][lenB];
    }

    /**
     * 计算相似度百分比
     */
    public static float getSimilarityRatio(String strA, String strB) {
        int max = Math.max(strA.length(), strB.length());
        // 两个空字符串视为完全相同
        if (max == 0) return 1;
        // Example: "kitten" and "sitting" have distance 3 and max 7, so the ratio is 1 - 3/7,
        // about 0.571. Identical strings give 1.
        return 1 - (float) compare(strA, strB) / max;
    }

    /**
     * Called with no arguments, it returns Integer.MAX_VALUE.
     */
    private static int min(int ...is) {
        int min = Integer.MAX_VALUE;
        for (int i : is) {
            if (min > i)
                min = i;
        }
        return min;
    }
}
