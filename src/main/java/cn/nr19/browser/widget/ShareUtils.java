package cn.nr19.browser.widget;

import android.content.Context;
import android.content.Intent;

/*
    系统分享
*/
public class ShareUtils {

    // 分享文本，title 为选择框标题 (可为空)
    public static void share(Context ctx, String title, String text){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        ctx.startActivity(Intent.createChooser(intent, title));
    }
}
