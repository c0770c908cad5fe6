/*
 * Converts dp to pixels with the system display density, and takes a percentage of an int.
 */
package cn.nr19.browser.app;

import android.content.res.Resources;

import cn.nr19.u.utils.UText;

/*
    尺寸换算
*/
public class E {

    // dp 转像素
    public static int dp(int dp){
        // Adding 0.5 before the cast rounds to nearest.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    // 文本数值的 dp 转像素，非数字按 0
    public static int dp(String dp){
        return dp(UText.toInt(dp));
    }

    // total 的 percent%
    public static int percent(int total, int percent){
        // Multiplies before dividing, so 7 at 50 gives 350 / 100 = 3.
        return total * percent / 100;
    }
}
