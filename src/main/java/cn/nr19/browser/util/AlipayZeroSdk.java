/*
 * Checks whether the payment client package is installed, and opens it on its scan-to-pay page for
 * a given code. Each method returns false instead of throwing.
 */
package cn.nr19.browser.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/*
    打开支付宝扫码付款页 (qrcode 为收款码内容)
*/
public class AlipayZeroSdk {

    private static final String ALIPAY_PACKAGE_NAME = "com.eg.android.AlipayGphone";

    public static boolean hasInstalledAlipayClient(Context ctx){
        try {
            // Looking up an absent package throws NameNotFoundException, which maps to false.
            return ctx.getPackageManager().getPackageInfo(ALIPAY_PACKAGE_NAME, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean startAlipayClient(Activity aty, String qrcode){
        try {
            // The code is appended to the web address, and the whole address is percent-encoded so
            // it travels as one qrcode query value.
            String url = "alipayqr://platformapi/startapp?saId=10000007&qrcode=" + Uri.encode("https://qr.alipay.com/" + qrcode);
            aty.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (Exception e) {
            // Any failure to start, such as no app handling the scheme, gives false.
            return false;
        }
    }
}
